/* Stand-in for Google Play Billing (a billing service, not rebuilt here). It answers unpaid: no purchases
 * and no products unless a test's own call to BillingStandIn puts them there; a flow without one ends as
 * USER_CANCELED. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
