/*
 * A TextView subclass that sets its typeface from an asset file named by the first attribute of
 * the MyComponent styleable in the layout. It also provides a static storeKeys helper. That helper
 * writes two strings, each built from parts held in OperatorSearch and PrivacyPolicy, into the
 * default shared preferences.
 */
package lanrirel.teccreations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    static String encodedKey = "WP7C1Aeeci70PpkO7IdC";

    // Stores the combined key parts in the default preferences
    static void storeKeys(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("live1_", OperatorSearch.keyPartA + PrivacyPolicy.tokenFirst)
            .commit();
        preferences.edit().putString("inappclicks_", OperatorSearch.keyPartB +
        PrivacyPolicy.tokenSecond).commit();
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 of MyComponent holds the font file name. It is null when the attribute is
        // absent, and then no font is applied. The array is recycled before use, once the value
        // has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyComponent, 0, 0);
        String font = a.getString(0);
        a.recycle();

        setFontFromAsset(font);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyComponent, 0, 0);
        String font = a.getString(0);
        a.recycle();

        setFontFromAsset(font);
    }

    /**
     * The code-only constructor has no attributes and applies no asset font.
     */
    public TextView(Context context) {
        super(context);
    }

    private void setFontFromAsset(String font) {
        // Font loading is skipped in the layout editor preview and when no font is named.
        if (!isInEditMode() && font != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(tf);
        }
    }

}
