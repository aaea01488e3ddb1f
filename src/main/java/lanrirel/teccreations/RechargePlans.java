/*
 * Shows the recharge plans handed over as a JSON string in the launching intent, with one tab per
 * plan category. onCreate titles the toolbar with the operator and circle extras, copies the
 * extras into fields, sets showPlanInfo from the "show" extra and then calls loadPlans. loadPlans
 * parses the JSON with Gson into plans and collects the distinct categories into categories. It
 * then attaches PlansPagerAdapter to the ViewPager and the TabLayout. Each page's fragment gets
 * its category, the circle and planType as arguments, and the public getPlansByCategory and
 * isShowing methods read this state back.
 */
package lanrirel.teccreations;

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
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RechargePlans extends AppCompatActivity {

    Toolbar toolbar;
    AppBarLayout appBar;
    ArrayList<RechargePlan> plans;
    private ArrayList<String> categoryNames;
    String[] categories;
    private Typeface typeface;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentManager fragmentManager;
    private ActionBar actionBar;

    private String planType;

    static String liveKeyPart = "t9WFxR0sKRL";
    static String inAppKeyPart = "PgIBlmoQRR7J";
    String json = null;
    com.google.gson.Gson gson = null;
    String operator, circle, requestCode;
    /**
     * showPlanInfo and showDisabled always end up opposite after onCreate: true/false when the
     * "show" extra is true, and false/true otherwise.
     */
    boolean plansShown = false, plansRequested = false, showDisabled = false, showPlanInfo = false;
    SharedPreferences preferences;
    boolean adFree = true;
    LinearLayout noPlansLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_recharge_plans_adfree);
        View rootView = findViewById(R.id.activity_recharge_plans_adfree_root);

        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        // The title joins the two extras with a comma and no space. A missing extra appears as the
        // text "null" through string concatenation.
        SpannableString s = new SpannableString(getIntent().getStringExtra("operatorS") + ","
                + getIntent().getStringExtra("circleS"));
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
        // On API 35 and above the insets are padded by hand through a listener. Older versions let
        // the root view fit the system windows instead.
        if (Build.VERSION.SDK_INT >= 35) {
            setupWindowInsets(rootView);
        } else {
            ViewCompat.setFitsSystemWindows(rootView, true);
        }

        gson = new com.google.gson.Gson();
        operator = getIntent().getStringExtra("operatorS");
        circle = getIntent().getStringExtra("circleS");
        requestCode = getIntent().getStringExtra("requestC");
        json = getIntent().getStringExtra("json");
        if (json != null) {
            switch (json) {

            }
        }
        // The plan type is fixed to "M" and passed unchanged to every page fragment.
        planType = "M";
        // A missing "show" extra is handled the same way as an explicit false.
        if (getIntent().hasExtra("show")) {
            if (getIntent().getBooleanExtra("show", true)) {
                showPlanInfo = true;
            } else {
                showPlanInfo = false;
                showDisabled = true;
            }
        } else {
            showPlanInfo = false;
            showDisabled = true;
        }
        loadPlans();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Applies the window insets as padding to the root view and the app bar
    void setupWindowInsets(View rootView) {
        // The root view gets bottom padding from the combined system bar and cutout insets, and
        // the app bar gets top padding equal to the status bar height. Returning CONSUMED stops
        // the insets from being passed on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            androidx.core.graphics.Insets i = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            rootView.setPadding(0, 0, 0, i.bottom);
            androidx.core.graphics.Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBar.setPadding(0, bars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Every failure path shows the same "No Plans Found" toast and leaves the tabs unattached. The
     * tab strip therefore only becomes visible after a parse that yields at least one plan.
     */
    void loadPlans() {
        plansRequested = true;
        if (json == null) {
            Toast.makeText(this, "No Plans Found", Toast.LENGTH_SHORT).show();
        } else if (json.length() == 0 || json.length() == 2) {
            Toast.makeText(this, "No Plans Found", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Type type = new TypeToken<ArrayList<RechargePlan>>() {
                }.getType();
                // Malformed JSON throws here, and the outer catch shows the toast.
                plans = (ArrayList<RechargePlan>) gson.fromJson(json, type);
                categoryNames = new ArrayList<>();
                try {
                    // A null or empty result returns before categories and the adapter are set up,
                    // so no pager is shown.
                    if (plans == null) {
                        Toast.makeText(this, "No Plans Found", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (plans != null && plans.size() == 0) {
                        Toast.makeText(this, "No Plans Found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Categories are collected in first-seen order, with a case-sensitive contains
                // check. getPlansByCategory matches ignoring case, so the categories "Data" and
                // "data" would give two tabs, and each would list the plans of both.
                for (int i = 0; i < plans.size(); i++) {
                    RechargePlan rechargePlan = (RechargePlan) plans.get(i);
                    if (!categoryNames.contains(rechargePlan.planCategory)) {
                        categoryNames.add(rechargePlan.planCategory);
                    }
                }
                // A presized array lets toArray fill it and return the same array.
                categories = new String[categoryNames.size()];
                categories = categoryNames.toArray(categories);
                fragmentManager = getSupportFragmentManager();
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                setupAdapter(viewPager);
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setupWithViewPager(viewPager);
                plansRequested = true;
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(this, "No Plans Found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a new list of the plans whose category equals the argument ignoring case, in their
     * original order. It returns null when plans was never parsed or is empty, and an empty list
     * when nothing matches.
     */
    public ArrayList<RechargePlan> getPlansByCategory(String category) {
        if (plans != null) {
            if (plans.size() > 0) {
                ArrayList<RechargePlan> dupArray = new ArrayList<>();
                for (int i = 0; i < plans.size(); i++) {
                    if (plans.get(i).planCategory.equalsIgnoreCase(category)) {
                        dupArray.add(plans.get(i));
                    }
                }
                return dupArray;
            }
        }
        return null;
    }

    /**
     * True only when the launching intent carried "show" set to true.
     */
    public boolean isShowing() {
        return showPlanInfo;
    }

    private void setupAdapter(ViewPager viewPager) {
        viewPager.setAdapter(new PlansPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Holds the fragment most recently created by getItem.
     */
    PlansFragment plansFragment;

    /**
     * getCount reads categories, so the adapter must only be attached after loadPlans has filled
     * that array.
     */
    class PlansPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public PlansPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            SpannableString s = null;
            s = new SpannableString(categories[position]);

            // Tab titles use the same asset typeface as the toolbar title.
            s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for pages whose fragment is not already held
            // by the FragmentManager. The arguments bundle is therefore the only route by which
            // category, circle and plan type reach the page.
            plansFragment = new PlansFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category", categories[position]);
            bundle.putString("circle", circle);
            bundle.putString("plantype", planType);
            plansFragment.setArguments(bundle);
            return plansFragment;
        }
    }
}
