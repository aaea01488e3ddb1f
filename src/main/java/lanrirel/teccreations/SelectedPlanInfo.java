/*
 * Shows the details of a single recharge plan taken from the launching intent's extras: operator
 * and circle, amount, pack type, talktime, validity and benefits. Each view is filled only when
 * its extra is present, so absent fields keep their layout text. Leaving through the back button
 * or the toolbar's home action sets result code 2 before finishing, which lets the caller tell
 * this exit apart from others.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;

public class SelectedPlanInfo extends AppCompatActivity {

    Typeface typeface;
    /**
     * These views are the package's own TextView subclass, which applies an asset font named in
     * the layout.
     */
    TextView locationView, rechargeView, talktimeLabelView, talktimeView, validityView, benefitsView,
            packView;
    RequestD requestD;
    ProgressDialog progressDialog;
    private NativeAd nativeAd;
    Toolbar toolbar;
    AppBarLayout appBar;
    LinearLayout emptyLayout = null;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_plan_info);
        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString s = new SpannableString("Details");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
        // Below API 35, no inset handling is set up here.
        if (Build.VERSION.SDK_INT >= 35) {
            setupWindowInsets(findViewById(R.id.activity_selected_plan_info_root));
        }
        requestD = new RequestD(this);
        locationView = (TextView) findViewById(R.id.location);
        rechargeView = (TextView) findViewById(R.id.recharge);
        packView = (TextView) findViewById(R.id.pack);
        talktimeView = (TextView) findViewById(R.id.talktime);
        talktimeLabelView = (TextView) findViewById(R.id.talktime0);
        validityView = (TextView) findViewById(R.id.validity);
        benefitsView = (TextView) findViewById(R.id.benefits);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // The location is shown only when both extras are present, as "operator, circle".
        if (getIntent().hasExtra("circle") && getIntent().hasExtra("operator")) {
            locationView.setText(getIntent().getStringExtra("operator") +
                    ", " + getIntent().getStringExtra("circle"));
        }
        if (getIntent().hasExtra("amount")) {
            // The amount is wrapped with the Rs string resource and a suffix. For example, an
            // amount extra of "199" shows the Rs text, then " 199 Recharge".
            rechargeView.setText(getResources().getString(R.string.Rs) + " " +
                    getIntent().getStringExtra("amount") + " Recharge");
        }
        if (getIntent().hasExtra("type")) {
            packView.setText(getIntent().getStringExtra("type"));
        }
        if (getIntent().hasExtra("talktime")) {
            // The label text is set only together with a talktime value. Without that extra, the
            // label keeps whatever the layout gives it.
            talktimeLabelView.setText("Talktime");
            talktimeView.setText(getIntent().getStringExtra("talktime"));
        }
        if (getIntent().hasExtra("validity")) {
            validityView.setText(getIntent().getStringExtra("validity"));
        }
        if (getIntent().hasExtra("benefits")) {
            benefitsView.setText(getIntent().getStringExtra("benefits"));
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives code 2.
        setResult(2);
        super.onBackPressed();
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
        // The toolbar home action returns the same code 2 as the back button. Other items go to
        // super.
        if (id == android.R.id.home) {
            setResult(2);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Applies the window insets as padding to the root view and the app bar
    void setupWindowInsets(View rootView) {
        // The root view gets bottom padding from the system bar and cutout insets, and the app bar
        // gets the status bar height as top padding. CONSUMED stops further dispatch to child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            androidx.core.graphics.Insets i = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            rootView.setPadding(0, 0, 0, i.bottom);
            androidx.core.graphics.Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBar.setPadding(0, bars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
