// Stand-in for the billing helper's purchase record (the billing service is not part of this
// build): the fields that the app reads. No purchase is ever made, so none is filled in.
package app.pay2;

public class Purchase {
    private int responseCode = -1;
    private String orderId;
    private String purchaseToken;
    private String productId;
    private long purchaseTime;
    private String developerPayload;

    public int getResponseCode() {
        return responseCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
