package spreadsheet;

public class CardTotals {
}
