package model;

public class GroupItem {
}
