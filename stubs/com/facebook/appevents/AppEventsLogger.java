/* Stand-in for Facebook's AppEventsLogger (an analytics service, not rebuilt here): purchases are kept in
 * memory only, so a test can see what the app logged. */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public final class AppEventsLogger {
    public static final List<String> loggedPurchases = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        // Records an entry such as "4.99 USD" in one static list that every logger shares.
        loggedPurchases.add(amount + " " + currency.getCurrencyCode());
    }
}
