/*
 * Lists the user's recent number searches, stored as a JSON array of RecentNumber in the default
 * SharedPreferences under recentsearch. onCreate parses that array with Gson, reverses it so the
 * last stored entry comes first, and hands it to RecentNumbersAdapter. A missing or empty list
 * shows a toast and the no-recent view instead. Pressing up sets result 1 before finishing.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class RecentNumberSearch extends AppCompatActivity {

    /**
     * Public so that other classes can reach it; it stays null when there are no recent searches,
     * because it is only created for a non-empty list.
     */
    public RecentNumbersAdapter adapter;
    LinearLayout placeholderLayout = null;
    String countryCode = null;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    AppBarLayout appBar;
    private NativeAd nativeAd;
    /**
     * Stays null when the preference is missing, since the JSON is parsed only when the key holds
     * something other than NA.
     */
    private ArrayList<RecentNumber> recentSearches;
    private Typeface typeface;
    private ActionBar actionBar;
    private RecyclerView.LayoutManager layoutManager;
    private SharedPreferences prefs;
    private RecyclerView recyclerView;
    private Gson gson;
    private LinearLayout noRecentView;

    // Pads the content above the bottom insets and the app bar below the top insets.
    private WindowInsetsCompat applyInsets(View v, View view, WindowInsetsCompat insets) {
        // Bottom padding on the root keeps content above the navigation bar and any cutout, while
        // the status bar height goes to the app bar's top padding; e.g. a 24 px status bar and a
        // 48 px navigation bar give top 24 on the app bar and bottom 48 on the root.
        view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        appBar.setPadding(0, bars.top, 0, 0);
        // CONSUMED stops the insets here, so child views do not pad a second time.
        return WindowInsetsCompat.CONSUMED;
    }

    void setupInsets(android.view.View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyInsets(v, view, insets));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_number_search);

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString spannableTitleString = new SpannableString("Recent Searches");
        spannableTitleString.setSpan(new ActionbarCus("", typeface), 0, spannableTitleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        prefs = PreferenceManager.getDefaultSharedPreferences(RecentNumberSearch.this);

        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(spannableTitleString);

        // Insets are applied only on API 35 and above; older versions keep the layout's own
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setupInsets(findViewById(R.id.activity_recent_number_search_root));
        }


        noRecentView = findViewById(R.id.norecent);

        try {
            // countryCode falls back to NA when the consent screen never saved a code.
            countryCode = prefs.getString("countrycode", "NA");
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.my_recycler_view);
        // setHasFixedSize lets RecyclerView skip measuring itself again when items change, since
        // its size comes from its parent rather than from its content.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(RecentNumberSearch.this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(RecentNumberSearch.this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        gson = new Gson();
        String json = null;

        // The stored value is parsed only if it differs from NA, compared case-insensitively, so a
        // missing key leaves recentSearches null.
        if (!prefs.getString("recentsearch", "NA").equalsIgnoreCase("NA")) {
            json = prefs.getString("recentsearch", "NA");
            Type type = new TypeToken<ArrayList<RecentNumber>>() {
            }.getType();
            recentSearches = gson.fromJson(json, type);
        }

        if ((recentSearches != null) && (recentSearches.size() > 0)) {
            // Reversed in place so the last stored search shows at the top of the list.
            Collections.reverse(recentSearches);
            adapter = new RecentNumbersAdapter(recentSearches, RecentNumberSearch.this);
            recyclerView.setAdapter(adapter);

        } else {
            // Reached both for a missing key and for a stored empty array.
            try {
                Toast.makeText(this, "No Recent Searches", Toast.LENGTH_SHORT).show();
                setNoRecentVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null)
            nativeAd.destroy();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the up button is handled; it sets result 1 and finishes, and the superclass still
        // receives the item afterwards.
        switch (id) {
            case android.R.id.home:
                setResult(1);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
     */
    public void setNoRecentVisible(boolean isNoRecentVisible) {
        if (isNoRecentVisible) {
            noRecentView.setVisibility(View.VISIBLE);
        } else {
            noRecentView.setVisibility(View.INVISIBLE);
        }
    }
}
