/* Stand-in for Google Play Billing (a billing service, not rebuilt here). It answers unpaid: no purchases
 * and no products unless a test's own call to BillingStandIn puts them there; a flow without one ends as
 * USER_CANCELED. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
