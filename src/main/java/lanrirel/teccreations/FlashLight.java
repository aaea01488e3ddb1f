/*
 * Runs a full-screen torch toggle. A tap on the image button turns the first camera's torch on or
 * off through CameraManager and swaps the "on" and "off" layouts. The button's selected state is
 * the only record of whether the torch is on. onCreate, onPause and the click handler all read or
 * reset that state. Leaving the screen clears the selection and switches the torch off, so the
 * screen always comes back in the off state.
 */
package lanrirel.teccreations;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;

public class FlashLight extends AppCompatActivity {

    Toolbar toolbar;
    AppBarLayout appBarLayout;
    private ImageView lightButton;
    private LinearLayout flashOnLayout;
    private LinearLayout flashOffLayout;
    int tapCount=0;
    boolean torchEnabled=false;
    private Camera camera;
    private ActionBar actionBar;
    private Typeface typeface;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar= getSupportActionBar();

        typeface= Typeface.createFromAsset(getAssets(),"Sansation_Regular.ttf");

        SpannableString s = new SpannableString("Flash Light");
        // The ActionbarCus span is built with the loaded typeface and covers the whole title, from
        // 0 to s.length(). Both ends are exclusive, so text later inserted at either edge is not
        // covered.
        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Insets are handled only on API 35 and later, where apps targeting that level are drawn
        // edge to edge by default. On older releases the layout keeps its normal padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applyEdgeToEdgeInsets(findViewById(R.id.activity_flash_light_root));
        }
        lightButton=(ImageView)findViewById(R.id.lightbutton);
        flashOffLayout=(LinearLayout)findViewById(R.id.flashoff);
        flashOnLayout=(LinearLayout)findViewById(R.id.flashon);

        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Selected means the torch is on. A first tap on a fresh screen selects the button
                // and powers the torch; the next tap reverses both.
                if (!lightButton.isSelected()) {

                    lightButton.setSelected(true);

                    // powerTorchOn catches every exception itself, so the layouts below switch
                    // even when the torch could not be turned on.
                    powerTorchOn(FlashLight.this);

                    flashOffLayout.setVisibility(View.GONE);
                    flashOnLayout.setVisibility(View.VISIBLE);
                }

                else if (lightButton.isSelected()) {

                    lightButton.setSelected(false);

                    powerTorchOff(FlashLight.this);


                    flashOffLayout.setVisibility(View.VISIBLE);
                    flashOnLayout.setVisibility(View.GONE);

                }






            }
        });

    }

    /**
     * The annotation only silences lint's API-level check. setTorchMode exists from API 23, and
     * nothing here checks the running version.
     */
    @TargetApi(23)
    private void powerTorchOn(Context context) {
        try
        {
            CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Only the first listed camera id is used. An empty list throws
            // ArrayIndexOutOfBoundsException, which the catch below only logs.
            String cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, true);
        }
        catch (Exception e) {
            e.printStackTrace();

        }



    }

    /**
     * Mirrors powerTorchOn with false. Switching off a torch that is already off does no harm
     * here, because every failure is caught and logged.
     */
    @TargetApi(23)
    private void powerTorchOff(Context context) {
        try
        {
            CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, false);


        }
        catch (Exception e) {
            e.printStackTrace();

        }


    }

    @Override
    protected void onDestroy() {
        // Ad and camera resources are released before super.onDestroy runs.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        try {
            if(camera != null){

                camera.release();
                camera = null;
            }
        }catch (Exception e) {
            e.printStackTrace();

        }

        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to whatever started it.
            case android.R.id.home:
                this.finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);



        }

    }

    /**
     * UI state is reset first, so after a return from the background the button and layouts show
     * "off". This matches the torch, which is then switched off whatever its state was.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (lightButton.isSelected()) {

            lightButton.setSelected(false);
            flashOffLayout.setVisibility(View.VISIBLE);
            flashOnLayout.setVisibility(View.GONE);

        }

        try
        {
            releaseTorchOnPause();
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Extra guard around powerTorchOff, which already catches its own exceptions.
     */
    private void releaseTorchOnPause() {
        try
        {
            powerTorchOff(this);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }
    void applyEdgeToEdgeInsets(View view) {
        // The root gets bottom padding equal to the bottom inset of system bars and display cutout
        // together. For example, a 48 px navigation bar gives 48 px of padding. The app bar gets
        // top padding equal to the status bar height. Returning CONSUMED stops child views from
        // applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(view, (view1, insets) -> {
            // Apply padding to the root view
            view1.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);

            // Apply padding to the AppBarLayout to handle the status bar
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBarLayout.setPadding(0, systemBarInsets.top, 0, 0);

            return WindowInsetsCompat.CONSUMED;
        });
    }
}
