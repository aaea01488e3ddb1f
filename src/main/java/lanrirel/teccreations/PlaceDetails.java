/*
 * Immutable pair built from a place-details response; ActivityHelper puts null, not an empty
 * string, for a field the service omits.
 */
package lanrirel.teccreations;

/**
 * A place's address and website; either is null when the service has none.
 */
public class PlaceDetails {
    private final String address, website;

    public PlaceDetails(String address, String website) {
        this.address = address;
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }
}
