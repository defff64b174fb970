package app.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one item per element of the given name, only after a result element whose error_code is
 * "0"; subclasses turn each element's attributes into an item.
 */
public abstract class ResultListHandler<T> extends DefaultHandler {

	private final String itemName;
	private String errorCode = "1";
	private ArrayList<T> items = null;

	protected ResultListHandler(String itemName) {
		this.itemName = itemName;
	}

	protected ArrayList<T> items() {
		return items;
	}

	protected abstract T readItem(Attributes attributes);

	@Override
	public void startDocument() throws SAXException {
		items = new ArrayList<T>();
		errorCode = "1";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			String code = attributes.getValue("error_code");
			errorCode = code == null ? "1" : code.trim();
		} else if ("0".equals(errorCode) && itemName.equals(localName)) {
			items.add(readItem(attributes));
		}
	}
}
