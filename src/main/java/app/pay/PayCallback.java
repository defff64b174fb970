package app.pay;

/**
 * 支付接口 
 */
public interface PayCallback {
	/**
	 * 支付结束以后的回调
	 */
	public void onPayResult(String errInfo);
}
