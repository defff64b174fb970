package app.emoji.bean;

/**
 * One in-app purchase order: who bought which product, when, with the store's receipt (its
 * purchase token) and signature, and whether the server has credited it yet.
 */
public class OrderRecord {
    private String orderId;
    private String deviceId;
    private String userId;
    private String productId;
    private String title;
    private String price;
    private String payTime;
    private String date;
    private String receipt;
    private String signature;
    private boolean updated;

    public OrderRecord() {
    }

    public OrderRecord(String orderId, String receipt, String productId, String title, String date,
            long payTime, String signature, boolean updated) {
        this.orderId = orderId;
        this.receipt = receipt;
        this.productId = productId;
        this.title = title;
        this.date = date;
        this.payTime = String.valueOf(payTime);
        this.signature = signature;
        this.updated = updated;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /** The day the order was made, as the purchase list shows it. */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getData() {
        return date;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    /** The store's purchase token, kept as the receipt. */
    public String getToken() {
        return receipt;
    }

    /** The purchase token is the receipt. */
    public void setToken(String token) {
        this.receipt = token;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** Whether the server has credited the order. */
    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isCompleted() {
        return updated;
    }

    public boolean isSuccess() {
        return updated;
    }

    public void setCompleted(boolean completed) {
        this.updated = completed;
    }
}
