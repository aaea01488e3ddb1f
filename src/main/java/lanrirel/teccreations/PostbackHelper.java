/*
 * saveRequestKey stores the app's own package name under "requestkey"; checkReferrer then passes
 * only when the given package equals it, "objectId" is still unset or "NA", and the referrer
 * matches. Both share the default preferences file.
 */
package lanrirel.teccreations;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Decides whether this install's postback is to be sent: the consent screen saves the request key
 * of the package, and only a package with a saved key and no postback record yet is reported.
 */
public class PostbackHelper {
    private final SharedPreferences prefs;

    public PostbackHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveRequestKey(Context context) {
        // commit writes synchronously, so the key is stored before the method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("requestkey", context.getPackageName()).commit();
    }

    /** A null referrer accepts any stored referrer. */
    public boolean checkReferrer(String packageName, String referrer) {
        // After saveRequestKey, checkReferrer(own package, null) is true until an objectId is
        // saved; a non-null referrer must equal the stored one, and when none is stored only "NA"
        // matches.
        return packageName.equals(prefs.getString("requestkey", null))
                && prefs.getString("objectId", "NA").equals("NA")
                && (referrer == null || referrer.equals(prefs.getString("referrer", "NA")));
    }
}
