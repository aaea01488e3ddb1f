/*
 * Blinks the device torch at user-chosen on and off durations. Two seek bars, seeded from the
 * "ontimeled" and "offtimeled" preferences, show a duration of (progress + 1) × 100 ms in their
 * text views, and the start button's label doubles as the running flag. Pressing Start calls
 * turnTorchOn, which lights the torch and posts blinkOffStep on offHandler after the on-time;
 * turnTorchOff darkens it and posts blinkOnStep on onHandler after the off-time, so the two
 * alternate while the label reads Stop. stopBlinking clears both handlers and turns the torch off,
 * and onPause reaches it through stopIfRunning.
 */
package lanrirel.teccreations;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class LedFrequency extends AppCompatActivity {
    /**
     * Its text, "Start" or "Stop", is the state that every blink step checks before scheduling the
     * next one.
     */
    private Button startButton;
    private TextView textOnTime, textOffTime;
    private Camera camera;
    private SharedPreferences preferences;
    private SeekBar seekBarOnTime, seekBarOffTime;
    boolean blinking = false;
    int ledMode = 0;
    private ActionBar actionBar;
    Typeface typeface;
    /**
     * onHandler queues the next light-up step and offHandler the next dark step; both are created
     * in onCreate on the main thread, so their runnables run there.
     */
    Handler onHandler, offHandler;
    boolean paused = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_frequency);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        SpannableString s = new SpannableString("Led Frequency");

        // The ActionbarCus span covers the whole title, from 0 to its length, and carries the
        // loaded typeface.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        onHandler = new Handler();
        offHandler = new Handler();

        textOnTime = (TextView) findViewById(R.id.stxtontime);
        seekBarOnTime = (SeekBar) findViewById(R.id.sbarontime);
        textOnTime.setText(preferences.getString("ontimeled", "500"));
        // The stored value is in milliseconds; integer division by 100 gives the step count, and
        // the progress is one less, matching the listener's (progress + 1) * 100. Example: "500"
        // gives 5, then progress 4, which the listener shows as 500. A stored string that is not a
        // number makes parseInt throw.
        int mcurrent = Integer.parseInt(preferences.getString("ontimeled", "500")) / 100;
        seekBarOnTime.setProgress(mcurrent - 1);
        seekBarOnTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to 100 ms, so 100 ms is the shortest duration; this text is what
                // turnTorchOn later parses as its delay.
                textOnTime.setText("" + (progress + 1) * 100);
            }
        });

        textOffTime = (TextView) findViewById(R.id.stxtofftime);
        seekBarOffTime = (SeekBar) findViewById(R.id.sbarofftime);
        textOffTime.setText(preferences.getString("offtimeled", "500"));
        // Same mapping for the off time: "500" becomes progress 4, which shows as 500 again.
        int mcurrentOff = Integer.parseInt(preferences.getString("offtimeled", "500")) / 100;
        seekBarOffTime.setProgress(mcurrentOff - 1);
        seekBarOffTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textOffTime.setText("" + (progress + 1) * 100);
            }
        });

        startButton = (Button) findViewById(R.id.start);
        startButton.setTypeface(typeface);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The label is the toggle. On Start it is switched to Stop before turnTorchOn,
                    // because turnTorchOn only schedules the cycle when it reads Stop. On Stop it
                    // is reset before stopBlinking, so any step that is already running finds
                    // Start and schedules nothing.
                    if (startButton.getText().toString().equalsIgnoreCase("Start")) {
                        startButton.setText("Stop");
                        turnTorchOn(LedFrequency.this);
                    } else if (startButton.getText().toString().equalsIgnoreCase("Stop")) {
                        startButton.setText("Start");
                        stopBlinking(LedFrequency.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Lights the torch, then, while running, schedules the off step after the on time. The off
     * step schedules the next on step, so the two methods drive the loop. If the camera list is
     * empty, indexing throws; the exception is printed, the label goes back to Start and the loop
     * ends.
     */
    @TargetApi(23)
    private void turnTorchOn(Context mContext) {
        try {
            CameraManager mCameraManager = (CameraManager) mContext.getSystemService(CAMERA_SERVICE);
            String cameraId = mCameraManager.getCameraIdList()[0];
            mCameraManager.setTorchMode(cameraId, true);
            // Without this check a single press would light the torch once and never blink.
            if (startButton.getText().toString().equalsIgnoreCase("Stop")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The delay is the on-time text parsed as milliseconds; for example, "700"
                        // keeps the torch lit 700 ms before blinkOffStep runs. The runnable checks
                        // the label again because Stop may have been pressed during the wait.
                        offHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (getStartButton().getText().toString().equalsIgnoreCase("Stop"))
                                    blinkOffStep(LedFrequency.this, LedFrequency.this);
                            }
                        }, Integer.valueOf(getOnTimeText().getText().toString()));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            startButton.setText("Start");
        }
    }

    /**
     * Darks the torch, then, while the label reads Stop, posts blinkOnStep on onHandler after the
     * off-time. If the camera call throws, the exception is printed and no further step is posted,
     * so the cycle ends while the label still reads Stop.
     */
    @TargetApi(23)
    private void turnTorchOff(Context mContext) {
        try {
            CameraManager mCameraManager = (CameraManager) mContext.getSystemService(CAMERA_SERVICE);
            String cameraId = mCameraManager.getCameraIdList()[0];
            mCameraManager.setTorchMode(cameraId, false);
            if (startButton.getText().toString().equalsIgnoreCase("Stop")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The delay is the off-time text in milliseconds; for example, with 300
                        // the torch stays dark 300 ms before turnTorchOn runs again.
                        onHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (getStartButton().getText().toString().equalsIgnoreCase("Stop"))
                                    blinkOnStep(LedFrequency.this, LedFrequency.this);
                            }
                        }, Integer.valueOf(getOffTimeText().getText().toString()));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the screen stops a running cycle and turns the torch off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopIfRunning();
    }

    /**
     * That method would check if blink button is active and
     * will change its state and stop the blinking
     */
    private void stopIfRunning() {
        try {
            // Acts only while running; when the label reads Start, the torch is left as it is.
            if (startButton.getText().toString().equalsIgnoreCase("Stop")) {
                startButton.setText("Start");
                stopBlinking(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the blinking and turns the torch off
     */
    @TargetApi(23)
    private void stopBlinking(Context mContext) {
        try {
            // Passing null removes every pending runnable from both handlers before the torch is
            // switched off, so a queued on step cannot relight it afterwards.
            onHandler.removeCallbacksAndMessages(null);
            offHandler.removeCallbacksAndMessages(null);
            CameraManager mCameraManager = (CameraManager) mContext.getSystemService(CAMERA_SERVICE);
            String cameraId = mCameraManager.getCameraIdList()[0];
            mCameraManager.setTorchMode(cameraId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Accessors used by the blinking runnables
     */
    private Button getStartButton() {
        return startButton;
    }

    private TextView getOnTimeText() {
        return textOnTime;
    }

    private TextView getOffTimeText() {
        return textOffTime;
    }

    /**
     * Helpers that run one step of the blinking cycle
     */
    static void blinkOnStep(LedFrequency ledFrequency, Context mContext) {
        ledFrequency.turnTorchOn(mContext);
    }

    static void blinkOffStep(LedFrequency ledFrequency, Context mContext) {
        ledFrequency.turnTorchOff(mContext);
    }

    static void stopBlinkStep(LedFrequency ledFrequency, Context mContext) {
        ledFrequency.stopBlinking(mContext);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow closes the activity, and onPause then stops any blinking.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
