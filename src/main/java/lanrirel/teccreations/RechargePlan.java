/*
 * Groups nine package-private string fields that code in the same package reads and writes
 * directly.
 */
package lanrirel.teccreations;

public class RechargePlan {
    String planCategory;
    String amount;
    String validity;

    String operator;
    String planType;

    String circle;
    String location;

    String description;
    String talktime;
}
