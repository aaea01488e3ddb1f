/* Stand-in for Google Play Billing (a billing service, not rebuilt here). It answers unpaid: no purchases
 * and no products unless a test's own call to BillingStandIn puts them there; a flow without one ends as
 * USER_CANCELED. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId, purchaseToken;
    private final int purchaseState;
    boolean acknowledged;

    public Purchase(String productId, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        // Built from the token here; Play Billing reads the order id from the purchase data.
        return "GPA." + purchaseToken;
    }

    public long getPurchaseTime() {
        // Always 0, not the purchase time.
        return 0;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
