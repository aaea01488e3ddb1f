package lanrirel.teccreations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the start command's host. It starts the stand-in server, launches the launcher
 * activity (or -Dapp.activity with -Dapp.extras "k=v,k=v"), does what the system does when a
 * screen starts another (brings it up), taps the views named in -Dapp.clicks, and prints the
 * screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        TestSupport.startBackend();
        Intent intent;
        String name = System.getProperty("app.activity", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.contains(".") ? name : "lanrirel.teccreations." + name);
        }
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                else intent.putExtra(kv[0], kv[1]);
            }
        }
        Activity shown = bringUp(intent);
        for (String click : System.getProperty("app.clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            System.out.println("tap: " + click);
            shown.findViewById(shown.getResources().getIdentifier(click, "id", shown.getPackageName())).performClick();
            Activity next = followStarts(shown);
            shown = next != null ? next : shown;
        }
        print(shown);
    }

    private Activity bringUp(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Activity next = followStarts(activity);
        return next != null ? next : activity;
    }

    /** Waits for the screen's work, then brings up the activity it started, if any. */
    private Activity followStarts(Activity activity) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end || shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null || started.getComponent() == null) {
            if (started != null) System.out.println("started outside the app: " + started);
            return null;
        }
        return bringUp(started);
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
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
