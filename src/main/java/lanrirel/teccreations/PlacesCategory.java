/*
 * Lists place categories in a RecyclerView and shows ads around the list. onCreate first requests
 * a Facebook native ad for the adview container; on error that listener falls back to a Google
 * native ad in the same container. A Facebook banner goes into a separate banner container.
 * Latitude and longitude arrive as string extras. CategoriesLoader builds the fixed category list
 * on a background thread and attaches a CategoryAdapter on the main thread when it finishes.
 * onDestroy destroys the Google native ad, the banner and the Facebook native ad.
 */
package lanrirel.teccreations;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class PlacesCategory extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Null until populateCategories runs on the loader thread. Its order is the order shown in the
     * list.
     */
    private ArrayList<String> categories;
    private com.facebook.ads.NativeAd facebookNativeAd;
    private LinearLayout adContainer;
    /**
     * Created at most once per activity; inflateAd only adds one while this is still null.
     */
    private AdChoicesView adChoicesView;

    SharedPreferences prefs;
    ActionBar actionBar;
    Typeface typeface;
    private AdView bannerAdView;
    /**
     * Kept as strings because they are read with getStringExtra, not parsed into numbers.
     */
    public String latitude, longitude;
    CategoryAdapter categoryAdapter;
    private LinearLayout nativeAdView;
    ActivityHelper activityHelper;

    /**
     * Flipped by onPause and onResume, so it is true only while the activity is in the background.
     */
    boolean isPaused = false;
    int pendingCount = 0;

    /**
     * Builds a new list of 89 fixed labels, mostly in alphabetical order, replacing any earlier
     * list. It runs inside CategoriesLoader.doInBackground.
     */
    private void populateCategories() {
        categories = new ArrayList<>();

        categories.add("Accounting");
        categories.add("Airport");
        categories.add("Amusement Park");
        categories.add("Aquarium");
        categories.add("Art Gallery");
        categories.add("ATM");
        categories.add("Bakery");
        categories.add("Bank");
        categories.add("Bar");
        categories.add("Beauty Salon");
        categories.add("Bicycle Store");
        categories.add("Book Store");
        categories.add("Bowling Alley");
        categories.add("Bus Station");
        categories.add("Cafe");
        categories.add("Campground");
        categories.add("Car Dealer");
        categories.add("Car Rental");
        categories.add("Car Repair");
        categories.add("Car Wash");
        categories.add("Casino");
        categories.add("Cemetery");
        categories.add("Church");
        categories.add("City Hall");
        categories.add("Clothing Store");
        categories.add("Convenience Store");
        categories.add("Courthouse");
        categories.add("Dentist");
        categories.add("Department Store");
        categories.add("Doctor");
        categories.add("Electrician");
        categories.add("Electronics Store");
        categories.add("Embassy");
        categories.add("Fire Station");
        categories.add("Florist");
        categories.add("Funeral Home");
        categories.add("Furniture Store");
        categories.add("Gas Station");
        categories.add("Gym");
        categories.add("Hair Care");
        categories.add("Hardware Store");
        categories.add("Hindu Temple");
        categories.add("Home Goods Store");
        categories.add("Hospital");
        categories.add("Insurance Agency");
        categories.add("Jewelry Store");
        categories.add("Laundry");
        categories.add("Lawyer");
        categories.add("Library");
        categories.add("Liquor Store");
        categories.add("Local Government Office");
        categories.add("Locksmith");
        categories.add("Lodging");
        categories.add("Meal Delivery");
        categories.add("Meal Takeaway");
        categories.add("Mosque");
        categories.add("Movie Rental");
        categories.add("Movie Theater");
        categories.add("Moving Company");
        categories.add("Museum");
        categories.add("Night Club");
        categories.add("Painter");
        categories.add("Park");
        categories.add("Parking");
        categories.add("Pet Store");
        categories.add("Pharmacy");
        categories.add("Physiotherapist");
        categories.add("Plumber");
        categories.add("Police");
        categories.add("Post Office");
        categories.add("Real estate Agency");
        categories.add("Restaurant");
        categories.add("Roofing Contractor");
        categories.add("RV Park");
        categories.add("School");
        categories.add("Shoe Store");
        categories.add("Shopping Mall");
        categories.add("SPA");
        categories.add("Stadium");
        categories.add("Storage");
        categories.add("Store");
        categories.add("Subway Station");
        categories.add("Supermarket");
        categories.add("Synagogue");
        categories.add("Taxi Stand");
        categories.add("Train Station");
        categories.add("Travel Agency");
        categories.add("Veterinary Care");
        categories.add("Zoo");
    }

    /**
     * Same binding as for a full native ad but with no media view, matching the small layout. A
     * null body or call to action turns INVISIBLE, while a null icon turns GONE.
     */
    private void populateAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        final ImageView nativeAdIcon;
        final TextView nativeAdTitle;
        final TextView nativeAdBody;
        final Button nativeAdCallToAction;

        nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(nativeAdTitle);
        adView.setBodyView(nativeAdBody);
        adView.setCallToActionView(nativeAdCallToAction);
        adView.setIconView(nativeAdIcon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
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
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called after all asset views are registered, so the SDK sees the complete view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one Google unified native ad and, on success, replaces the contents of adContainer
     * with the small native layout. It is called from the Facebook listener's onError, so it runs
     * only after the Facebook request fails.
     */
    private void loadNativeAd(){
        AdLoader adLoader = new AdLoader.Builder(PlacesCategory.this, "YOUR_SMALL_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Held so onDestroy can release it.
                        loadedNativeAd = ad;
                        // Show the ad.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                        populateAd(ad, adView);
                        adContainer.setBackgroundColor(ContextCompat.getColor(PlacesCategory.this, R.color.nativeborder));
                        // Clearing the container removes anything added earlier before the
                        // fallback ad view is added.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();

        adLoader.loadAd(adRequest);
    }

    /**
     * Creates and requests the Facebook native ad. The listener either inflates it into
     * adContainer on success or starts the Google fallback on error.
     */
    private void loadFacebookAd(){

        facebookNativeAd = new com.facebook.ads.NativeAd(PlacesCategory.this, "YOUR_NATIVE_PLACEMENT_ID");

        facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to the other native ad network.
                loadNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for an ad that is no longer the current one
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd(facebookNativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        // Request an ad
        facebookNativeAd.loadAd();
    }

    /**
     * Unbinds any views earlier registered with the current ad, then appends a freshly inflated
     * small layout to adContainer without removing existing children. It fills the text from the
     * ad and registers the new view so the SDK tracks impressions and clicks.
     */
    private void inflateAd(com.facebook.ads.NativeAd nativeAd) {

        if(facebookNativeAd!=null) {
            facebookNativeAd.unregisterView();
        }

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // With attachToRoot false, inflate returns the inflated LinearLayout itself, which is then
        // added explicitly. With true it would return the container instead.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
        adContainer.addView(nativeAdView);

        // The AdChoices badge goes into this RelativeLayout placeholder in the inflated layout.
        RelativeLayout adChoicesLayout = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, facebookNativeAd, true);
            adChoicesLayout.addView(adChoicesView);
        }

        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

        // Setting the Text
        nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
        nativeAdBody.setText(facebookNativeAd.getAdBodyText());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is registered as clickable; taps on the title or body do
        // nothing.
        clickableViews.add(nativeAdCallToAction);

        // Register the ad view with the call-to-action button as clickable.
        facebookNativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdIcon,
                clickableViews);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private UnifiedNativeAd loadedNativeAd;

    @Override
    protected void onDestroy() {
        // Each ad object is destroyed only if it was created, so an early failure or a finish
        // before loading is handled.
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if(facebookNativeAd!=null){
            facebookNativeAd.destroy();
            // Nulling the field makes any later onAdLoaded callback fail the identity check.
            facebookNativeAd = null;
        }
        super.onDestroy();
    }

    /**
     * The local adContainer hides the field: the banner goes into banner_container, not the native
     * ad container. The 50dp Facebook banner is added to the layout before it is loaded.
     */
    void loadBannerAd(){
        bannerAdView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID",
                AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container

        LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAdView);

        // Request an ad
        bannerAdView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_category);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        actionBar = getSupportActionBar();

        actionBar.hide();

        activityHelper = new ActivityHelper(PlacesCategory.this);

        // Must be set before loadFacebookAd, because both inflateAd and the Google fallback add
        // views to it.
        adContainer = (LinearLayout) findViewById(R.id.adview);

        loadFacebookAd();
        // Get a reference to the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // This avoids constantly checking for changes and resizing the
        // layout as a result.
        recyclerView.setHasFixedSize(true);

        // Add the LayoutManager
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        loadBannerAd();
        // Add Dividers between the RecyclerView items.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");

        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        new CategoriesLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class CategoriesLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes the categories field off the main thread. onPostExecute reads it on the main
            // thread only after this returns.
            populateCategories();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // Add the Adapter to handle data display
            if (categories != null && categories.size() > 0) {
                categoryAdapter = new CategoryAdapter(categories, PlacesCategory.this);
                recyclerView.setAdapter(categoryAdapter);
            }
        }
    }
}
