package app.ui;

public class Allocation {
}
