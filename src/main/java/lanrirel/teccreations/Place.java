/*
 * Immutable value of one nearby-search result; ActivityHelper stores "NA" for a missing address or
 * rating and keeps the rating as text.
 */
package lanrirel.teccreations;

/**
 * One result of a nearby search.
 */
public class Place {
    final String placeId, name, address, rating;
    final double latitude, longitude;

    public Place(String placeId, String name, String address, String rating, double latitude, double longitude) {
        this.placeId = placeId;
        this.name = name;
        this.address = address;
        this.rating = rating;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
