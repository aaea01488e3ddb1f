/*
 * Checks DeviceInformation's texts and its upgrade menu item, and FullAd's offer page and results.
 * Each activity is built with Robolectric, and views, started intents and result codes are read
 * from the shadows. The upgrade cases set "appconditions", "countrycode" and "adfree" in the
 * preferences first, and every case builds a fresh activity.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndPromotionTest {

    private static String text(android.app.Activity activity, int id) {
        // Throws if the id is missing or does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceInformationShowsTheHostsFacts() {
        ShadowBuild.setBrand("acme");
        ShadowBuild.setModel("Phone 9");
        DeviceInformation info = Robolectric.buildActivity(DeviceInformation.class).setup().get();
        // The brand is set as "acme" and expected as "ACME", so the screen upper-cases it.
        assertEquals("ACME", text(info, R.id.brand2));
        assertEquals("Phone 9", text(info, R.id.model2));
        assertEquals("" + Build.VERSION.SDK_INT, text(info, R.id.version2));
        assertEquals(Build.FINGERPRINT, text(info, R.id.buildnumber2));
        // Only the suffix is checked, since the pixel numbers depend on the simulated display.
        assertTrue(text(info, R.id.sresolution2).endsWith(" pixel"));
    }

    @Test
    public void deviceUpgradeItemRoutesByConfigAndHidesWhenAdFree() {
        // The same JSON shape getAppConditions() parses; "us" is a monthly country, so the tap
        // must open UpgradePro with monthly true.
        TestSupport.prefs().edit().putString("appconditions", "{\"onlyInAppCountries\":[\"in\"],\"monthlyCountries\":[\"us\"]}")
                .putString("countrycode", "us").commit();
        DeviceInformation info = Robolectric.buildActivity(DeviceInformation.class).setup().get();
        // Building the menu by hand lets the test call onCreateOptionsMenu and reach the item's
        // action view.
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(info);
        info.onCreateOptionsMenu(menu);
        menu.findItem(R.id.upgrade).getActionView().performClick();
        Intent upgrade = shadowOf(info).getNextStartedActivity();
        assertEquals(UpgradePro.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("monthly", false));

        // "in" is in onlyInAppCountries, so the same tap now opens UpgradeProInapp.
        TestSupport.prefs().edit().putString("countrycode", "in").commit();
        DeviceInformation india = Robolectric.buildActivity(DeviceInformation.class).setup().get();
        Menu indiaMenu = new androidx.appcompat.view.menu.MenuBuilder(india);
        india.onCreateOptionsMenu(indiaMenu);
        indiaMenu.findItem(R.id.upgrade).getActionView().performClick();
        assertEquals(UpgradeProInapp.class.getName(), shadowOf(india).getNextStartedActivity().getComponent().getClassName());

        // With "adfree" set the item is hidden, and the home button finishes the screen.
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
        DeviceInformation adFree = Robolectric.buildActivity(DeviceInformation.class).setup().get();
        Menu adFreeMenu = new androidx.appcompat.view.menu.MenuBuilder(adFree);
        adFree.onCreateOptionsMenu(adFreeMenu);
        assertFalse(adFreeMenu.findItem(R.id.upgrade).isVisible());
        shadowOf(adFree).clickMenuItem(android.R.id.home);
        assertTrue(adFree.isFinishing());
    }

    /**
     * "page" passes through FullAd and comes back in the result intent.
     */
    private static Intent offer() {
        return new Intent().putExtra("offerName", "Flash Light Pro").putExtra("offerDesc", "Brightest torch")
                .putExtra("butttext", "Download").putExtra("mainbackground", "#FFFFFF").putExtra("titlebackground", "#000000")
                .putExtra("descbackground", "#333333").putExtra("buttbackground", "#1565C0").putExtra("butttextbackground", "#FFFFFF")
                .putExtra("imageurl", "https://backend.example/files/icon.png").putExtra("trackingUrl", "https://example.org/track")
                .putExtra("page", "3");
    }

    @Test
    public void fullAdShowsTheOfferAndDownloadReturnsTwo() {
        FullAd ad = Robolectric.buildActivity(FullAd.class, offer()).setup().get();
        assertEquals("Flash Light Pro", text(ad, R.id.appname));
        assertEquals("Brightest torch", text(ad, R.id.appdescription));
        assertEquals("Download", text(ad, R.id.download));
        ad.findViewById(R.id.download).performClick();
        // Download opens the tracking address as the started intent's data.
        assertEquals("https://example.org/track", shadowOf(ad).getNextStartedActivity().getDataString());
        // Result code 2 is awaited, not read at once, so it may be set after the click returns.
        TestSupport.waitFor(() -> shadowOf(ad).getResultCode() == 2);
        assertEquals("3", shadowOf(ad).getResultIntent().getStringExtra("page"));
    }

    @Test
    public void fullAdCloseReturnsOneAndFinishOnPauseCloses() {
        FullAd ad = Robolectric.buildActivity(FullAd.class, offer()).setup().get();
        ad.findViewById(R.id.close).performClick();
        // Close sets result 1 and finishes before performClick returns.
        assertEquals(1, shadowOf(ad).getResultCode());
        assertTrue(ad.isFinishing());

        // With "finishOnPause" true, pausing alone must finish the screen.
        ActivityController<FullAd> paused = Robolectric.buildActivity(FullAd.class, offer().putExtra("finishOnPause", true)).setup();
        paused.pause();
        TestSupport.waitFor(() -> paused.get().isFinishing());
    }
}
