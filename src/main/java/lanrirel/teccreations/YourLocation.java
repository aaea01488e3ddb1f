/*
 * Shows the device's current coordinates and, once unlocked, a reverse-geocoded street address
 * that the user can save into a JSON list kept in shared preferences or share as plain text. A fix
 * comes either from a map point passed in as "latitude"/"longitude" extras or from the fused
 * location provider, after a permission request and a location-settings check. Without the
 * "adfree" flag, the address, save and share actions are locked and lead to an upgrade screen or
 * to a Play Billing one-time purchase. A successful purchase sets the unlock flags in preferences,
 * sends a purchase record and restarts the app from SplashScreen. The shared state is mostly these
 * preference flags and the fields that the location callback, billing callbacks and background
 * tasks write.
 */
package lanrirel.teccreations;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own billing listener: the client built in connectBillingClient reports
 * purchases to onPurchasesUpdated, and acknowledgements made in handlePurchase come back to
 * onAcknowledgePurchaseResponse.
 */
public class YourLocation extends AppCompatActivity implements com.android.billingclient.api.PurchasesUpdatedListener,
        com.android.billingclient.api.AcknowledgePurchaseResponseListener {
    /**
     * Loaded from the "searchCount" and "livelCount" preferences; isDiscountEligible compares
     * either one against the configured minimum count.
     */
    int searchCount, liveCount;
    RequestD requestD;
    Toolbar toolbar;
    AppBarLayout appBar;
    Typeface typeface;
    private ActionBar actionBar;
    SharedPreferences prefs;
    LinearLayout bannerContainer;
    /**
     * Set to true here and never changed anywhere in this class.
     */
    boolean firstRun = true;
    int pendingCount = 0;
    String countryCode = null;
    com.google.gson.Gson gson;
    TextView latitudeView, longitudeView, addressView, cityView, countryView;
    /**
     * Filled only by GeocodeAddressTask.onPostExecute; shareLocation sends address as the share
     * text and saveLocation needs it non-empty.
     */
    public String latitude, longitude, country, postalCode, city, address;
    ProgressDialog progressDialog;
    /**
     * The geocoded result built in GeocodeAddressTask; it stays null until an address lookup
     * returns at least one match, which blocks save and share.
     */
    RechargeDetails currentLocation = null;
    /**
     * Reloaded from the "savedlocations" JSON each time a save result comes back, so the stored
     * string stays the source of truth rather than this field.
     */
    ArrayList<RechargeDetails> savedLocations = null;
    RemoteConfig appConfig = null;
    private LinearLayout addressLayout, noteLayout, addressGetLayout, adParentLayout;

    /**
     * Not read or written anywhere in this class.
     */
    boolean initialized = false;
    private LinearLayout adLayout;
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * All three billing fields are written only by the product-details callback, and
     * startPurchaseFlow reads them as its preconditions.
     */
    private List<ProductDetails> productDetailsList;
    private BillingResult lastBillingResult;
    private ProductDetails productDetails;

    /**
     * Request code for the location-settings resolution dialog; onActivityResult matches on it.
     * Permission requests use code 1 and the save screen uses code 2.
     */
    final int resolutionRequestCode = 4;
    final int saveRequestCode = 2;
    private com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    private com.google.android.gms.location.LocationCallback locationCallback;
    LocationRequest locationRequest; //to request location update
    private Location lastLocation; //to store current location

    private LatLng latLng;
    /**
     * Counts permission prompts so that requestLocationPermissions asks at most twice per activity
     * instance.
     */
    int permissionRequestCount;
    /**
     * Keeps start and stop of fused updates paired. It is set when updates begin, cleared in
     * stopLocationUpdates, and checked before starting so updates are never requested twice.
     */
    boolean locationUpdatesRunning = false;
    private NativeAd nativeAd;
    /**
     * Used both as the Play product id and as the preference key that onPurchasesUpdated checks;
     * handlePurchase writes the same "unlock_premium" key.
     */
    private String premiumProductId = "unlock_premium";
    /**
     * Value of the "from" extra. It is appended to every event label passed to SaveLocationTask
     * and to the source tag sent with purchase data.
     */
    private String sourceName = "";
    /**
     * Filled by isDiscountEligible or showDiscountDialog from the remote discount offer, then
     * forwarded to InAppDiscountActivity as "productid_offer".
     */
    private String offerProductId = null;

    // Product and purchase details
    String priceAmount = null, currencyCode = null, productTitle = null,
            productDescription = null, orderId = "NA", purchaseToken = "NA";
    /**
     * Fixed at 341 in handlePurchase; startPurchaseFlow logs the attempt with the same "341"
     * string, so both reports carry the same code.
     */
    int productCode;
    long purchaseTime;
    int purchaseState;

    /**
     * Sets up the layout and action bar, chooses the locked or unlocked click behaviour for the
     * address button, wires save and share, then starts locating. Order matters: prefs must be
     * read first because the "adfree" flag picks the layout, and fusedLocationClient must exist
     * before any location result arrives because the callback calls stopLocationUpdates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The two layouts have different root ids, so the same flag is checked again below to find
        // the view that receives window insets.
        if (prefs.getBoolean("adfree", false)) {
            setContentView(R.layout.yourlocation_adfree);
        }
        else {
            setContentView(R.layout.yourlocation);
        }

        // edge to edge
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Font
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        actionBar = getSupportActionBar();
        gson = new com.google.gson.Gson();
        try {
            // "NA" is the default when no country was stored; it matches no list entry, so the
            // in-app billing branches are skipped.
            countryCode = prefs.getString("countrycode", "NA");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Without the extra, sourceName stays "", so event labels become, for example,
        // "GetAddress" and "GetAddress_YL_LL1".
        if (getIntent().hasExtra("from")) {
            sourceName = getIntent().getStringExtra("from");
        }
        SpannableString title = new SpannableString("Location Details");
        title.setSpan(new ActionbarCus("", typeface), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        try {
            searchCount = prefs.getInt("searchCount", 0);
            liveCount = prefs.getInt("livelCount", 0);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Insets are applied by hand only from API level 35, where the window is laid out edge to
        // edge.
        if (Build.VERSION.SDK_INT >= 35) {
            if (prefs.getBoolean("adfree", false)) {
                View layoutRoot = findViewById(R.id.yourlocation_adfree_root);
                setupWindowInsets(layoutRoot);
            }
            else {
                View layoutRoot = findViewById(R.id.yourlocation_root);
                setupWindowInsets(layoutRoot);
            }
        }
        requestD = new RequestD(this);
        // appConfig can be null, and every later use checks it before reading country lists.
        appConfig = requestD.getAppConditions();
        addressLayout = findViewById(R.id.mainaddress);
        noteLayout = findViewById(R.id.mainnote);
        addressGetLayout = findViewById(R.id.addressget);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        if (!prefs.getBoolean("adfree", false)) {

            // Countries on the remote "only in-app" list pay through Play Billing on this screen;
            // all other countries are sent to UpgradePro when they tap the address button.
            if (appConfig != null && countryCode != null && appConfig.getOnlyInAppCountries().contains(countryCode)) {
                // Setup listener for purchases initiated from the app
                if (!isDiscountEligible()) {
                    // The price label is shown first with its layout text; queryLifetimeProduct
                    // replaces the text once product details arrive.
                    oneTimeAmountView = (TextView) findViewById(R.id.onetimeamount);
                    oneTimeAmountView.setVisibility(View.VISIBLE);
                    try {
                        // The billing client is created only for users who are not
                        // discount-eligible. Eligible users get the offer screen instead, so
                        // billingClient can stay null and startPurchaseFlow then returns early.
                        connectBillingClient();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    showDiscountDialog();
                }
            }
            // Locked variant: records a "GetAddressLock" event and leads to a purchase or upgrade.
            // No geocoding happens on this path.
            addressGetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // latLng is set only by the location callback, so a tap before the first fix
                    // just shows a toast.
                    if (latLng == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(YourLocation.this, "Unavailable at this moment.", Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }

                    try {
                        new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "GetAddressLock" + sourceName,
                                "" + System.currentTimeMillis(), "GetAddressLock" + sourceName + "_YL_LL1");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The same country check as in onCreate is made again on each tap, so the
                    // purchase route follows the config loaded in onCreate.
                    if (appConfig != null && countryCode != null && appConfig.getOnlyInAppCountries().contains(countryCode)) {
                        if (!isDiscountEligible()) {
                            startPurchaseFlow();
                        }
                        else {
                            // Discount-eligible users go to the offer screen with the product id
                            // that isDiscountEligible stored in offerProductId.
                            Intent intentC = new Intent(YourLocation.this, InAppDiscountActivity.class);
                            intentC.putExtra("productid_offer", offerProductId);
                            intentC.putExtra("from", YourLocation.class.getSimpleName());
                            startActivity(intentC);
                        }

                    }
                    else {
                        Intent intent = new Intent(YourLocation.this, UpgradePro.class);
                        intent.putExtra("activityname", YourLocation.class.getSimpleName());
                        // The "monthly" extra is added only when the stored country code is on the
                        // remote monthly list.
                        if (appConfig != null && appConfig.getMonthlyCountries() != null
                                && appConfig.getMonthlyCountries().contains(prefs.getString("countrycode", "NA"))) {
                            intent.putExtra("monthly", true);
                        }
                        startActivity(intent);
                    }
                }
            });
            adLayout = findViewById(R.id.adview);
            adParentLayout = findViewById(R.id.adviewparent);
            bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
            // Ads are loaded only in the locked layout, because only that layout holds the ad
            // containers looked up just above.
            loadNativeAd();
        }
        else
        {
            // Unlocked variant: records a "GetAddress" event, then reverse-geocodes the current
            // latLng in the background.
            addressGetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (latLng == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(YourLocation.this, "Location details unavailable at this moment.", Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }

                    try {
                        new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "GetAddress" + sourceName,
                                "" + System.currentTimeMillis(), "GetAddress" + sourceName + "_YL_LL1");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    new GeocodeAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });
        }

        latitudeView = (TextView) findViewById(R.id.txtView2);
        longitudeView = (TextView) findViewById(R.id.longitude2);
        addressView = (TextView) findViewById(R.id.address2);
        cityView = (TextView) findViewById(R.id.city2);
        countryView = (TextView) findViewById(R.id.country2);
        View shareview = findViewById(R.id.save);
        ImageView shareimg = shareview.findViewById(R.id.img);
        TextView sharetv = shareview.findViewById(R.id.txt);
        sharetv.setText("Save");
        shareimg.setImageResource(R.drawable.ic_save);
        // The view with id "save" is labelled Save and calls saveLocation; the view with id
        // "share" is labelled Share. Both also appear as menu ids handled in
        // onOptionsItemSelected.
        shareview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocation();
            }
        });
        View homeview = findViewById(R.id.share);
        ImageView homeimg = homeview.findViewById(R.id.img);
        TextView hometv = homeview.findViewById(R.id.txt);
        hometv.setText("Share");
        homeimg.setImageResource(R.drawable.ic_share);
        homeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLocation();
            }
        });
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(YourLocation.this);
        // A point picked on a map comes as "latitude"/"longitude" extras and stands for the fix.
        String pickedLatitude = getIntent().getStringExtra("latitude");
        // A map point with a latitude other than "NA" skips permissions and the provider entirely.
        if (pickedLatitude != null && !pickedLatitude.equals("NA")) {
            // A Location built with the "map" provider name and fed straight into the callback, so
            // a picked point fills the views, preferences and latLng exactly like a live fix.
            Location picked = new Location("map");
            picked.setLatitude(Double.parseDouble(pickedLatitude));
            picked.setLongitude(Double.parseDouble(getIntent().getStringExtra("longitude")));
            // The callback has to be created first because the map branch calls it directly
            // instead of registering it with the provider.
            createLocationCallback();
            locationCallback.onLocationResult(LocationResult.create(java.util.Collections.singletonList(picked)));
        } else {
            startLocationFlow();
        }
    }

    /**
     * Runs in three steps: permission, then callback and request, then a settings check. Without
     * either location permission it asks once and returns; onRequestPermissionsResult calls it
     * again after a grant.
     */
    private void startLocationFlow() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) { //you need to request permission
            // Request code 1 is the one onRequestPermissionsResult matches; both permissions are
            // asked for together.
            requestLocationPermissions(1, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        createLocationCallback();
        createLocationRequest();
        checkLocationSettings();
    }

    /**
     * Pads the root at the bottom for system bars and display cutouts combined, and pads the app
     * bar at the top for the status bar, so content clears the system UI.
     */
    void setupWindowInsets(View rootView) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // Apply the insets as padding to the view.

            rootView.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);

            androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBar.setPadding(0, insets.top, 0, 0);
            // Returning CONSUMED stops the insets from reaching child views, so they are not
            // padded a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Builds the single callback used for both live updates and map-picked points. It handles the
     * first new fix and then stops updates, so normally one location is processed.
     */
    private void createLocationCallback() { //defines the callback class
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A result with the same latitude and longitude as the last one handled is
                // ignored, so repeated identical fixes neither rewrite preferences nor reopen the
                // rating screen.
                if (lastLocation != null && locationResult != null &&
                        lastLocation.getLatitude() == locationResult.getLastLocation().getLatitude() &&
                        lastLocation.getLongitude() == locationResult.getLastLocation().getLongitude()) {
                    return;
                }

                lastLocation = locationResult.getLastLocation(); //gets current location of a user
                // Updates stop after the first new fix; the fix is not refined later.
                stopLocationUpdates(); //stops location updates after reading a 'better' location
                if (lastLocation != null) {

                    double latitude = 0, longitude = 0;
                    try {
                        latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                        // Coordinates are stored as decimal strings, and "loc" is set to true,
                        // marking that a fix has been recorded.
                        prefs.edit().putString("latitude", Double.toString(latLng.latitude)).commit();
                        prefs.edit().putString("longitude", Double.toString(latLng.longitude)).commit();
                        prefs.edit().putBoolean("loc", true).commit();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        latitudeView.setText("" + latitude);
                        longitudeView.setText("" + longitude);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        progressDialog.dismiss();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // "ratedisplay" defaults to true and is cleared before RateActivity opens,
                        // so the rating screen appears once after the first fix.
                        if (prefs.getBoolean("ratedisplay", true)) {
                            prefs.edit().putBoolean("ratedisplay", false).commit();
                            Intent rateIntent = new Intent(YourLocation.this, RateActivity.class);
                            startActivity(rateIntent);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        progressDialog.dismiss();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(YourLocation.this, "Location details unavailable", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Opens the discount screen when the offer applies and the "displaydialog" preference, default
     * true, allows it. It is called only after isDiscountEligible returned true, so the country
     * lookup has already succeeded once.
     */
    private void showDiscountDialog() {
        // Offer Dialog
        if (appConfig.getInAppDiscount() != null && countryCode != null &&
                appConfig.getInAppDiscount().isEnabled() &&
                appConfig.getInAppDiscount().getCountryEnabled().get(appConfig.getOnlyInAppCountries().indexOf(countryCode))) {

            if (appConfig.getInAppDiscount().getOffer() != null && appConfig.getInAppDiscount().getOffer().getProductId() != null &&
                    (searchCount >= appConfig.getInAppDiscount().getMinCount() ||
                            liveCount >= appConfig.getInAppDiscount().getMinCount())) {
                offerProductId = appConfig.getInAppDiscount().getOffer().getProductId();
                // Only the launch of the screen depends on "displaydialog"; offerProductId is set
                // either way, so later taps still route to the offer.
                if (prefs.getBoolean("displaydialog", true)) {

                    Intent intentC = new Intent(this, InAppDiscountActivity.class);
                    intentC.putExtra("productid_offer", offerProductId);
                    intentC.putExtra("from", YourLocation.class.getSimpleName());
                    startActivity(intentC);
                }
            }
        }
    }

    /**
     * Returns true when the remote discount is enabled for this country, has an offer product id,
     * and either usage count has reached the minimum. As a side effect it stores offerProductId.
     */
    private boolean isDiscountEligible() {
        // Offer Dialog
        try {
            // getCountryEnabled is indexed by the country's position in the only-in-app list. For
            // example, country "IN" at index 2 reads entry 2. A failed lookup throws, and the
            // catch below turns that into false.
            if (appConfig.getInAppDiscount() != null && countryCode != null &&
                    appConfig.getInAppDiscount().isEnabled() &&
                    appConfig.getInAppDiscount().getCountryEnabled().get(appConfig.getOnlyInAppCountries().indexOf(countryCode))) {

                if (appConfig.getInAppDiscount().getOffer() != null && appConfig.getInAppDiscount().getOffer().getProductId() != null &&
                        (searchCount >= appConfig.getInAppDiscount().getMinCount() ||
                                liveCount >= appConfig.getInAppDiscount().getMinCount())) {
                    offerProductId = appConfig.getInAppDiscount().getOffer().getProductId();

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks Play Billing for details of the one in-app product "unlock_premium" and displays its
     * formatted price. It is called only after a successful connection.
     */
    private void queryLifetimeProduct() {
        // Create query parameters
        com.google.common.collect.ImmutableList<QueryProductDetailsParams.Product> productList =
                com.google.common.collect.ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(premiumProductId)
                                .setProductType("inapp")
                                .build()
                );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // Query product details
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, com.android.billingclient.api.QueryProductDetailsResult productDetailsResult) {
                // The result is stored before the empty check. With an empty list,
                // startPurchaseFlow still sees the response code but finds productDetails null and
                // returns.
                lastBillingResult = billingResult;
                // Safely handle a null or empty result
                List<com.android.billingclient.api.ProductDetails> pdList =
                        (productDetailsResult != null) ? productDetailsResult.getProductDetailsList() : null;

                if (pdList == null || pdList.isEmpty()) {
                    return;
                }
                productDetailsList = pdList;
                // Only the first entry is used, since the query named a single product.
                productDetails = productDetailsList.get(0);
                // The formatted price already contains the currency symbol. The label is set on
                // the main thread because it is a view update made from a billing callback.
                String priceText = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                // Show the lifetime price
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        oneTimeAmountView.setText(priceText + " / Lifetime (PRO)");
                    }
                });
            }
        });
    }

    private TextView oneTimeAmountView;


    /**
     * Creates the billing client with pending one-time purchases and automatic service
     * reconnection, sets this activity as purchase listener, then connects.
     */
    private void connectBillingClient() {
        // Initialize BillingClient
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())

                .enableAutoServiceReconnection()
                .setListener(this)
                .build();

        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is the billing OK response. Any other setup result leaves the product
                // unqueried, so the price label keeps its layout text and purchases cannot start.
                if (billingResult.getResponseCode() == 0) {
                    queryLifetimeProduct();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Releases what onCreate and the flows acquired: location updates if running, the progress
     * dialog, the native ad, and the billing connection.
     */
    @Override
    protected void onDestroy() {
        if (locationUpdatesRunning) {
            stopLocationUpdates();
        }
        // Dismissing here stops the dialog from outliving the activity window when a task or
        // location request is still pending.
        progressDialog.dismiss();
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Destroy the purchases client if it exists
            if (billingClient != null) {
                billingClient.endConnection();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * A 10000 ms preferred interval, 5000 ms fastest interval and balanced power accuracy. The
     * first new fix ends updates anyway.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Checks that device settings can satisfy locationRequest. On success it starts updates; on a
     * resolvable failure it shows the system dialog, whose outcome arrives in onActivityResult
     * with resolutionRequestCode.
     */
    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow makes the resolution dialog appear even when the user dismissed it before.
        builder.setAlwaysShow(true);
        com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> result =
                com.google.android.gms.location.LocationServices.getSettingsClient(YourLocation.this).checkLocationSettings(builder.build());
        result.addOnSuccessListener(YourLocation.this, new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.location.LocationSettingsResponse>() {
            @Override
            public void onSuccess(com.google.android.gms.location.LocationSettingsResponse locationSettingsResponse) {
                // The flag check keeps a start here from overlapping one already begun from
                // onActivityResult.
                if (!locationUpdatesRunning) {
                    locationUpdatesRunning = true;
                    startLocationUpdates();
                }
            }
        });

        result.addOnFailureListener(YourLocation.this, new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof com.google.android.gms.common.api.ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    int statusCode = ((com.google.android.gms.common.api.ApiException) e).getStatusCode();
                    // Failures that are not resolvable, and other status codes, are ignored,
                    // leaving the screen without a fix or a message.
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                com.google.android.gms.common.api.ResolvableApiException rae = (com.google.android.gms.common.api.ResolvableApiException) e;
                                rae.startResolutionForResult(YourLocation.this, resolutionRequestCode);
                            }
                            catch (IntentSender.SendIntentException sie) {
                                sie.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            locationUpdatesRunning = false;
                            break;
                    }
                }
            }
        });
    }


    /**
     * Requests one native ad. When it loads, the ad parent is made visible and the small unified
     * layout is bound and placed into adLayout; on failure the containers keep their layout state.
     */
    private void loadNativeAd() {
        new com.google.android.gms.ads.AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The loaded ad is kept in a field so onDestroy can destroy it.
                        adParentLayout.setVisibility(View.VISIBLE);
                        // Show the ad.
                        YourLocation.this.nativeAd = nativeAd;
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.nativesmallxmlbtad_unified, null);
                        bindNativeAd(nativeAd, adView);
                        adLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(YourLocation.this, R.color.nativeborder));
                        // Old children are removed first so a repeated load shows one ad, not a
                        // stack.
                        adLayout.removeAllViews();
                        adLayout.addView(adView);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .build()
                .loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Links the template's views to the ad's assets. The view roles must be registered before
     * setNativeAd so the ad view knows which views to track.
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // Set up the ad assets
        ImageView icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        android.widget.TextView headline = (android.widget.TextView) adView.findViewById(R.id.native_ad_title);
        android.widget.TextView body = (android.widget.TextView) adView.findViewById(R.id.native_ad_body);
        Button cta = (Button) adView.findViewById(R.id.native_ad_call_to_action);


        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setIconView(icon);

        ((android.widget.TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Body and call to action become INVISIBLE and keep their space, while a missing icon
        // becomes GONE and collapses, so the text shifts into its place.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((android.widget.TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        }
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view has been filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Handles purchase results from the billing flow. 0 hands each purchase to handlePurchase, 1
     * is a cancel, and 7 means the product is already owned, which unlocks without a new purchase
     * record.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == 1) {
            // Purchase flow canceled by the user; nothing to do.
        }
        else if (billingResult.getResponseCode() == 7) {
            // Treat an already-owned item the same way you handle a successful purchase.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Already unlocked means nothing to do, which prevents a restart loop when the
                    // owned response repeats.
                    if (prefs.getBoolean(premiumProductId, false)) {
                        return;
                    }
                    // These four flags are the full unlock; other screens read them, and this
                    // screen reads "adfree" to choose its layout.
                    prefs.edit().putBoolean("unlock_premium", true).commit();
                    prefs.edit().putBoolean("adfree", true).commit();
                    prefs.edit().putBoolean("get_address", true).commit();
                    prefs.edit().putBoolean("upgrade_pro", true).commit();
                    // The Handler is made on the main thread inside runOnUiThread. The 100 ms
                    // delay lets the commits finish before SplashScreen restarts the app with a
                    // cleared task.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Intent intent = new Intent(YourLocation.this, SplashScreen.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 100);
                }
            });

        }
    }

    /**
     * Unlocks on a completed purchase of the premium product, sends a record of it, and
     * acknowledges it if needed. Purchases with an empty product list or another product id are
     * ignored.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase != null && purchase.getProducts() != null &&
                    purchase.getProducts().size() == 0) {

                return;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first product id is compared, case-insensitively, with premiumProductId.
        if (purchase.getProducts() != null && purchase.getProducts().get(0) != null &&
                purchase.getProducts().get(0).equalsIgnoreCase(premiumProductId)) {
            // State 1 is a completed purchase; pending purchases fall through with no unlock and
            // no acknowledgement.
            if (purchase.getPurchaseState() == 1) {
// Purchase is complete — unlock your content.
                prefs.edit().putBoolean("unlock_premium", true).commit();
                prefs.edit().putBoolean("adfree", true).commit();
                prefs.edit().putBoolean("get_address", true).commit();
                prefs.edit().putBoolean("upgrade_pro", true).commit();
                try {
                    // These values are kept in fields so PurchaseRecordTask, started below on the
                    // main thread, receives them as strings.
                    orderId = purchase.getOrderId();
                    purchaseToken = purchase.getPurchaseToken();
                    productCode = 341;
                    purchaseTime = purchase.getPurchaseTime();
                    purchaseState = purchase.getPurchaseState();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The record is sent only when startPurchaseFlow filled the currency
                            // and title in this activity. A purchase that arrives without it still
                            // unlocks but sends no record and skips the restart in
                            // PurchaseRecordTask.
                            if (orderId != null && currencyCode != null && productTitle != null) {
                                new PurchaseRecordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, priceAmount,
                                        currencyCode, productTitle,
                                        orderId, purchaseToken, productCode + "", purchaseTime + "", purchaseState + "",
                                        productDescription);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The acknowledgement runs in parallel with the record task; its result goes to
                // onAcknowledgePurchaseResponse.
                if (!purchase.isAcknowledged()) {
                    com.android.billingclient.api.AcknowledgePurchaseParams ackParams = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(ackParams, this);
                }

            }
        }
    }

    /**
     * Acknowledgement results are not acted on; the unlock already happened in handlePurchase.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }

    /**
     * Looks up the permission's slot in the parallel arrays. For example, permissions {FINE,
     * COARSE} with results {DENIED, GRANTED} gives false for FINE and true for COARSE. A
     * permission that was not requested gives false.
     */
    public boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        int i = Arrays.asList(permissions).indexOf(permission);
        if (i < 0) {

            return false;
        }
        else {

            return grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Asks for the first two given permissions, so callers must pass at least two. After two calls
     * nothing happens, which ends repeat prompts after the user denies.
     */
    public void requestLocationPermissions(final int requestCode, final String... permission) {
        if (permissionRequestCount < 2) { //Allow maximum two times for Permission denial

            permissionRequestCount += 1;
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{
                    permission[0], permission[1]
            }, requestCode);
        }
    }

    /**
     * Launches the Play purchase screen for the premium product and logs the attempt first. It
     * returns silently until billing is connected with OK and product details have loaded, so an
     * early tap does nothing.
     */
    void startPurchaseFlow() {
        try {
            if (billingClient == null || lastBillingResult == null ||
                    lastBillingResult.getResponseCode() != 0 ||
                    productDetails == null) {
                return;
            }
            String productId = productDetails.getProductId();
            // Micros are converted to a decimal string, for example 4990000 micros becomes "4.99".
            // This same string later goes to PurchaseRecordTask.
            String priceText = String.valueOf(
                    productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0
            );

            // The price, currency, title and description fields set here are what handlePurchase
            // later needs before it sends a purchase record.
            if (premiumProductId.equals(productId)) {
                // Launch the purchase flow

                priceAmount = priceText;
                currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                productTitle = productDetails.getTitle();
                productDescription = productDetails.getDescription();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The five strings map in order to sendPurchaseAttempt's price,
                                // currency, title, description and integer code.
                                new PurchaseLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        priceAmount, currencyCode, productTitle, productDescription,
                                        "341");
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                com.google.common.collect.ImmutableList<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> productList =
                        com.google.common.collect.ImmutableList.of(
                                com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()
                        );

                com.android.billingclient.api.BillingFlowParams billingFlowParams =
                        com.android.billingclient.api.BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productList)
                                .build();
                // The result comes asynchronously through onPurchasesUpdated, not from this call.
                billingClient.launchBillingFlow(this, billingFlowParams);

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 1 from startLocationFlow is handled. A grant of either permission restarts the
     * flow; a denial leaves the screen without a fix or a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startLocationFlow();
            }
            else if (isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                startLocationFlow();
            }
        }
    }

    /**
     * Locked users only get an event and a toast. Unlocked users with a geocoded address open
     * SaveLocation, whose result onActivityResult appends to the stored list; without an address a
     * "SaveLocationNA" event and a toast are produced.
     */
    void saveLocation() {
        if (!prefs.getBoolean("adfree", false)) {


            try {
                new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "SaveLocationLock" + sourceName,
                        "" + System.currentTimeMillis(), "SaveLocationLock" + sourceName + "_YL_LL1");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(YourLocation.this, "Unlock PRO to use this feature.", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // Saving needs a geocoded currentLocation and a non-empty address, which exist only after
        // the unlocked GetAddress flow has succeeded.
        if (currentLocation != null && address != null && address.length() > 0) {
            try {
                new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "SaveLocation" + sourceName,
                        "" + System.currentTimeMillis(), "SaveLocation" + sourceName + "_YL_LL1");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Opened for a result with saveRequestCode; the title entered there is read from the
            // "title" extra.
            Intent saveIntent = new Intent(YourLocation.this, SaveLocation.class);
            startActivityForResult(saveIntent, saveRequestCode);
        }
        else {
            try {
                new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "SaveLocationNA" + sourceName,
                        "" + System.currentTimeMillis(), "SaveLocationNA" + sourceName + "_YL_LL1");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Toast.makeText(YourLocation.this, "Can't save at this moment !! Address not available", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors saveLocation's checks but sends the address through a chooser. Only the address line
     * is shared, not coordinates, city or country.
     */
    void shareLocation() {
        if (!prefs.getBoolean("adfree", false)) {


            try {
                new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "ShareLocationLock" + sourceName,
                        "" + System.currentTimeMillis(), "ShareLocationLock" + sourceName + "_YL_LL1");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(YourLocation.this, "Unlock PRO to use this feature.", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        if (currentLocation != null && address != null && address.length() > 0) {
            try {
                new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "ShareLocation" + sourceName,
                        "" + System.currentTimeMillis(), "ShareLocation" + sourceName + "_YL_LL1");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text is address alone, as filled by GeocodeAddressTask.
                sendIntent.putExtra(Intent.EXTRA_TEXT, address);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
            }
            catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "ShareLocationNA" + sourceName,
                        "" + System.currentTimeMillis(), "ShareLocationNA" + sourceName + "_YL_LL1");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Toast.makeText(YourLocation.this, "Can't share at this moment !! Address not available", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the settings dialog outcome and the save screen result; the branch for code 1 does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

        }
        else if (requestCode == resolutionRequestCode) {
            // Accepting the settings dialog starts updates, the same way the settings success
            // listener does, guarded by the same flag.
            if (resultCode == RESULT_OK) {
                if (!locationUpdatesRunning) {
                    locationUpdatesRunning = true;
                    startLocationUpdates();
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                try {
                    Toast.makeText(YourLocation.this, "Location Services not Enabled", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == saveRequestCode) {
            // The save screen signals success with result code 1; other codes, or no geocoded
            // location, save nothing.
            if (resultCode == 1 && currentLocation != null) {
                // The saved list is JSON in the "savedlocations" preference, with "NA" meaning
                // none yet. It is parsed into ArrayList<RechargeDetails> through a TypeToken so
                // Gson keeps the element type.
                if (!prefs.getString("savedlocations", "NA").equalsIgnoreCase("NA")) {
                    Type type = new TypeToken<ArrayList<RechargeDetails>>() {
                    }.getType();
                    savedLocations = gson.fromJson(prefs.getString("savedlocations", "NA"), type);
                }

                // Both branches set the title and append the entry; this one first creates a list
                // when none was stored or the stored JSON parsed to null.
                if (savedLocations == null) {
                    savedLocations = new ArrayList<RechargeDetails>();

                    if (data != null && data.hasExtra("title")) {
                        // You have received the value
                        currentLocation.setSerial(data.getStringExtra("title"));
                    }
                    // The same currentLocation object is appended on every save, so saving twice
                    // without a new lookup stores two equal entries.
                    savedLocations.add(currentLocation);
                    prefs.edit().putString("savedlocations", gson.toJson(savedLocations)).commit();
                }
                else {
                    if (data != null && data.hasExtra("title")) {
                        // You have received the value
                        currentLocation.setSerial(data.getStringExtra("title"));
                    }
                    savedLocations.add(currentLocation);
                    prefs.edit().putString("savedlocations", gson.toJson(savedLocations)).commit();
                }
                try {
                    new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "SaveLocation" + sourceName,
                            "" + System.currentTimeMillis(), "SaveLocation" + sourceName + "_YL_LL1");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Toast.makeText(YourLocation.this, "Location Details Saved", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The home button finishes the activity; the save and share ids call the same methods as the
     * on-screen buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save:
                saveLocation();
                break;
            case R.id.share:
                shareLocation();
                break;
        }
        // The superclass result is returned even for handled items, so it reports the default for
        // them.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog and requests fused updates with the current request and callback,
     * preferring a fine-permission check and falling back to coarse.
     */
    protected void startLocationUpdates() {
        // Set before the request so callers that check locationUpdatesRunning do not start a
        // second request.
        locationUpdatesRunning = true;
        // Request updates only when a location permission is granted.
        try {
            if (androidx.core.content.ContextCompat.checkSelfPermission(YourLocation.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                try {
                    progressDialog.show();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Looper.myLooper() is the main looper here because callers run on the main
                // thread, so results arrive on the UI thread and can touch views.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
            else if (androidx.core.content.ContextCompat.checkSelfPermission(YourLocation.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    progressDialog.show();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                progressDialog.dismiss();
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Removes the callback and clears the flag. The location callback calls this on its first new
     * fix, and onDestroy calls it while updates are running.
     */
    protected void stopLocationUpdates() {
        locationUpdatesRunning = false;
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(YourLocation.this, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * True between onPause and the next onResume; not read elsewhere in this class.
     */
    boolean paused = false;

    /**
     * Reverse-geocodes latLng into a RechargeDetails and shows it. The click handler only starts
     * it when latLng is set.
     */
    private class GeocodeAddressTask extends AsyncTask<Void, Void, RechargeDetails> {
        List<Address> addresses = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected RechargeDetails doInBackground(Void... voids) {
            // Asks for a single match. A lookup failure is caught and leaves addresses null, so no
            // new currentLocation is built.
            Geocoder geocoder = new Geocoder(YourLocation.this);
            try {
                addresses = geocoder.getFromLocation(
                        latLng.latitude,
                        latLng.longitude,
                        1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // Fields are mapped as: note holds latitude, code holds longitude, title holds the
                // first address line, phone holds country, region holds locality, carrier holds
                // postal code. Null parts become "".
                if (addresses != null && addresses.size() > 0) {
                    currentLocation = new RechargeDetails();
                    currentLocation.setNote(String.valueOf(latLng.latitude));
                    currentLocation.setCode(String.valueOf(latLng.longitude));
                    if (addresses.get(0).getAddressLine(0) == null) {
                        currentLocation.setTitle("");
                    }
                    else {
                        try {
                            currentLocation.setTitle(addresses.get(0).getAddressLine(0));

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (addresses.get(0).getCountryName() == null) {
                        currentLocation.setPhone("");
                    }
                    else {
                        try {
                            currentLocation.setPhone(addresses.get(0).getCountryName());

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (addresses.get(0).getLocality() == null) {
                        currentLocation.setRegion("");
                    }
                    else {
                        try {
                            currentLocation.setRegion(addresses.get(0).getLocality());

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (addresses.get(0).getPostalCode() == null) {
                        currentLocation.setCarrier("");

                    }
                    else {
                        currentLocation.setCarrier(addresses.get(0).getPostalCode());

                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // If this lookup finds nothing, the currentLocation from an earlier lookup is returned
            // again, so the screen keeps showing that earlier address.
            if (currentLocation != null) {
                return currentLocation;
            }
            else {
                return null;
            }

        }

        /**
         * Hides the progress dialog, and on success copies the geocoded values into the public
         * fields and views and swaps the get-address prompt for the address panel.
         */
        @Override
        protected void onPostExecute(RechargeDetails rechargeDetails) {
            super.onPostExecute(rechargeDetails);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // A null result only shows a toast, leaving the get-address button in place for
            // another try.
            if (rechargeDetails != null) {
                try {
                    new SaveLocationTask(YourLocation.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, YourLocation.class.getSimpleName(), "GetAddress" + sourceName,
                            "" + System.currentTimeMillis(), "GetAddress" + sourceName + "_YL_LL1");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The text views receive the same strings stored in currentLocation, so
                    // coordinates come from the lookup's latLng and not from the location fix
                    // text.
                    latitude = rechargeDetails.getNote();
                    longitude = rechargeDetails.getCode();
                    country = rechargeDetails.getPhone();
                    postalCode = rechargeDetails.getCarrier();
                    city = rechargeDetails.getRegion();
                    address = rechargeDetails.getTitle();
                    latitudeView.setText(latitude);
                    longitudeView.setText(longitude);
                    addressView.setText(address);
                    cityView.setText(city);
                    countryView.setText(country);

                    // Revealing the address panel and hiding the prompt and note means a second
                    // lookup cannot be started from this screen.
                    addressLayout.setVisibility(View.VISIBLE);
                    addressGetLayout.setVisibility(View.GONE);
                    noteLayout.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                try {
                    Toast.makeText(YourLocation.this, "Error occured while getting address.", Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a completed purchase to the server and then restarts the app so the new unlock flags
     * take effect everywhere. The nine strings are price, currency, title, order id, token,
     * product code, purchase time, state and description.
     */
    private class PurchaseRecordTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                RequestD requestD1 = new RequestD(YourLocation.this);
                // The price string is also parsed to a number. For example, "4.99" becomes 4.99,
                // and a null or unparsable value sends 0.0.
                double priceNumeric = 0.0;
                try {
                    priceNumeric = Double.valueOf(strings[0]);

                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Indexes 5 to 7 are parsed back to int, long and int; a parse failure lands in
                // the catch and nothing is sent, but onPostExecute still restarts the app.
                requestD1.sendPurchaseDetails(premiumProductId, strings[0],
                        strings[1], strings[2],
                        priceNumeric, strings[3],
                        strings[4], Integer.valueOf(strings[5]),
                        Long.valueOf(strings[6]), Integer.valueOf(strings[7]),
                        strings[8], YourLocation.class.getSimpleName() + sourceName);
            }
            catch (Exception e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        /**
         * The restart runs even when sending failed, because the unlock flags were already
         * committed in handlePurchase.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressDialog.dismiss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Restart the app
            Intent intent = new Intent(YourLocation.this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Reports a purchase attempt before the billing screen opens. It runs with no progress dialog
     * and no follow-up, so its outcome never affects the purchase flow.
     */
    private class PurchaseLogTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            try {
                RequestD requestD1 = new RequestD(YourLocation.this);
                // The strings arrive as price, currency, title, description and code; the code is
                // parsed to an int, and a parse failure only prints a stack trace.
                requestD1.sendPurchaseAttempt(premiumProductId, strings[0], strings[1],
                        strings[2], strings[3], Integer.valueOf(strings[4]), YourLocation.class.getSimpleName() + sourceName);
            }
            catch (Exception e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
    }
}
