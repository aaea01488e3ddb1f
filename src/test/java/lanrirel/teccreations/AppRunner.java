/*
 * Acts as a small device for manual runs of the app: the screens deque is its back stack,
 * bringUp() pushes a screen, and settle() brings up what the shown screen started or pops it once
 * it has finished. run() prepares the device, launches the first screen, then applies each
 * numbered step to the top screen and calls settle() after it. Everything goes to standard out:
 * each step as given, "(not on the screen)" for a missing target, starts that leave the app, and
 * finally the shown screen's class, title and texts plus the latest toast.
 */
package lanrirel.teccreations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Not a test: the start command's host. It starts the stand-in server, gives the device a sticky
 * battery broadcast, launches the launcher activity (or -Dapp.activity with -Dapp.extras "k=v,k=v"),
 * and does the system's part: brings up the screens started, and when the shown screen finishes
 * goes back to the one below and hands it the result. Then it does the steps -Dapp.step.0, .1, ...
 * ("tap=viewId or shown text", "tap=back", "type=viewId:text") and prints the screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /** A shown screen and the start that brought it up. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * Kept so settle() can check the request code and hand the result back to the screen
         * below.
         */
        final IntentForResult start;

        Screen(ActivityController<? extends Activity> controller, IntentForResult start) {
            this.controller = controller;
            this.start = start;
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        TestSupport.startBackend();
        // Sticky, so a receiver registered later still gets it at once: level 76 of scale 100.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent intent;
        String name = System.getProperty("app.activity", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.contains(".") ? name : "lanrirel.teccreations." + name);
        }
        // "monthly=true,page=3" gives a boolean extra monthly and a String extra page "3"; an
        // empty property splits into one empty entry, which has no "=" and is skipped.
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                else intent.putExtra(kv[0], kv[1]);
            }
        }
        // Request code -1 marks a plain start, so settle() never hands a result to a screen below
        // this one.
        bringUp(new IntentForResult(intent, -1, null));
        settle();
        // Steps stop at the first missing index, so a gap ends the run; they also stop once every
        // screen has closed.
        for (int i = 0; System.getProperty("app.step." + i) != null && !screens.isEmpty(); i++) {
            String step = System.getProperty("app.step." + i);
            System.out.println(step);
            Activity shown = screens.peek().controller.get();
            String target = step.substring(step.indexOf('=') + 1);
            if (step.startsWith("type=")) {
                // The target must contain ':'; only the first one splits, so "type=amount:10:5"
                // puts "10:5" into the view with id amount.
                View view = find(shown, target.substring(0, target.indexOf(':')));
                if (view instanceof TextView) ((TextView) view).setText(target.substring(target.indexOf(':') + 1));
                else System.out.println("  (not on the screen)");
            } else if (target.equals("back")) {
                shown.onBackPressed();
            } else {
                View view = find(shown, target);
                // Climbs to the nearest clickable ancestor but stops at a list row, since rows are
                // usually handled by their list rather than being clickable themselves.
                while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) System.out.println("  (not on the screen)");
                else if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else view.performClick();
            }
            settle();
        }
        if (screens.isEmpty()) System.out.println("closed: no screen is left");
        else print(screens.peek().controller.get());
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void bringUp(IntentForResult start) throws ClassNotFoundException {
        if (!screens.isEmpty()) screens.peek().controller.pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(start.intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, start.intent).setup();
        if (!screens.isEmpty()) screens.peek().controller.stop();
        screens.push(new Screen(controller, start));
    }

    /** Waits for the shown screen's work, then brings up what it started or goes back when it finished. */
    private void settle() throws ClassNotFoundException {
        while (!screens.isEmpty()) {
            Activity top = screens.peek().controller.get();
            // Each screen gets up to 3000 ms to finish or start another before it counts as
            // settled.
            long end = System.currentTimeMillis() + 3000;
            TestSupport.waitFor(() -> System.currentTimeMillis() > end || top.isFinishing()
                    || shadowOf(top).peekNextStartedActivityForResult() != null);
            IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                bringUp(started);
            } else if (started != null) {
                System.out.println("started outside the app: " + started.intent);
            } else if (top.isFinishing()) {
                Screen done = screens.pop();
                // Only a resumed screen is paused and stopped, so the lifecycle only moves forward
                // before destroy.
                if (((LifecycleOwner) top).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) done.controller.pause().stop();
                done.controller.destroy();
                // If the screen below is finishing too, the next round pops it without a restart
                // or a result.
                if (screens.isEmpty() || screens.peek().controller.get().isFinishing()) continue;
                // Only a start for result carries a request code of 0 or more; plain starts and
                // the first launch carry -1.
                if (done.start.requestCode >= 0) {
                    shadowOf(screens.peek().controller.get()).receiveResult(done.start.intent,
                            shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                screens.peek().controller.restart().resume();
            } else {
                return;
            }
        }
    }

    /** The shown view with the id of that name, else the first shown view that shows that text. */
    private static View find(Activity activity, String target) {
        // An unknown name gives id 0, and a view that is missing or hidden sends the lookup on to
        // the text search.
        View byId = activity.findViewById(activity.getResources().getIdentifier(target, "id", activity.getPackageName()));
        return byId != null && byId.isShown() ? byId : findText(activity.getWindow().getDecorView(), target);
    }

    /** Scrolls the lists row by row, as a user would, to find a row that shows the text. */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // A space is appended to both sides, so "Save" matches "Save" and "Save draft" but not
        // "Saved".
        if (view instanceof TextView && (((TextView) view).getText().toString() + " ").startsWith(text + " ")) return view;
        // A list is searched once per row, using the adapter's item count or the AbsListView
        // count; any other view counts as one row, so its children are searched once.
        int rows = view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null ? ((RecyclerView) view).getAdapter().getItemCount()
                : view instanceof AbsListView ? ((AbsListView) view).getCount() : 1;
        for (int row = 0; row < rows; row++) {
            if (view instanceof RecyclerView) ((RecyclerView) view).scrollToPosition(row);
            if (view instanceof AbsListView) ((AbsListView) view).setSelection(row);
            // Measure and layout after each scroll, so the row scrolled to has a child view before
            // the children are searched.
            if (rows > 1) {
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("showing: " + activity.getClass().getName());
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("title: " + title);
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText().toString().trim().replaceAll("\\s*\\n\\s*", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
