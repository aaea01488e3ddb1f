/*
 * Shows the app's home menu: a grid of tiles, each given an icon and label in onCreate, whose
 * click starts a SaveLocationTask with the screen name, the tile label, the current time and a
 * fixed tag, then opens that tile's activity. Unless the "adfree" preference is true, two native
 * ads are requested. The first is drawn into the top container by populateNativeAd, and the second
 * is only kept in bannerNativeAd; onDestroy releases both. The options menu adds upgrade, privacy
 * policy, subscription and privacy-settings entries. Both upgrade entry points choose their screen
 * from the RemoteConfig fetched through RequestD and the stored country code.
 */
package lanrirel.teccreations;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;

import ads.FullScreenAd;
import consent.PrivacyForm;
import consent.PrivacyFormError;

public class MenuActivity extends AppCompatActivity {

    Toolbar toolbar;
    Typeface typeface;
    ActionBar actionBar;
    TextView locationLabel;
    TextView numberLabel;
    TextView rechargeLabel;
    TextView flashLabel;
    TextView deviceLabel;
    TextView isdLabel;
    TextView savedLabel;
    ProgressDialog progressDialog;
    /**
     * Set true in onPause and back to false in onResume, so it reflects whether the activity is in
     * the foreground.
     */
    boolean paused=false;
    MenuItem upgradeItem=null;
    MenuItem secondaryMenuItem=null;
    /**
     * Looked up only on the ad-supported path of onCreate; stays null when the user is ad-free.
     */
    LinearLayout bannerContainer=null;
    View placeholderView=null;
    /**
     * Set by tile handlers before they act: 1 live location, 2 number locator, 3 recharge plans, 4
     * flashlight, 5 device info, 6 ISD codes; saved locations, rate and share leave it unchanged.
     */
    int selectedOption=0;
    /**
     * Read once in onCreate from the "countrycode" preference, defaulting to "NA" when the key is
     * unset, and matched against the country lists in purchaseConfig.
     */
    String countryCode=null;
    /**
     * Fetched from RequestD in onCreate and may be null, so both upgrade routes check it before
     * reading its country lists.
     */
    RemoteConfig purchaseConfig=null;
    RequestD requestHelper;
    SharedPreferences prefs;
    private NativeAd nativeAd;
    /**
     * Assigned in onCreate before loadTopNativeAd runs, so the load callback can use it; these ad
     * views stay null for ad-free users, for whom no load is started.
     */
    private LinearLayout adContainer;
    private RelativeLayout adViewParent;
    private ImageView stubIcon;
    private NativeAd bannerNativeAd;
    /**
     * Incremented on each click of the four tiles that check for an interstitial before
     * navigating.
     */
    private int clickCount;
   AppBarLayout appBarLayout;
    private ConsentManager consentHelper;
    /**
     * When non-null, the gated tile handlers show this ad instead of starting their own activity.
     */
    FullScreenAd interstitialAd;
    /**
     * Fills the small native ad layout from the loaded ad's assets and binds the ad to the view,
     * so the view must come from the layout that holds these four ids.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {

        ImageView imageicon=adView.findViewById(R.id.native_ad_icon);
        android.widget.TextView tvTitle=adView.findViewById(R.id.native_ad_title);
        android.widget.TextView tvBody=adView.findViewById(R.id.native_ad_body);
        Button btnCta=adView.findViewById(R.id.native_ad_call_to_action);

        // Registering each asset view tells the NativeAdView which child shows which asset, so
        // clicks on them are attributed to the ad.
        adView.setHeadlineView(tvTitle);
        adView.setBodyView(tvBody);
        adView.setCallToActionView(btnCta);
        adView.setIconView(imageicon);


        ((android.widget.TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call-to-action is made INVISIBLE, which keeps its space in the layout
        // so the other views don't shift.
        if (nativeAd.getBody() == null){
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((android.widget.TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // A missing icon uses GONE instead, collapsing its space so the text can use the width.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is registered and filled, so the ad binds to the
        // finished view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad and, on success, swaps the placeholder icon for a freshly inflated ad
     * view in adContainer.
     */
    private void loadTopNativeAd(){
        AdLoader loader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The parent is revealed and the stub icon hidden only on success; on a
                        // failed load both keep the state set by the layout.
                        adViewParent.setVisibility(View.VISIBLE);
                        stubIcon.setVisibility(View.GONE);
                        // Kept in the field that onDestroy checks before calling destroy() on it.
                        MenuActivity.this.nativeAd = nativeAd;
                        // Inflated with a null parent because addView below attaches it; the
                        // container then supplies its layout params.
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.nativesmallxmlbtad_unified_110, null);
                        populateNativeAd(nativeAd,adView);
                        adContainer.setBackgroundColor(ContextCompat.getColor(MenuActivity.this, R.color.nativeborder));
                        // Clearing first means a later load replaces the previous ad view rather
                        // than stacking a second one beside it.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                })
                .withAdListener(new AdListener(){
                    // Failure is passed to the superclass only; no retry is scheduled, so the
                    // screen keeps showing the stub icon.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Pads the root by the bottom system-bar or cutout inset and the app bar by the status-bar
     * inset, so content isn't drawn under either.
     */
    private WindowInsetsCompat applyInsets(View root, View v, WindowInsetsCompat windowInsets) {
        // The union of both types returns, per side, the largest of their insets; for example a
        // 48px navigation bar and a 0px bottom cutout give a bottom padding of 48px.
        root.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom); // bottom

        Insets topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
        appBarLayout.setPadding(0, topInset.top, 0, 0); // top

        // Returning CONSUMED stops the insets from being passed on to child views, so they don't
        // add the same padding a second time.
        return WindowInsetsCompat.CONSUMED;
    }
    /**
     * The listener runs on every inset dispatch, such as after rotation, so the padding follows
     * the current bars rather than the first values seen.
     */
    void applyWindowInsets(View root) {

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> applyInsets(root, v, windowInsets)
        );


    }
    /**
     * Requests a second native ad and only stores it; the field lets onDestroy release it when the
     * activity ends.
     */
    private void loadBannerNativeAd() {
        AdLoader loader = new AdLoader.Builder(this, "YOUR_SECOND_NATIVE_AD_UNIT_ID")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        bannerNativeAd = nativeAd;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Sets up the toolbar, the tile grid with click handlers, and then either the ad views or the
     * ad-free layout, chosen by the "adfree" preference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read first because the country code here and the "adfree" flag later
        // both come from them.
        prefs= PreferenceManager.getDefaultSharedPreferences(MenuActivity.this);
        consentHelper = ConsentManager.getInstance(getApplicationContext());
        countryCode = prefs.getString("countrycode", "NA");
        setContentView(R.layout.activity_menu);
         appBarLayout = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The font is loaded from the app's assets and used through ActionbarCus to style the
        // whole toolbar title string.
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString span = new SpannableString("LiveLocation GPS Coordinates");
        span.setSpan(new ActionbarCus("", typeface), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(span);

        // Insets are handled by hand only on API 35 and above; older versions keep the default
        // window layout, and applyInsets is never installed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applyWindowInsets(findViewById(R.id.activity_menu_root));
        }
        stubIcon=findViewById(R.id.stubicon);

        // purchaseConfig is read once here, so changes made later in the session are not seen by
        // the upgrade routes.
        requestHelper = new RequestD(MenuActivity.this);
        purchaseConfig = requestHelper.getAppConditions();

        // The dialog is built non-cancelable, so once shown it can't be dismissed with the back
        // button.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Each tile layout holds a subimg image and a txtName label; the label text set here is
        // also the value passed to SaveLocationTask on click.
        View MyLocation = findViewById(R.id.mylocation);
        ImageView imageView = (ImageView) MyLocation.findViewById(R.id.subimg);
        locationLabel = (TextView) MyLocation.findViewById(R.id.txtName);
        imageView.setImageResource(R.drawable.ic_mylocation);
        locationLabel.setText("Live Location");
        MyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option number is recorded before the interstitial check, so it is already
                // set whichever branch runs.
                selectedOption=1;
                clickCount = clickCount+1;
                // When an interstitial is present it is shown and this handler starts no activity
                // itself; otherwise it records the click and navigates.
                if (interstitialAd != null) {
                    interstitialAd.show(MenuActivity.this);
                }else{
                    // Starting the task can throw, for example a RejectedExecutionException from a
                    // saturated thread pool; catching it keeps navigation working.
                    try {
                        SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                        // Arguments are the screen name, the tile's label text, the current time
                        // in milliseconds as a string, and a tag naming this tile.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),locationLabel.getText().toString(),System.currentTimeMillis()+"","LiveLocation_MA_LL1");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // The extras tell YourLocation it was opened from this menu ("MA") and that
                    // its content has not been loaded yet.
                    Intent intent = new Intent(MenuActivity.this, YourLocation.class);
                    intent.putExtra("from","MA");
                    intent.putExtra("isLoaded",false);
                    startActivity(intent);
                }

            }
        });

        View NumberLocator = findViewById(R.id.numberlocmenu);
        ImageView imageView2 = (ImageView) NumberLocator.findViewById(R.id.subimg);
        numberLabel = (TextView) NumberLocator.findViewById(R.id.txtName);
        imageView2.setImageResource(R.drawable.ic_cellular);
        numberLabel.setText("Number Locator");
        NumberLocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption=2;
                clickCount = clickCount+1;
                if (interstitialAd != null) {
                    interstitialAd.show(MenuActivity.this);
                }else{
                    try {
                        SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),numberLabel.getText().toString(),System.currentTimeMillis()+"","NumberLocator_MA_LL1");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(MenuActivity.this, OperatorSearch.class);
                    intent.putExtra("isLoaded",false);
                    startActivity(intent);
                }
            }
        });


        View rechargeplans = findViewById(R.id.rechargeplans);
        ImageView imageView3 = (ImageView) rechargeplans.findViewById(R.id.subimg);
        rechargeLabel = (TextView) rechargeplans.findViewById(R.id.txtName);
        imageView3.setImageResource(R.drawable.ic_recharge);
        rechargeLabel.setText("Recharge Plans");
        rechargeplans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption=3;
                clickCount = clickCount+1;
                if (interstitialAd != null) {
                    interstitialAd.show(MenuActivity.this);
                }else{
                    try {
                        SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),rechargeLabel.getText().toString(),System.currentTimeMillis()+"","RechargePlans_MA_LL1");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(MenuActivity.this, PlansSelection.class);
                    startActivity(intent);
                }
            }
        });
        View flashlight = findViewById(R.id.flashlight);
        ImageView imageView4 = (ImageView) flashlight.findViewById(R.id.subimg);
        flashLabel = (TextView) flashlight.findViewById(R.id.txtName);
        imageView4.setImageResource(R.drawable.ic_flash);
        flashLabel.setText("Flash Light");
        // Flashlight, device info and saved locations skip the interstitial check and the click
        // count, so they always navigate straight away.
        flashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption=4;
                try{
                    SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),flashLabel.getText().toString(),System.currentTimeMillis()+"","FlashLight_MA_LL1");
                }catch(Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(MenuActivity.this, FlashLight.class);
                startActivity(intent);
            }
        });

        View deviceinfo = findViewById(R.id.deviceinfo);
        ImageView imageView5 = (ImageView) deviceinfo.findViewById(R.id.subimg);
        deviceLabel = (TextView) deviceinfo.findViewById(R.id.txtName);
        imageView5.setImageResource(R.drawable.ic_deviceinfo);
        deviceLabel.setText("Device Info");
        deviceinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption=5;

                try{
                    SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),deviceLabel.getText().toString(),System.currentTimeMillis()+"","DeviceInfo_MA_LL1");
                }catch(Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(MenuActivity.this, DeviceInformation.class);
                startActivity(intent);
            }
        });


        View isdcodes = findViewById(R.id.isdcodes);
        ImageView imageView6 = (ImageView) isdcodes.findViewById(R.id.subimg);
        isdLabel = (TextView) isdcodes.findViewById(R.id.txtName);
        imageView6.setImageResource(R.drawable.ic_isd);
        isdLabel.setText("ISD Codes");
        isdcodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption=6;
                clickCount = clickCount+1;
                if (interstitialAd != null) {
                    interstitialAd.show(MenuActivity.this);
                }else{
                    try {
                        SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),isdLabel.getText().toString(),System.currentTimeMillis()+"","ISDCodes_MA_LL1");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(MenuActivity.this, ISDCodes.class);
                    startActivity(intent);
                }
            }
        });

        View savedlocations = findViewById(R.id.savedloc);
        ImageView imageView7 = (ImageView) savedlocations.findViewById(R.id.subimg);
        savedLabel = (TextView) savedlocations.findViewById(R.id.txtName);
        imageView7.setImageResource(R.drawable.folder_special);
        savedLabel.setText("Saved Locations");
        // Passes "home" as the origin so SavedLocations can tell it was opened from this menu.
        savedlocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),savedLabel.getText().toString(),System.currentTimeMillis()+"","SavedLocations_MA_LL1");
                }catch(Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(MenuActivity.this, SavedLocations.class);
                intent.putExtra("from","home");
                intent.putExtra("isLoaded",false);
                startActivity(intent);
            }
        });

        View rate = findViewById(R.id.rate);
        ImageView imageView8 = (ImageView) rate.findViewById(R.id.img);
        TextView textView2 = (TextView) rate.findViewById(R.id.txt);
        textView2.setText("Rate");
        imageView8.setImageResource(R.drawable.ic_rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),"Rate App",System.currentTimeMillis()+"","RateApp_MA_LL1");
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Tries the market: scheme first; if no installed app handles it,
                // ActivityNotFoundException triggers the web listing link instead.
                Intent intent;
                try {
                    intent = new Intent( Intent.ACTION_VIEW,Uri.parse("market://details?id=lanrirel.teccreations"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent( Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=lanrirel.teccreations"));
                    // NEW_TASK makes the web fallback open in its own task rather than on this
                    // activity's back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        View share = findViewById(R.id.share);
        ImageView imageView9 = (ImageView) share.findViewById(R.id.img);
        TextView textView3 = (TextView) share.findViewById(R.id.txt);
        textView3.setText("Share");
        imageView9.setImageResource(R.drawable.ic_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                  SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),"Share App",System.currentTimeMillis()+"","ShareApp_MA_LL1");
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Sends the plain-text promotion through a chooser, so the user picks the target
                // app each time and no default is remembered.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Find Live Mobile Location and GPS Coordinates! "+"\n"+"\n"+"https://play.google.com/store/apps/details?id=lanrirel.teccreations";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharetext)));
            }
        });

        // Ad views, both ad loads and the ad-free button are set up only when the "adfree"
        // preference is false or unset.
        if(!prefs.getBoolean("adfree", false)) {
            adContainer=findViewById(R.id.adview);
            adViewParent=findViewById(R.id.adviewparent);
            bannerContainer=findViewById(R.id.banner_container);

            loadTopNativeAd();
            loadBannerNativeAd();

            findViewById(R.id.adfree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),"AdFree",System.currentTimeMillis()+"","AdFree_MA_LL1");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent;
                    // Countries in the in-app-only list go to UpgradeProInapp; for example, with
                    // countryCode "IN" and that list containing "IN", the in-app screen opens,
                    // otherwise UpgradePro does.
                    if (purchaseConfig != null && countryCode != null && purchaseConfig.getOnlyInAppCountries().contains(countryCode)) {
                        intent = new Intent(MenuActivity.this, UpgradeProInapp.class);
                        intent.putExtra("activityname", MenuActivity.class.getSimpleName());
                        startActivity(intent);
                    } else {
                        intent = new Intent(MenuActivity.this, UpgradePro.class);
                        intent.putExtra("activityname", MenuActivity.class.getSimpleName());
                        // This check re-reads the preference instead of countryCode, but with the
                        // same key and default it gives the same value unless the preference
                        // changed after onCreate.
                        if (purchaseConfig != null && purchaseConfig.getMonthlyCountries() != null && purchaseConfig.getMonthlyCountries().contains(prefs.getString("countrycode", "NA"))) {
                            intent.putExtra("monthly", true);
                        }
                        startActivity(intent);
                    }
                }
            });
        }else{
            // If either layout id isn't found, the resulting NullPointerException is caught and
            // logged and the layout stays as inflated.
            try {
                findViewById(R.id.adfreelayout).setVisibility(View.GONE);
                findViewById(R.id.sharelayout).setVisibility(View.VISIBLE);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Builds the options menu; the upgrade item is shown with an animation for users with ads and
     * hidden for ad-free users.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.policy, menu);
        MenuItem privacy = menu.findItem(R.id.privacypolicy);
        upgradeItem=menu.findItem(R.id.upgrade);
        if(!prefs.getBoolean("adfree", false)) {
            // The upgrade item uses a custom action view, and clicks on such a view don't reach
            // onOptionsItemSelected, so the listener is attached to the view itself.
            View upgradeclass = (View) upgradeItem.getActionView();
            RelativeLayout updrade = (RelativeLayout) upgradeclass.findViewById(R.id.upgrade);
            // The shake animator runs once, when the menu is created, on the RelativeLayout inside
            // the action view.
            Animator shake = AnimatorInflater.loadAnimator(MenuActivity.this, R.animator.shake);
            shake.setTarget(updrade);
            shake.start();

            upgradeclass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),"VIP",System.currentTimeMillis()+"","VIP_MA_LL1");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent;
                    // Uses the same country routing as the ad-free button in onCreate, so both
                    // entry points open the same upgrade screen.
                    if (purchaseConfig != null && countryCode != null && purchaseConfig.getOnlyInAppCountries().contains(countryCode)) {
                        intent = new Intent(MenuActivity.this, UpgradeProInapp.class);
                        intent.putExtra("activityname", MenuActivity.class.getSimpleName());
                        startActivity(intent);
                    } else {
                        intent = new Intent(MenuActivity.this, UpgradePro.class);
                        intent.putExtra("activityname", MenuActivity.class.getSimpleName());
                        if (purchaseConfig != null && purchaseConfig.getMonthlyCountries() != null && purchaseConfig.getMonthlyCountries().contains(prefs.getString("countrycode", "NA"))) {
                            intent.putExtra("monthly", true);
                        }
                        startActivity(intent);
                    }
                }
            });
        }else {
            upgradeItem.setVisible(false);
        }

        MenuItem managesubs=menu.findItem(R.id.managesubs);

        // Returning false lets the menu carry on with its normal item handling after the policy
        // screen is started.
        privacy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),"Privacy Policy",System.currentTimeMillis()+"","PrivacyPolicy_MA_LL1");
                }catch(Exception e){
                    e.printStackTrace();
                }
                Intent intent=new Intent(MenuActivity.this, PolicyDisplay.class);
                startActivity(intent);
                return false;
            }

        });

        // Opens the store's subscription page; a failure, such as no app handling the link, is
        // caught so the menu tap can't crash the activity.
        managesubs.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    SaveLocationTask task=new SaveLocationTask(MenuActivity.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MenuActivity.class.getSimpleName(),"Cancel Subscription",System.currentTimeMillis()+"","CancelSubscription_MA_LL1");
                }catch(Exception e){
                    e.printStackTrace();
                }
                try {

                    Intent browserIntent=new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                    startActivity(browserIntent);

                }catch(Exception e){
                    e.printStackTrace();
                }

                return false;
            }
        });
        // The listener is attached only when the stored flag is true, but the item is made visible
        // only if the consent manager also reports that privacy options are required now.
        if (prefs != null && prefs.getBoolean("isPrivacyOptionsRequired", false)) {

            MenuItem privacysettings = menu.findItem(R.id.privacysettings);
            if (consentHelper.isPrivacyOptionsRequired()) {
                privacysettings.setVisible(true);
            }
            privacysettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The form's dismiss result, including any error, is ignored; nothing on this
                    // screen changes after the form closes.
                    consentHelper.showPrivacyOptionsForm(MenuActivity.this, new PrivacyForm.DismissListener() {
                        @Override
                        public void onDismissed(PrivacyFormError formError) {
                        }
                    });


                    return false;
                }
            });
        }
        // The superclass result decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy(){
        // Each ad is destroyed only when its load has completed, since its field stays null
        // otherwise.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (bannerNativeAd != null) {
            bannerNativeAd.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause(){

        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        paused=false;
    }


}
