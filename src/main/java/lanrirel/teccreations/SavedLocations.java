/*
 * Lists the saved locations, which are stored as a JSON array under the "savedlocations"
 * preference, with the last stored entry shown first. onCreate sets up the toolbar, installs the
 * inset handling on API 35 and above, and fetches the app conditions through RequestD. It then
 * deserializes the stored list and either attaches a SavedLocationsAdapter or shows the empty
 * layout. When the "adfree" preference is false, the options menu shows an animated upgrade
 * action. A click on it starts a SaveLocationTask and then opens UpgradeProInapp or UpgradePro,
 * depending on the stored country code and the lists in the RemoteConfig conditions.
 */
package lanrirel.teccreations;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class SavedLocations extends AppCompatActivity {

    Toolbar toolbar;
    AppBarLayout appBar;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<RechargeDetails> savedLocations;
    public SavedLocationsAdapter adapter;
    ProgressDialog progressDialog;
    private Typeface typeface;
    private LinearLayout noSavedLayout;
    private SharedPreferences preferences;
    private ActionBar actionBar;
    private NativeAd nativeAd;
    private com.google.gson.Gson gson;
    LinearLayout emptyLayout = null;
    MenuItem upgradeItem = null;
    RequestD requestD;
    /**
     * Read from the "countrycode" preference, which falls back to "NA" when unset.
     */
    String countryCode = null;
    RemoteConfig countryPricing = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_locations_adfree);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        countryCode = preferences.getString("countrycode", "NA");
        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString s = new SpannableString("Saved Locations");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Below API 35, no inset handling is set up here.
        if (Build.VERSION.SDK_INT >= 35) {
            setupWindowInsets(findViewById(R.id.activity_saved_locations_adfree_root));
        }
        noSavedLayout = (LinearLayout) findViewById(R.id.nosaved);
        requestD = new RequestD(this);
        // countryPricing may be null. The upgrade click checks it before use and falls back to
        // UpgradePro.
        countryPricing = requestD.getAppConditions();

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // Tells the RecyclerView that changes to the adapter's contents do not change its own
        // size.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        gson = new com.google.gson.Gson();
        // "NA" means nothing has been saved. savedLocations then stays null and the empty branch
        // runs.
        if (!preferences.getString("savedlocations", "NA").equalsIgnoreCase("NA")) {
            Type type = new TypeToken<ArrayList<RechargeDetails>>() {
            }.getType();
            savedLocations = gson.fromJson(preferences.getString("savedlocations", "NA"), type);
        }

        if (savedLocations != null && savedLocations.size() > 0) {
            // Reverses the list in place, so the last element of the stored array becomes the
            // first row.
            Collections.reverse(savedLocations);
            adapter = new SavedLocationsAdapter(savedLocations, this);
            recyclerView.setAdapter(adapter);
        } else {
            try {
                Toast.makeText(SavedLocations.this, "No Saved Locations", Toast
                        .LENGTH_SHORT).show();
                // Any exception while showing the toast or the empty layout is only logged.
                setNoSavedVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upgrade, menu);
        upgradeItem = menu.findItem(R.id.upgrade);
        // The upgrade action shakes and takes clicks only for users without "adfree". Otherwise
        // the menu item is hidden.
        if (!preferences.getBoolean("adfree", false)) {

            View menuItem = upgradeItem.getActionView();
            RelativeLayout upgradeSim = (RelativeLayout) menuItem.findViewById(R.id.upgrade);
            // The shake animator targets the RelativeLayout inside the item's action view, not the
            // menu item itself.
            Animator set = AnimatorInflater.loadAnimator(this, R.animator.shake);
            set.setTarget(upgradeSim);
            set.start();
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The task runs on the thread pool before navigation starts. A failure to
                        // start it is only logged and does not block the upgrade screen.
                        new SaveLocationTask(SavedLocations.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                SavedLocations.class.getSimpleName(), "VIP", System.currentTimeMillis() + "", "VIP_SL_LL1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A country listed as in-app only goes to UpgradeProInapp and returns early.
                    // All other cases, including a null countryPricing, reach UpgradePro below.
                    if (countryPricing != null && countryCode != null) {
                        if (countryPricing.getOnlyInAppCountries().contains(countryCode)) {
                            Intent upgrade = new Intent(SavedLocations.this, UpgradeProInapp.class);
                            upgrade.putExtra("activityname", SavedLocations.class.getSimpleName());
                            startActivity(upgrade);
                            return;
                        }
                    }

                    Intent upgrade = new Intent(SavedLocations.this, UpgradePro.class);
                    upgrade.putExtra("activityname", SavedLocations.class.getSimpleName());
                    // The "monthly" extra is added only when the code stored under "countrycode"
                    // appears in the monthly countries list, and only when that list is non-null.
                    if (countryPricing != null) {
                        if (countryPricing.getMonthlyCountries() != null) {
                            if (countryPricing.getMonthlyCountries().contains(preferences.getString("countrycode", "NA"))) {
                                upgrade.putExtra("monthly", true);
                            }
                        }
                    }
                    startActivity(upgrade);

                }
            });
        } else {
            upgradeItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity, and the item is still passed to super, whose value is
        // returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Applies the window insets as padding to the root view and the app bar
    void setupWindowInsets(View rootView) {
        // The root view gets bottom padding from the system bar and cutout insets, and the app bar
        // gets the status bar height as top padding. CONSUMED keeps the insets from reaching child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            rootView.setPadding(0, 0, 0, insets.bottom);
            androidx.core.graphics.Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBar.setPadding(0, bars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Hiding uses INVISIBLE, so the empty layout keeps its space in the layout.
     */
    public void setNoSavedVisible(boolean show) {
        if (show) {
            noSavedLayout.setVisibility(View.VISIBLE);
        } else {
            noSavedLayout.setVisibility(View.INVISIBLE);
        }
    }
}
