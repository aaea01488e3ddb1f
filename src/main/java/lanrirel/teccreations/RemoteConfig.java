/*
 * Gson target for the backend's config, where several lists are parallel and read by a shared
 * index. InAppDiscount.countryEnabled follows onlyInAppCountries, DiscountScreen.discountPercents
 * follows countryCodes, and the three lists of MetaSourceConfig share one index per country.
 * Nested objects stay null when the config lacks them, unlike the lists, so callers check them
 * before use. Getters return the stored lists themselves, not copies.
 */
package lanrirel.teccreations;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's config object as Gson reads it from the backend. Lists default to empty, so a config
 * that lacks a field still answers contains() with false.
 */
public class RemoteConfig {
    private List<String> onlyInAppCountries = new ArrayList<>();
    private List<String> monthlyCountries = new ArrayList<>();
    private List<String> lnCountries = new ArrayList<>();
    private boolean lnShow;
    private InAppDiscount inAppDiscount;
    private DiscountScreen discountScreen;
    private List<String> countryCodes = new ArrayList<>();
    private MetaSourceConfig metaSourceConfig;
    private List<String> trialValueCountries = new ArrayList<>();
    private List<Double> trialValueRatios = new ArrayList<>();

    public List<String> getOnlyInAppCountries() {
        // Returns the list itself, so a caller's changes alter this config.
        return onlyInAppCountries;
    }

    public List<String> getMonthlyCountries() {
        return monthlyCountries;
    }

    public List<String> getLnCountries() {
        return lnCountries;
    }

    public boolean isLnShow() {
        return lnShow;
    }

    public InAppDiscount getInAppDiscount() {
        return inAppDiscount;
    }

    public DiscountScreen getDiscountScreen() {
        return discountScreen;
    }

    public List<String> getCountryCodes() {
        return countryCodes;
    }

    public MetaSourceConfig getMetaSourceConfig() {
        return metaSourceConfig;
    }

    public List<String> getTrialValueCountries() {
        return trialValueCountries;
    }

    public List<Double> getTrialValueRatios() {
        return trialValueRatios;
    }

    /** The discounted offer: on per country, in the order of onlyInAppCountries. */
    public static class InAppDiscount {
        private boolean enabled;
        /**
         * One flag per entry of onlyInAppCountries, matched by index.
         */
        private List<Boolean> countryEnabled = new ArrayList<>();
        private Offer offer;
        private int minCount;

        public boolean isEnabled() {
            return enabled;
        }

        public List<Boolean> getCountryEnabled() {
            return countryEnabled;
        }

        public Offer getOffer() {
            return offer;
        }

        public int getMinCount() {
            return minCount;
        }
    }

    public static class Offer {
        private String productId;

        public String getProductId() {
            return productId;
        }
    }

    /** The discount screen's texts; its percents are in the order of countryCodes. */
    public static class DiscountScreen {
        private Texts texts;
        /**
         * Kept as strings, one per entry of countryCodes by index.
         */
        private List<String> discountPercents = new ArrayList<>();

        public Texts getTexts() {
            return texts;
        }

        public List<String> getDiscountPercents() {
            return discountPercents;
        }
    }

    public static class Texts {
        private String message, upperText;

        public String getMessage() {
            return message;
        }

        public String getUpperText() {
            return upperText;
        }
    }

    /** The subscription and plan type per country for installs from Facebook or Instagram. */
    public static class MetaSourceConfig {
        private boolean enabled;
        private List<String> countries = new ArrayList<>();
        private List<String> subscriptionIds = new ArrayList<>();
        private List<String> planTypes = new ArrayList<>();

        public boolean isEnabled() {
            return enabled;
        }

        public boolean hasCountry(String country) {
            // Exact, case-sensitive match against the country list.
            return countries.contains(country);
        }

        public String getSubscriptionId(String country) {
            // indexOf finds the country's first position in countries and reads the same position
            // in subscriptionIds; with countries ["IN","US"] and ids ["a","b"], "US" gives "b".
            // Call hasCountry first, since an unlisted country gives index -1 and get throws
            // IndexOutOfBoundsException.
            return subscriptionIds.get(countries.indexOf(country));
        }

        public String getPlanType(String country) {
            // Same index rule as getSubscriptionId, applied to planTypes.
            return planTypes.get(countries.indexOf(country));
        }
    }
}
