/*
 * Carries the fields of a payment order and turns them into a signed query string; each value is
 * set through its setter and starts empty or zero.
 */
package app.pay;

import java.io.Serializable;
import java.net.URLEncoder;

public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";

	private String id = "";

	private String fee = "";

	private String bargainorId = "";

	private String imei = "";

	private int serviceType = 0;

	private String customData = "";

	private String salt = "";

	private int payType = 0;

	/**
	 * 把订单信息转化成查询字符串
	 */
	public String toQueryString() {
		// The sign is the UTF-8 MD5 of the values joined without separators in the order name, id,
		// fee, bargainorId, imei, serviceType, customData (when present), payType, salt; salt
		// appears only in the hash, and customData is URL-encoded in the query but hashed raw.
		String ret = "";
		// A null or blank customData selects the shorter form, leaving it out of both the query
		// and the signature.
		if(customData != null && customData.trim().length() > 0)
			ret = "name=" + name + "&id=" + id + "&fee=" + fee + "&bargainorId="
					+ bargainorId + "&imei=" + imei + "&serviceType="
					 + serviceType + "&payType="
					+ payType + "&customData="
					+ URLEncoder.encode(customData) + "&sign="
					+ Md5Util.md5((name + id + fee + bargainorId + imei
							+ serviceType + customData + payType + salt), "UTF-8");
		else
			ret = "name=" + name + "&id=" + id + "&fee=" + fee + "&bargainorId="
					+ bargainorId + "&imei=" + imei + "&serviceType="
					+ serviceType + "&payType="
					+ payType + "&sign="
					+ Md5Util.md5((name + id + fee + bargainorId + imei
							+ serviceType + payType + salt), "UTF-8");
		return ret;
	}
	
	public OrderInfo() {

	}	
	
	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setBargainorId(String bargainorId) {
		this.bargainorId = bargainorId;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setFee(String fee) {
		this.fee = fee;
	}
	
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

}
