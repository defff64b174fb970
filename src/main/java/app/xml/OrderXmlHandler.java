/*
 * SAX handler that adds one PaySettings per order element to a list created in the constructor, so
 * reusing the handler appends to the same list that getOrders returns.
 */
package app.xml;

import app.pay.PaySettings;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @类描述：生成支付订单XML解析类
 */
public class OrderXmlHandler extends DefaultHandler {
	private final String orderTag = "order";
	private final String payTypeTag = "payType";
	private final String serviceCodeTag = "serviceCode";
	private final String accountTag = "account";
	private final String customDataTag = "customData";
	private ArrayList<PaySettings> orders = null;

	public OrderXmlHandler() {
		orders = new ArrayList<PaySettings>();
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
			PaySettings order = new PaySettings();
			// serviceCode fills state and payType fills type; both must be integers, or parseInt
			// throws NumberFormatException before the order is added.
			order.setState(Integer.parseInt(attributes
					.getValue(serviceCodeTag)));
			order.setType(Integer.parseInt(attributes.getValue(payTypeTag)));
			// account goes to name and customData to id; an absent attribute leaves the field
			// null.
			order.setName(attributes.getValue(accountTag));
			order.setId(attributes.getValue(customDataTag));
			orders.add(order);
		}
	}

	public ArrayList<PaySettings> getOrders() {
		return orders;
	}

	@Override
	public void startDocument() throws SAXException {

	}

}
