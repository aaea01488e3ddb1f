/*
 * Acts as a menu screen whose buttons start the flashlight, battery status and LED frequency
 * activities. The "adfree" preference picks one of two layouts. When ads are allowed, it also
 * triggers a native ad load that fills the ad container. The loaded ad is kept in a field so
 * onDestroy can release it. The container is only looked up when ads are allowed, and the ad is
 * only loaded in that case, so the load callback always finds it set. Binding wires each ad asset
 * to its view and hides assets the ad does not supply.
 */
package lanrirel.teccreations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class FlashLightMenu extends AppCompatActivity {

    private ActionBar actionBar;
    private Typeface typeface;
    private Button flashlightButton;
    private Button batteryButton;
    private Button ledFrequencyButton;
    /**
     * The default shared preferences are read twice in onCreate with the same "adfree" key, once
     * to pick the layout and once to decide on the ad.
     */
    SharedPreferences preferences;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    boolean adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is read only at creation. If it changes, the layout changes only after
        // the activity is created again.
        if (preferences.getBoolean("adfree", false)) {
            setContentView(R.layout.activity_flash_light_menu_adfree);
        } else {
            setContentView(R.layout.activity_flash_light_menu);
        }

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        SpannableString s = new SpannableString("Flash Light");
        // The title text is spanned over its full length with the same custom typeface span used
        // on the flashlight screen.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);

        flashlightButton = (Button) findViewById(R.id.flashligt);
        batteryButton = (Button) findViewById(R.id.battery);
        ledFrequencyButton = (Button) findViewById(R.id.ledfreq);

        flashlightButton.setTypeface(typeface);
        batteryButton.setTypeface(typeface);
        ledFrequencyButton.setTypeface(typeface);



        // In the ad-free case adContainer stays null and loadNativeAd is never called, so the ad
        // callback cannot touch a null container.
        if (!preferences.getBoolean("adfree", false)) {
            adContainer = (LinearLayout) findViewById(R.id.adview);
            loadNativeAd();
        }

        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Each button starts its target activity on top of this menu without finishing it,
                // so back returns here.
                Intent intent = new Intent(FlashLightMenu.this, FlashLight.class);
                startActivity(intent);

            }
        });
        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(FlashLightMenu.this, BatteryStatus.class);
                startActivity(intent);

            }
        });
        ledFrequencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(FlashLightMenu.this, LedFrequency.class);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the ad kept by the load callback, if one arrived before destruction.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }




    /**
     * After finish is called for the up arrow, the code still falls through to super and returns
     * its result instead of true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }


    private void loadNativeAd() {
        // The builder is tied to this activity and the given ad unit id. The ad arrives later
        // through the callback, not as a return value.
        AdLoader.Builder adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

        adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // The ad may arrive after the user has left. onDestroy has already run by then and
                // cannot release it, so it is destroyed here and not stored.
                if (isDestroyed()) {
                    nativeAd.destroy();
                    return;
                }
                // Storing the ad lets onDestroy release it later.
                FlashLightMenu.this.nativeAd = nativeAd;
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                bindNativeAd(nativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(FlashLightMenu.this, R.color.nativeborder));
                // Views are cleared first, so a second delivered ad replaces the old view instead
                // of stacking under it.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        }).withAdListener(new com.google.android.gms.ads.AdListener() {
            // Both listener methods only call super, so a failed load leaves the container as the
            // layout defined it.
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        })

                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each asset view must be registered on the NativeAdView before setNativeAd, so the SDK can
     * track clicks on them.
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {
        ImageView iconView = adView.findViewById(R.id.native_ad_icon);
        android.widget.TextView titleView = adView.findViewById(R.id.native_ad_title);
        android.widget.TextView bodyView = adView.findViewById(R.id.native_ad_body);
        Button ctaButton = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(titleView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaButton);
        adView.setIconView(iconView);

        ((android.widget.TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action becomes INVISIBLE, which keeps its space in the layout.
        // A missing icon below becomes GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((android.widget.TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // setNativeAd is called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
