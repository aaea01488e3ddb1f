/*
 * Lists nearby places of one category around a point and shows a small native ad above the list.
 * onCreate reads the "latitude" and "longitude" extras and starts CategoryPlacesTask. That task
 * asks ActivityHelper.getNearbyPlaces for places using those extras plus "placescatkey". It then
 * hands a non-empty result to a PlacesAdapter on the RecyclerView. A ProgressDialog blocks the
 * screen from onPreExecute until onPostExecute. The ad path tries a Facebook native ad first, and
 * its onError falls back to an AdMob unified native ad. Both ad objects are destroyed in
 * onDestroy.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class  PlacesCategoryList extends AppCompatActivity {
    SharedPreferences prefs;
    ActionBar actionBar;
    Typeface typeface;
    ProgressDialog progressDialog;
    /**
     * Copied from the launching intent's extras in onCreate; the background task reads the same
     * extras again from the intent instead of from these fields.
     */
    public String latitude;
    public String longitude;

    PlacesAdapter adapter;

    /**
     * Built in onCreate; CategoryPlacesTask creates its own ActivityHelper rather than using this
     * one.
     */
    ActivityHelper placesApi;

    private RecyclerView recyclerView;

    // Layout manager that lays out each card in the RecyclerView:
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout adContainer;
    private LinearLayout nativeAdLayout;
    /**
     * Current Facebook native ad. onDestroy sets it to null so that a load callback arriving
     * afterwards fails the identity check in onAdLoaded and does nothing.
     */
    private com.facebook.ads.NativeAd nativeAd;
    /**
     * Created at most once per activity, so a later Facebook load reuses it and adds no second
     * AdChoices view to the new layout.
     */
    private AdChoicesView adChoicesView;
    /**
     * True between onPause and onResume.
     */
    boolean paused = false;
    boolean showAds = true;

    /**
     * Registers the four asset views of the AdMob unified layout with adView and then fills them
     * from the loaded ad.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, com.google.android.gms.ads.formats.UnifiedNativeAdView adView) {
        // Locate the previously assigned views in the layout
        // and populate them with the ad data.
        ImageView icon=adView.findViewById(R.id.native_ad_icon);
        TextView title=adView.findViewById(R.id.native_ad_title);
        TextView body=adView.findViewById(R.id.native_ad_body);
        Button cta=adView.findViewById(R.id.native_ad_call_to_action);
        adView.setHeadlineView(title);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setIconView(icon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made INVISIBLE, so it keeps its space; a missing
        // icon is made GONE, so it collapses.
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

        // Called after all asset views are assigned, so the ad is bound to a fully populated view.
        adView.setNativeAd(nativeAd);
    }
    /**
     * Fallback loader, run only from the Facebook listener's onError; a loaded ad replaces
     * whatever the ad container holds.
     */
    private void loadAdmobNativeAd()
    {
        AdLoader adLoader = new AdLoader.Builder(PlacesCategoryList.this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // Kept in a field so onDestroy can release it.
                        loadedNativeAd = nativeAd;
                        UnifiedNativeAdView adView = null;
                        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                        //  Populate the ad views with the ad assets.
                        populateNativeAdView(nativeAd, adView);
                        adContainer.setBackgroundColor(ContextCompat.getColor(PlacesCategoryList.this, R.color.nativeborder));
                        // Clears any earlier ad view so the container shows exactly one ad.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());


    }

    private void loadFacebookNativeAd() {

        nativeAd = new com.facebook.ads.NativeAd(this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for an ad that is no longer current, including after onDestroy
                // has nulled the field.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                if (nativeAd != null) {
                    // Drops any earlier view registration before this ad is bound to a newly
                    // inflated layout.
                    nativeAd.unregisterView();
                }

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(PlacesCategoryList.this);
                // Inflate the Ad view.
                nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                // Inflated with attachToRoot false so the container's layout params apply, then
                // added explicitly.
                adContainer.addView(nativeAdLayout);

                // Add the AdChoicesView
                RelativeLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.adChoices);
                if(adChoicesView==null)
                {
                    adChoicesView = new AdChoicesView(PlacesCategoryList.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }


                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon =  nativeAdLayout.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);

                Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
                // Set the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                // Only the call-to-action button is registered as clickable; the title and body do
                // not respond to taps.
                clickableViews.add(nativeAdCallToAction);
                // Register the CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdIcon, clickableViews);


            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Any Facebook load error switches to the AdMob native ad, which then fills the
                // same container.
                loadAdmobNativeAd();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up button simply closes this screen; the item is still passed to the
        // superclass afterwards.
        if(id==android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is what PlacesDetails sets once its interstitial flow has run. Paired with
        // request code 1, it turns showAds off for the rest of this activity's life.
        if(requestCode==1 && resultCode==1)
        {
            showAds=false;
        }
    }

    /**
     * Set only when the AdMob fallback has loaded an ad; otherwise null.
     */
    private UnifiedNativeAd loadedNativeAd;

    @Override
    protected void onDestroy() {
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd=null;
        }
        // progressDialog is created in onCreate before the task starts, so it is non-null here.
        progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_category_list);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        actionBar = getSupportActionBar();
        actionBar.hide();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        placesApi = new ActivityHelper(PlacesCategoryList.this);

        adContainer = (LinearLayout) findViewById(R.id.adview);
        // Starts the ad request before the list is built; the ad fills adContainer whenever its
        // callback arrives.
        loadFacebookNativeAd();


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        progressDialog.setCancelable(false);

        recyclerView = findViewById(R.id.my_recycler_view);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);


        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(PlacesCategoryList.this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // Draws a vertical divider between list rows.
        recyclerView.addItemDecoration(itemDecoration);

        latitude=getIntent().getStringExtra("latitude");
        longitude=getIntent().getStringExtra("longitude");

        // Runs on the thread pool rather than the default serial executor, so it does not queue
        // behind other AsyncTasks.
        new CategoryPlacesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the place list off the main thread, then fills the RecyclerView on the main thread.
     */
    private class CategoryPlacesTask extends AsyncTask<Void,Void , ArrayList<Place>> {

        @Override
        protected ArrayList<Place> doInBackground(Void... params) {
            ActivityHelper placesAPI = new ActivityHelper(PlacesCategoryList.this);
            // Reads latitude, longitude and the category key straight from the intent; the result
            // may be null or empty.
            ArrayList<Place> places = placesAPI.getNearbyPlaces(getIntent().getStringExtra("latitude"), getIntent().getStringExtra("longitude"), getIntent().getStringExtra("placescatkey"),"YOUR_GOOGLE_PLACES_API_KEY");
            return places;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Exceptions from showing the dialog are printed and ignored, so the fetch still runs.
            try {
                progressDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Place> places) {
            super.onPostExecute(places);
            try {
                progressDialog.dismiss();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A null or empty result sets no adapter, which leaves the list blank.
            if((places!=null) && (places.size()>0))
            {
                adapter=new PlacesAdapter(places, PlacesCategoryList.this);
                recyclerView.setAdapter(adapter);
            }

        }
    }
}
