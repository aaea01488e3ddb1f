/*
 * Checks screens that each do a single job: the flashlight menu, battery level, policy text, the
 * rate and exit prompts, the share dialog, naming a saved location, the address upgrade prompt,
 * the LED blinker, and the font TextView. Most tests build the activity, click a button, then read
 * the started intent, result code or toast from its shadow, so none of them starts the backend.
 * The LED test advances the main looper clock by hand so each on and off phase of the blink can be
 * observed in turn.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call after a click
        // sees only that click's screen.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void flashLightMenuOpensItsThreeScreens() {
        FlashLightMenu menu = Robolectric.buildActivity(FlashLightMenu.class).setup().get();
        menu.findViewById(R.id.flashligt).performClick();
        assertEquals(FlashLight.class.getName(), started(menu));
        menu.findViewById(R.id.battery).performClick();
        assertEquals(BatteryStatus.class.getName(), started(menu));
        menu.findViewById(R.id.ledfreq).performClick();
        assertEquals(LedFrequency.class.getName(), started(menu));
    }

    @Test
    public void flashLightMenuAdFreeHasNoAdSlot() {
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
        FlashLightMenu menu = Robolectric.buildActivity(FlashLightMenu.class).setup().get();
        // With adfree set, the ad view is absent from the hierarchy, not just hidden.
        assertNull(menu.findViewById(R.id.adview));
    }

    @Test
    public void batteryShowsLevelAndIconOfItsBand() {
        BatteryStatus screen = Robolectric.buildActivity(BatteryStatus.class).setup().get();
        // Each row pairs one battery level with the drawable expected for that level's band.
        int[][] bands = {{15, R.drawable.ic_battery_0}, {35, R.drawable.ic_battery_2}, {55, R.drawable.ic_battery_3},
                {75, R.drawable.ic_battery_4}, {95, R.drawable.ic_battery_5}};
        for (int[] band : bands) {
            // The receiver is called directly with a battery-changed intent. No system broadcast
            // is involved, and the image and label update before the asserts run.
            screen.batteryReceiver.onReceive(screen, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, band[0]));
            ImageView image = screen.findViewById(R.id.batteryimg);
            // getCreatedFromResId reports which drawable resource the image was loaded from.
            assertEquals(band[1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals("Battery level " + band[0] + "%", ((TextView) screen.findViewById(R.id.batterypercent)).getText().toString());
        }
    }

    @Test
    public void policyShowsItsSections() {
        PolicyDisplay policy = Robolectric.buildActivity(PolicyDisplay.class).setup().get();
        // The policy sections fill in after setup, so the test waits until the contact section has
        // text.
        TestSupport.waitFor(() -> ((TextView) policy.findViewById(R.id.contact1)).getText().length() > 0);
        assertTrue(((TextView) policy.findViewById(R.id.content)).getText().toString().startsWith("Privacy Policy of Live Mobile Location."));
        assertTrue(((TextView) policy.findViewById(R.id.security1)).getText().toString().contains("HTTPS"));
    }

    @Test
    public void rateOpensStoreAndNotNowReturnsTwo() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.rate).performClick();
        // Rate opens the store listing for the app's own package through a market URI.
        assertEquals("market://details?id=lanrirel.teccreations", shadowOf(rate).getNextStartedActivity().getDataString());
        // The screen finishes after starting the store intent, so finishing is polled.
        TestSupport.waitFor(rate::isFinishing);
        // Rate now ends with result 3, while not now below ends with 2.
        assertEquals(3, shadowOf(rate).getResultCode());

        RateActivity later = Robolectric.buildActivity(RateActivity.class).setup().get();
        later.findViewById(R.id.notnow).performClick();
        assertEquals(2, shadowOf(later).getResultCode());
    }

    @Test
    public void lastActivityExitReturnsOneAndCancelNone() {
        LastActivity last = Robolectric.buildActivity(LastActivity.class).setup().get();
        last.findViewById(R.id.exit).performClick();
        // Exit ends with result 1. Cancel finishes with RESULT_CANCELED, which is also what an
        // activity reports when no result is set.
        assertEquals(1, shadowOf(last).getResultCode());
        LastActivity cancel = Robolectric.buildActivity(LastActivity.class).setup().get();
        cancel.findViewById(R.id.cancel).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }

    @Test
    public void customDialogSharesTheMessage() {
        CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class,
                new Intent().putExtra("messagedisplay", "12 Main Street")).setup().get();
        dialog.findViewById(R.id.no).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        // Sharing goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The messagedisplay extra is appended to a fixed lead-in sentence.
        assertEquals("Hello i am at this Location: 12 Main Street", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveLocationReturnsTheNameOrAsksForOne() {
        SaveLocation save = Robolectric.buildActivity(SaveLocation.class).setup().get();
        save.findViewById(R.id.save).performClick();
        // An empty name is refused with a toast.
        assertEquals("Enter location name", ShadowToast.getTextOfLatestToast());
        ((EditText) save.findViewById(R.id.locationname)).setText("Office");
        save.findViewById(R.id.save).performClick();
        assertEquals(1, shadowOf(save).getResultCode());
        // A non-empty name comes back as the title extra with result 1.
        assertEquals("Office", shadowOf(save).getResultIntent().getStringExtra("title"));
    }

    @Test
    public void getAddressUpgradeRateReturnsOneAndProTwo() {
        GetAddressUpgrade prompt = Robolectric.buildActivity(GetAddressUpgrade.class).setup().get();
        prompt.findViewById(R.id.rate).performClick();
        // The rate button returns 1. In pro mode the rate1 button returns 2 and sends upgradepro
        // back in the result intent.
        assertEquals(1, shadowOf(prompt).getResultCode());
        GetAddressUpgrade pro = Robolectric.buildActivity(GetAddressUpgrade.class, new Intent().putExtra("upgradepro", true)).setup().get();
        pro.findViewById(R.id.rate1).performClick();
        assertEquals(2, shadowOf(pro).getResultCode());
        assertTrue(shadowOf(pro).getResultIntent().getBooleanExtra("upgradepro", false));
    }

    @Test
    public void ledBlinksWithTheSliderTimesUntilStopped() {
        LedFrequency led = Robolectric.buildActivity(LedFrequency.class).setup().get();
        ((SeekBar) led.findViewById(R.id.sbarontime)).setProgress(2);
        ((SeekBar) led.findViewById(R.id.sbarofftime)).setProgress(0);
        // Slider step 2 shows 300 and step 0 shows 100, which fits 100 ms plus 100 ms per step.
        assertEquals("300", ((TextView) led.findViewById(R.id.stxtontime)).getText().toString());
        assertEquals("100", ((TextView) led.findViewById(R.id.stxtofftime)).getText().toString());
        android.hardware.camera2.CameraManager camera = (android.hardware.camera2.CameraManager) led.getSystemService(Activity.CAMERA_SERVICE);
        // A camera with id 0 must be registered before Start, or there is no torch to switch.
        shadowOf(camera).addCamera("0", org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
        TextView start = led.findViewById(R.id.start);
        // Start turns the torch on at once. Each later phase is reached by moving the paused main
        // looper: 300 ms of on time turns it off, and 100 ms of off time turns it back on.
        start.performClick();
        assertTrue(shadowOf(camera).getTorchMode("0"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(false, shadowOf(camera).getTorchMode("0"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // A second click stops the blinking. The label goes back to Start, the torch goes off, and
        // it stays off a full second later, so no pending toggle survives the stop.
        start.performClick();
        assertEquals("Start", start.getText().toString());
        assertEquals(false, shadowOf(camera).getTorchMode("0"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(false, shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void fontTextViewWithoutAFontAttributeInflatesWithItsText() {
        // With android:text but no font attribute, the constructor must still complete and keep
        // the text.
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Latitude").build();
        assertEquals("Latitude", new lanrirel.teccreations.TextView(org.robolectric.RuntimeEnvironment.getApplication(), attrs).getText().toString());
    }
}
