/*
 * SAX handler that reads the state and serviceType attributes of an order element into a PayResult
 * as code and type. getOrder returns null until an order element is seen, and a later order
 * element replaces the earlier result.
 */
package app.xml;

import app.pay.PayResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @类描述：生成支付订单结果XML解析类
 */
public class OrderStateXmlHandler extends DefaultHandler {
	private final String orderTag = "order";
	private final String stateTag = "state";
	private final String serviceTypeTag = "serviceType";
	private PayResult order = null;

	public OrderStateXmlHandler() {
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(orderTag)) {
			order = new PayResult();
			// Both attributes must be integers; a missing or non-numeric one makes parseInt throw
			// NumberFormatException.
			order.setCode(Integer.parseInt(attributes.getValue(stateTag)));
			order.setType(Integer.parseInt(attributes.getValue(serviceTypeTag)));
		}
	}

	public PayResult getOrder() {
		return order;
	}

	@Override
	public void startDocument() throws SAXException {
	}
}
