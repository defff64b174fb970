package app.emoji.bean;

import app.download2.AccountDbManager;

/**
 * One in-app purchase kept until the server has credited it: the user it was bought by, the
 * store's order id, purchase token and product id, the order's title and local date, the store's
 * purchase time, the signature (developer payload) and whether the server has credited it.
 */
public class OrderRecord {
    private String userId;
    private String orderId;
    private String token;
    private String productId;
    private String title;
    private String date;
    private long purchaseTime;
    private String signature;
    private boolean completed;

    public OrderRecord() {
    }

    /**
     * A new purchase belongs to the user logged in when it is made.
     */
    public OrderRecord(String orderId, String token, String productId, String title, String date,
                       long purchaseTime, String signature, boolean completed) {
        this.userId = AccountDbManager.getInstance().getCurrentUserId();
        this.orderId = orderId;
        this.token = token;
        this.productId = productId;
        this.title = title;
        this.date = date;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
        this.completed = completed;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
