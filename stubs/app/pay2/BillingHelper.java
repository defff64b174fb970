// Stand-in for the in-app billing helper of the store's billing service (not part of this build):
// only the members that the app calls. Billing is never available here: setup, purchases and
// consumption all report failure, so nothing is ever bought.
package app.pay2;

import android.app.Activity;
import android.content.Intent;

public class BillingHelper {
    /** The billing service is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private PayInfoSink sink;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseDone(BillingResult result, Purchase purchase);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(Purchase purchase, BillingResult result);
    }

    public BillingHelper(Activity activity, String publicKey) {
    }

    /** The sink receives the signed data and signature of a finished purchase; none comes here. */
    public void attach(PayInfoSink sink) {
        this.sink = sink;
    }

    public void enableLogging(boolean enable) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(unavailable());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        listener.onPurchaseDone(unavailable(), null);
    }

    public void consumeAsync(Purchase purchase, PurchaseFinishedListener listener) {
        listener.onPurchaseFinished(purchase, unavailable());
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private static BillingResult unavailable() {
        return new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable");
    }
}
