/*
 * Checks that FlashLight's button switches the torch of camera "0" on and off and swaps the
 * flashon and flashoff layouts, and that pausing the screen turns the torch off and deselects the
 * button.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {
    private CameraManager cameraManager;

    @Before
    public void addCamera() {
        cameraManager = (CameraManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" with default characteristics, so the activity has a camera whose torch
        // it can switch.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    private boolean torchOn() {
        // Reads the torch state that the camera shadow recorded for "0".
        return shadowOf(cameraManager).getTorchMode("0");
    }

    @Test
    public void tapSwitchesTorchAndLayoutsAndLeavingTurnsItOff() {
        ActivityController<FlashLight> controller = Robolectric.buildActivity(FlashLight.class).setup();
        FlashLight activity = controller.get();
        View button = activity.findViewById(R.id.lightbutton);

        button.performClick();
        assertTrue(torchOn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flashoff).getVisibility());

        button.performClick();
        assertFalse(torchOn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashoff).getVisibility());

        // The third tap turns the torch on again, so the pause check shows that leaving turns it
        // off, not that it was already off.
        button.performClick();
        controller.pause();
        assertFalse(torchOn());
        assertFalse(button.isSelected());
    }
}
