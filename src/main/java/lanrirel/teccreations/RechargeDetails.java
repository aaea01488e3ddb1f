/*
 * Holds seven string fields describing one entry, each with a plain getter and setter. Setters
 * store the value as given with no checks. A field stays null until it is set and can be set to
 * null or empty.
 */
package lanrirel.teccreations;

public class RechargeDetails {
    private String serial;
    private String region;
    private String carrier;
    private String title;
    private String phone;
    private String code;
    private String note;

    // Getters
    public String getPhone() {
        return phone;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getCode() {
        return code;
    }

    public String getRegion() {
        return region;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getSerial() {
        return serial;
    }

    // Setters
    public void setPhone(String p) {
        phone = p;
    }

    public void setTitle(String p) {
        title = p;
    }

    public void setNote(String p) {
        note = p;
    }

    public void setCode(String p) {
        code = p;
    }

    public void setRegion(String p) {
        region = p;
    }

    public void setCarrier(String p) {
        carrier = p;
    }

    public void setSerial(String p) {
        serial = p;
    }
}
