/*
 * CustomNativeAd posts load results through the main looper and fires click callbacks from its
 * click handler.
 */
package lanrirel.teccreations;

/**
 * Callbacks of the house ad, each on the UI thread with the ad's slot.
 */
public interface CustomNativeAdListener {
    void onAdLoaded(String slotId);

    void onAdFailed(String slotId);

    void onAdClicked(String slotId);

    void onAdOpened(String slotId);

    void onAdClosed(String slotId);
}
