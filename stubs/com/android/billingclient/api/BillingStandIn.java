/* Stand-in for Google Play Billing (a billing service, not rebuilt here). It answers unpaid: no purchases
 * and no products unless a test's own call to BillingStandIn puts them there; a flow without one ends as
 * USER_CANCELED. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** What the stand-in store holds. Empty unless a test puts something here; nothing else writes it. */
public final class BillingStandIn {
    static final List<Purchase> owned = new ArrayList<>();
    static final List<ProductDetails> products = new ArrayList<>();
    static Purchase nextFlowPurchase;

    private BillingStandIn() {
    }

    public static void addOwnedPurchase(Purchase purchase) { owned.add(purchase); }
    public static void addProduct(ProductDetails details) { products.add(details); }
    /** The purchase that the next billing flow completes with; without one the flow is cancelled. */
    public static void completeNextFlowWith(Purchase purchase) { nextFlowPurchase = purchase; }

    public static void reset() {
        owned.clear();
        products.clear();
        nextFlowPurchase = null;
    }

    static String typeOf(Purchase purchase) {
        for (ProductDetails p : products) {
            if (p.getProductId().equals(purchase.getProducts().get(0))) return p.getProductType();
        }
        return purchase.getProducts().get(0).equals("upgrade_pro") ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }
}
