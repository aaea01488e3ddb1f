/*
 * Holds a number, circle and operator as strings with plain accessors; RecentNumbersAdapter shows
 * each field in a row, and each field stays null until set.
 */
package lanrirel.teccreations;

public class RecentNumber {
    private String number;
    private String circle;
    private String operator;

    public String getCircle() {
        return circle;
    }

    public String getNumber() {
        return number;
    }

    public String getOperator() {
        return operator;
    }

    public void setCircle(String s) {
        circle = s;
    }

    public void setNumber(String s) {
        number = s;
    }

    public void setOperator(String s) {
        operator = s;
    }
}
