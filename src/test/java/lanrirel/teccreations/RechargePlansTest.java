/*
 * Covers the recharge plan path, from the operator and circle picker to the tabbed plan list and
 * one plan's details. getPlans picks spinner positions, clicks Get Plans and waits for the intent
 * that click starts. That intent carries the circle code and, when an adId is stored, the plan
 * JSON, and it is then used to build RechargePlans. shownList reaches the RecyclerView of the
 * fragment on the current page and lays it out so its rows exist. The stored adId also decides
 * which Event record the tap is logged under.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargePlansTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    /** Chooses the operator and circle at those spinner positions, taps Get Plans and returns the started screen. */
    private static Intent getPlans(int operator, int circle) {
        // A fresh selection screen is built on every call, so spinner choices never carry over
        // between calls.
        PlansSelection selection = Robolectric.buildActivity(PlansSelection.class).setup().get();
        ((android.widget.Spinner) selection.findViewById(R.id.operatorS)).setSelection(operator);
        ((android.widget.Spinner) selection.findViewById(R.id.circleS)).setSelection(circle);
        // The next screen starts only after background work, so the intent is awaited rather than
        // read at once.
        selection.findViewById(R.id.getplans).performClick();
        return TestSupport.waitForStarted(selection);
    }

    private static RecyclerView shownList(RechargePlans plans) {
        ViewPager pager = plans.findViewById(R.id.viewpager);
        // instantiateItem returns the fragment for the current page, which gives access to its
        // recyclerView field.
        RecyclerView list = ((PlansFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .instantiateItem(pager, pager.getCurrentItem())).recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void plansOfAKeyShowInOneTabPerCategoryAndTheTapIsLogged() throws Exception {
        // nanoTime makes the adId unique on each run, so the Event query below counts only this
        // test's tap.
        String adId = "ad-plans-" + System.nanoTime();
        TestSupport.prefs().edit().putString("adId", adId).commit();
        // Operator position 0 with circle position 4 gives the circle code DL.
        Intent opened = getPlans(0, 4);
        assertEquals("DL", opened.getStringExtra("requestC"));
        RechargePlans plans = Robolectric.buildActivity(RechargePlans.class, opened).setup().get();
        assertEquals("Airtel,Delhi NCR", plans.getSupportActionBar().getTitle().toString());
        TabLayout tabs = plans.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // There is one tab per plan category in the fetched plans. The first tab is Unlimited, and
        // its list holds two plans.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Unlimited", tabs.getTabAt(0).getText().toString());
        assertEquals(2, shownList(plans).getAdapter().getItemCount());
        // The Event is posted in the background. Any exception from the query counts as not logged
        // yet, and waitFor keeps polling until its timeout.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("Event", new JSONObject().put("adid", adId).put("tag", "GetPlans_PS_LL1")).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void noPlansForTheKeyOrNoAdIdShowsNoPlansFound() {
        TestSupport.prefs().edit().putString("adId", "ad-plans-none").commit();
        // Positions 2 and 14 choose a pair with no plans, so the screen shows a toast and hides
        // the tab strip.
        RechargePlans none = Robolectric.buildActivity(RechargePlans.class, getPlans(2, 14)).setup().get();
        assertEquals("No Plans Found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, none.findViewById(R.id.tabs).getVisibility());

        TestSupport.prefs().edit().remove("adId").commit();
        Intent withoutId = getPlans(0, 4);
        // With no adId the picker passes no plan JSON, and RechargePlans shows the same empty
        // result.
        assertNull(withoutId.getStringExtra("json"));
        Robolectric.buildActivity(RechargePlans.class, withoutId).setup();
        assertEquals("No Plans Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAPlanShowsItsDetails() {
        TestSupport.prefs().edit().putString("adId", "ad-plans-tap").commit();
        RechargePlans plans = Robolectric.buildActivity(RechargePlans.class, getPlans(0, 4)).setup().get();
        shownList(plans).getLayoutManager().findViewByPosition(0).performClick();
        Intent chosen = shadowOf(plans).getNextStartedActivity();
        SelectedPlanInfo info = Robolectric.buildActivity(SelectedPlanInfo.class, chosen).setup().get();
        // The amount line is the Rs string resource, a space, the plan price, and then Recharge.
        assertEquals(info.getString(R.string.Rs) + " 299 Recharge", ((TextView) info.findViewById(R.id.recharge)).getText().toString());
        assertEquals("28 days", ((TextView) info.findViewById(R.id.validity)).getText().toString());
        assertEquals("1.5 GB/day, unlimited calls, 100 SMS/day", ((TextView) info.findViewById(R.id.benefits)).getText().toString());
        // Here operator and circle are joined by a comma and a space, while the action bar title
        // above has no space.
        assertEquals("Airtel, Delhi NCR", ((TextView) info.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void planListSurvivesRecreation() {
        TestSupport.prefs().edit().putString("adId", "ad-plans-recreate").commit();
        ActivityController<RechargePlans> controller = Robolectric.buildActivity(RechargePlans.class, getPlans(0, 4)).setup();
        // recreate runs a full destroy and create cycle, and the rebuilt screen must still list
        // the same two plans.
        controller.recreate();
        assertEquals(2, shownList(controller.get()).getAdapter().getItemCount());
    }
}
