package spreadsheet;

public class Extent {
}
