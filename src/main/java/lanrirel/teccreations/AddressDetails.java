/*
 * Immutable holder of the country, postal code, locality and formatted address taken from a
 * reverse-geocoding result; ActivityHelper leaves any of the first three null when the result has
 * no component of that type.
 */
package lanrirel.teccreations;

/**
 * The parts of a geocoded address that the screens show.
 */
public class AddressDetails {
    private final String countryName, postalCode, locality, formattedAddress;

    public AddressDetails(String countryName, String postalCode, String locality, String formattedAddress) {
        this.countryName = countryName;
        this.postalCode = postalCode;
        this.locality = locality;
        this.formattedAddress = formattedAddress;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getLocality() {
        return locality;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
