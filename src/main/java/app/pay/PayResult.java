/*
 * Holds one order-state result: a return code and a purchase type, both read by pollOrderResult.
 */
package app.pay;

/**
 * 包装支付的结果
 */
public class PayResult {
	/**
	 * 支付的返回码
	 **/
	private int code = 0;
	/**
	 * 支付的类型,校验的结果是单曲还是包月
	 **/
	private int type = 0;

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setType(int type) {
		this.type = type;
	}
}
