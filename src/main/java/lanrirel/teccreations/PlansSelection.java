/*
 * Lets the user pick a mobile operator and circle, fetches the matching recharge plans on a
 * background thread, and opens RechargePlans with the JSON result. The "adfree" preference chooses
 * both the layout and the root view that gets inset handling. The button handler copies the
 * spinner selections into shared activity fields, and then FetchPlansTask reads them. The task
 * shows the progress dialog, makes the network calls through RequestD, and then logs the tap
 * through SaveLocationTask before starting the next screen.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;

public class PlansSelection extends AppCompatActivity {
    /**
     * Created in onCreate, shown in onPreExecute and dismissed in onPostExecute and onDestroy; if
     * creation fails it stays null, and every later call on it sits inside a try block.
     */
    private ProgressDialog progressDialog;
    SharedPreferences preferences;
    private NativeAd nativeAd;



    private ActionBar actionBar;
    Toolbar toolbar;

    private Typeface typeface;
    private AppCompatSpinner operatorSpinner;
    private AppCompatSpinner circleSpinner;

    Button getPlansButton;
    RequestD requestD;
    /**
     * These three fields are written on the UI thread by the button handler and read by
     * FetchPlansTask, including from its background thread.
     */
    String operatorName;
    String circleName;
    String requestCode;
    String[] circleNames;
    boolean initialized = false;

    int retryCount = 0;
    LinearLayout contentLayout=null;
    String countryCode=null;
    RemoteConfig responseHolder=null;
    AppBarLayout appBarLayout;
    static String encryptionKey="ENCRYPTION_KEY_PLACEHOLDER";
    static String encryptionSalt="ENCRYPTION_SALT_PLACEHOLDER";
    private String responseJson=null;

    /**
     * Returns the UTF-8 bytes as one unwrapped Base64 line, e.g. "ab" gives "YWI="; a null
     * argument or an encoding failure is swallowed and yields null.
     */
    static String encodeBase64(String aStr){
        String encodedString = null;
        try {
            encodedString = Base64.encodeToString(aStr.getBytes("UTF-8"), Base64.NO_WRAP);
        }
        catch(Exception e)
        {

        }

        return encodedString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        // The same preference is checked again below to pick the root view id, so the two checks
        // must stay in step with these layouts.
        if(preferences.getBoolean("adfree",false)==true)
        {
            setContentView(R.layout.activity_plans_selection_adfree);
        }
        else
        setContentView(R.layout.activity_plans_selection);

        appBarLayout=(AppBarLayout)findViewById(R.id.appBar);
        toolbar=(Toolbar)findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        actionBar=getSupportActionBar();
        typeface= Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString s = new SpannableString("Mobile Recharge Plans");
        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
       // Inset handling is installed only on API 35 and later; the root id must belong to the
       // layout set above, or findViewById returns null.
       if (Build.VERSION.SDK_INT >= 35) {
            if(preferences.getBoolean("adfree",false)==true)
            {
               applyEdgeToEdge(findViewById(R.id.activity_plans_selection_adfree_root));
            }
            else {
                applyEdgeToEdge(findViewById(R.id.activity_plans_selection_root));
            }
        }

        // Defaults to "NA" when no country code has been stored.
        countryCode=preferences.getString("countrycode","NA");

            requestD=new RequestD(this);
        responseHolder=requestD.getAppConditions();

        // The circle spinner's position indexes this array, so its order must match the spinner's
        // entries.
        circleNames=getResources().getStringArray(R.array.circleslist);
            operatorSpinner=(AppCompatSpinner)findViewById(R.id.operatorS);
            circleSpinner=(AppCompatSpinner)findViewById(R.id.circleS);
            getPlansButton=(Button)findViewById(R.id.getplans);
            getPlansButton.setTypeface(typeface);


             try {
                 progressDialog = new ProgressDialog(this);
                 progressDialog.setMessage("Loading...");
                 progressDialog.setCancelable(false);
             } catch (Exception e) {
                 e.printStackTrace();
             }



            getPlansButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String operator = operatorSpinner.getSelectedItem().toString();
                    String circle = circleSpinner.getSelectedItem().toString();
                    // The request code comes from circleNames by position, not from the spinner
                    // text; position 2 takes circleNames[2].
                    String reqCode=circleNames[circleSpinner.getSelectedItemPosition()];
                   operatorName=operator;
                   circleName=circle;
                   requestCode=reqCode;
                   // The thread pool executor runs tasks concurrently, so repeated taps can start
                   // parallel fetches that all read the same shared fields.
                   new FetchPlansTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                }
            });



    }



    /**
     * Pads the given root at the bottom by the larger of the system bar and cutout insets, and
     * pads the app bar at the top by the status bar height.
     */
    void applyEdgeToEdge(final View view) {

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {


            view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()|WindowInsetsCompat.Type.displayCutout()).bottom);
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBarLayout.setPadding(0, sysBars.top, 0, 0);

            // Consume the insets so they are not passed on to descendant views.
            return WindowInsetsCompat.CONSUMED;

        });
    }


    private class FetchPlansTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String jsonResponse = null;
            // Without a stored ad id other than "NA" no request is made, the result stays null,
            // and RechargePlans is still opened with a null "json" extra.
            String device_id = preferences.getString("adId", "NA");
            if (device_id != null && !device_id.equals("NA")) {

                String objectid = preferences.getString("objectId", "NA");
                // A postback is attempted only when no object id is stored ("NA" in any case) and
                // the referrer check returns true.
                if (objectid.equalsIgnoreCase("NA")) {
                    boolean sendPostback = new PostbackHelper(PlansSelection.this).checkReferrer(getPackageName(), null);
                    if (sendPostback) {
                        new RequestD(PlansSelection.this).sendPostback(preferences.getString("adId", "NA"));
                    }
                }

                // The plan key joins operator and request code, e.g. "OP" and "C1" give "OP_M_C1".
                jsonResponse = new RequestD(PlansSelection.this).fetchRechargePlans(device_id, operatorName + "_M_" + requestCode);
            }
            responseJson = jsonResponse;
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {



                // Logs the class name, the button text, the current time in milliseconds and a
                // fixed tag; any failure is caught so navigation still happens.
                new SaveLocationTask(PlansSelection.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PlansSelection.class.getSimpleName(), getPlansButton.getText().toString(), System.currentTimeMillis() + "", "GetPlans_PS_LL1");
            } catch (Exception e) {
                e.printStackTrace();
            }

                // The next screen receives the selections, the source label and the raw result,
                // which may be null.
                Intent intent = new Intent(PlansSelection.this, RechargePlans.class);
                intent.putExtra("operatorS", operatorName).putExtra("circleS", circleName)
                        .putExtra("requestC", requestCode)
                        .putExtra("show", false)
                        .putExtra("from", "Recharge Plans")
                        .putExtra("json", result);
                startActivity(intent);



        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad if one was set and dismisses the dialog so it does not outlive
        // the activity.
        if(nativeAd!=null)
        nativeAd.destroy();
        if(progressDialog!=null)
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
