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

    public List<String> getOnlyInAppCountries() {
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
}
