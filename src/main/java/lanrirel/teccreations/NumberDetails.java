/*
 * Shows the result of a phone-number lookup passed in the starting Intent (provider, circle, code,
 * number, result) and keeps a capped history of successful lookups. onCreate counts the visit in
 * preferences, loads the app conditions from RequestD, shows an adaptive banner unless "adfree" is
 * set, and reveals a live-location button when the stored country code is in the config's list and
 * the config allows it. populateDetails fills the text views, choosing country or network labels
 * by the numeric code; saveRecentSearch then appends the lookup to the JSON list under
 * "recentsearch" when "result" is true. Back and Up show an interstitial when one is set instead
 * of closing.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class NumberDetails extends AppCompatActivity {

    /**
     * Read from the "code" extra, defaulting to -1; the codes 1, 10 and 55 show a country name in
     * place of the provider.
     */
    public int countryCode;
    private String number;
    boolean adsDisabled = false;
    Typeface typeface;
    Toolbar toolbar;
    private ActionBar actionBar;
    private View detailsView;
    TextView networkText, nameText, numberText, locationText, locationNameText;
    AppBarLayout appBar;
    com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    AdView adView;
    private NativeAd nativeAd;
    ProgressDialog progressDialog;
    /**
     * Both come from extras; which one is displayed as the name depends on countryCode.
     */
    public String provider, circle;
    private SharedPreferences preferences;
    RequestD requestHelper;
    Gson gson;
    private RecentNumber searchRecord;
    private ArrayList<RecentNumber> recentSearches;
    /**
     * Holds the visit counter after this visit's increment.
     */
    int searchCount;
    LinearLayout bannerContainer = null;
    private Button liveLocationButton;
    private LinearLayout  adLayout, liveLocationLayout;
    RemoteConfig countryConfig = null;
    String userCountryCode = null;



    /**
     * The adaptive banner size takes a width in dp, so the pixel width is divided by the density.
     * Example: 1080 px at density 2.75 gives 392 dp after the int cast.
     */
    private com.google.android.gms.ads.AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPx = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPx / density);


        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_details);
        preferences = PreferenceManager.getDefaultSharedPreferences(NumberDetails.this);
        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        SpannableString s = new SpannableString("Details");

        s.setSpan(new ActionbarCus("", typeface), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT>=35) {
            setupWindowInsets(findViewById(R.id.activity_number_details_root));
        }

         requestHelper = new RequestD(this);
         gson = new Gson();
        try {
            userCountryCode = preferences.getString("countrycode", "NA");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every visit is counted, including visits with no result; on the first visit 1 is stored
        // and read back.
        preferences.edit().putInt("searchCount", preferences.getInt("searchCount",0)+1).commit();
        searchCount = preferences.getInt("searchCount",0);
        countryConfig = requestHelper.getAppConditions();
        // The banner is set up only while the "adfree" flag is unset, which defaults to false. The
        // view with id adview is hidden and the banner container shown; any exception, such as a
        // missing view, is printed and the screen carries on without an ad.
        if (!preferences.getBoolean("adfree", false)) {
            adLayout = findViewById(R.id.adview);
            bannerContainer = findViewById(R.id.banner_container);
            try {
                adLayout.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
                createBannerAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        searchRecord = new RecentNumber();
        detailsView = findViewById(R.id.detailsnew);
        nameText = detailsView.findViewById(R.id.name);
        locationNameText = detailsView.findViewById(R.id.locationName);
        networkText = detailsView.findViewById(R.id.network);
        locationText = detailsView.findViewById(R.id.location);
        numberText = detailsView.findViewById(R.id.number);
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // All conditions must hold. The null checks come first, so contains is never called on a
        // missing config or list.
        if (countryConfig!=null && userCountryCode!=null && countryConfig.getLnCountries()!=null && countryConfig.getLnCountries().contains(userCountryCode) && countryConfig.isLnShow()) {
            liveLocationButton = findViewById(R.id.lnN);
            liveLocationButton.setTypeface(typeface);
            liveLocationLayout = findViewById(R.id.lnNlayout);
            liveLocationLayout.setVisibility(View.VISIBLE);
            liveLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The task runs on the shared thread pool and gets the class name, a
                        // label, the current time in milliseconds and a tag. If it fails to start,
                        // the exception is printed and navigation still proceeds.
                        new SaveLocationTask(NumberDetails.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NumberDetails.class.getSimpleName(), "LiveLocation", "" + System.currentTimeMillis(), "LiveLocation_ND_LL1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counts clicks under "livelCount", then opens YourLocation with "from" set to
                    // ND and "isLoaded" set to false.
                    preferences.edit().putInt("livelCount",preferences.getInt("livelCount",0)+1).commit();
                    Intent in = new Intent(NumberDetails.this, YourLocation.class);
                    in.putExtra("from","ND");
                    in.putExtra("isLoaded", false);
                    startActivity(in);
                }
            });
        }

        // populateDetails and saveRecentSearch read these fields, so they must be set before
        // either is called.
        provider = getIntent().getStringExtra("provider");
        circle = getIntent().getStringExtra("circle");
        countryCode = getIntent().getIntExtra("code", -1);
        number = getIntent().getStringExtra("number");


        populateDetails();

        // The result flag defaults to false, so a missing extra counts as no data: a toast shows
        // and nothing is saved. On success the lookup is saved, and the rating screen opens only
        // once, because "ratedisplay" is cleared before it starts.
        if (!getIntent().getBooleanExtra("result", false)) {
            Toast.makeText(this, "No Data Found", Toast.LENGTH_SHORT).show();
        } else {
            saveRecentSearch();
            try {

                if (preferences.getBoolean("ratedisplay", true)) {
                    preferences.edit().putBoolean("ratedisplay", false).commit();
                    startActivity(new Intent(NumberDetails.this, RateActivity.class));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // When an interstitial is set, showing it returns without calling super, so the
            // activity stays open. If show throws, normal back handling follows.
            if (interstitialAd != null) {
                interstitialAd.show(this);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // After a successful show, break skips finish; the method still returns the
                    // super result.
                    if (interstitialAd != null) {
                        interstitialAd.show(this);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    void setupWindowInsets(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> applyWindowInsets(root, v, insets));
    }

    /**
     * The root's bottom padding takes the combined system-bar and display-cutout inset, so content
     * stays above the navigation bar, and the app bar's top padding equals the status-bar height.
     * Returning CONSUMED keeps child views from applying the insets again. onCreate installs this
     * only on SDK 35 and above.
     */
    private WindowInsetsCompat applyWindowInsets(View root, View v, WindowInsetsCompat insets) {
        Insets systemInset = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        root.setPadding(0, 0, 0, systemInset.bottom);

        Insets statusInset = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        appBar.setPadding(0, statusInset.top, 0, 0);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * The container is cleared so it holds only the new AdView. loadBannerAd then sets the size
     * before loadAd, which the size is needed for.
     */
    void createBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        loadBannerAd();
    }
    private void loadBannerAd() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        com.google.android.gms.ads.AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }
    void saveRecentSearch() {
        // For codes 1, 10 and 55 the record stores the country name as its circle and the circle
        // extra as its operator; other codes store the circle and the provider.
        if (countryCode == 1) {
            searchRecord.setCircle("United States");
            searchRecord.setNumber(number);
            searchRecord.setOperator(circle);
        } else if (countryCode == 10) {
            searchRecord.setCircle("Canada");
            searchRecord.setNumber(number);
            searchRecord.setOperator(circle);
        } else if (countryCode == 55) {
            searchRecord.setCircle("Brazil");
            searchRecord.setNumber(number);
            searchRecord.setOperator(circle);
        } else {
            searchRecord.setCircle(circle);
            searchRecord.setNumber(number);
            searchRecord.setOperator(provider);
        }

        // "NA" marks an empty history; otherwise the stored JSON is parsed, and the TypeToken
        // keeps RecentNumber as the element type.
        if (!preferences.getString("recentsearch", "NA").equalsIgnoreCase("NA")) {
            Type type = new TypeToken<ArrayList<RecentNumber>>() {
            }.getType();
            recentSearches = gson.fromJson(preferences.getString("recentsearch", "NA"), type);
        }

        // The list is null when there is no history or the JSON parses to null; a new list holding
        // only this record is then written.
        if (recentSearches == null) {
            recentSearches = new ArrayList<RecentNumber>();
            recentSearches.add(searchRecord);
            preferences.edit().putString("recentsearch", gson.toJson(recentSearches)).commit();
            return;
        }

        // At 15 or more entries the loop removes only the first, oldest entry and then breaks.
        // Example: 15 entries become 14, and adding the new record makes 15 again. Duplicates are
        // not checked, so a number looked up twice appears twice.
        if (recentSearches.size() >= 15) {
            Iterator<RecentNumber> itr = recentSearches.iterator();
            while (itr.hasNext()) {
                itr.next();
                itr.remove();
                break;
            }
        }
        recentSearches.add(searchRecord);
        preferences.edit().putString("recentsearch", gson.toJson(recentSearches)).commit();

    }

    void populateDetails() {


        // The US, Canada and Brazil codes show "Location:" with the circle as the name and a fixed
        // country; other codes show "Network:" with the provider and use the circle as the
        // location.
        if (countryCode == 1) {
            networkText.setText("Location: ");
            nameText.setText(circle);
            locationNameText.setText("United States");
        } else if (countryCode == 10) {
            networkText.setText("Location: ");
            nameText.setText(circle);
            locationNameText.setText("Canada");
        } else if (countryCode == 55) {
            networkText.setText("Location: ");
            nameText.setText(circle);
            locationNameText.setText("Brazil");
        } else {
            networkText.setText("Network: ");
            nameText.setText(provider);
            locationNameText.setText(circle);
        }

        numberText.setText(number);

        // For the listed codes the label becomes "Country"; other codes keep the text the layout
        // gives it.
        if (countryCode == 1 || countryCode == 10 || countryCode == 27 || countryCode == 234 || countryCode == 880 || countryCode == 92 || countryCode == 63 || countryCode == 94 || countryCode == 233 || countryCode == 254 || countryCode == 255 || countryCode == 62 || countryCode == 49 || countryCode == 31 || countryCode == 256 || countryCode == 260 || countryCode == 44 || countryCode == 39 || countryCode == 353 || countryCode == 964 || countryCode == 216 || countryCode == 66 || countryCode == 84 || countryCode == 971 || countryCode == 974 || countryCode == 385 || countryCode == 34 || countryCode == 55 || countryCode == 57 || countryCode == 212) {
            locationText.setText("Country");

        }


        // The views are made visible whatever the code, including when no data was found.
        locationText.setVisibility(detailsView.VISIBLE);
        locationNameText.setVisibility(detailsView.VISIBLE);
        detailsView.setVisibility(detailsView.VISIBLE);

    }

}
