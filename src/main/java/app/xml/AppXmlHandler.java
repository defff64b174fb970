/*
 * SAX handler that turns each app element into an App, copying its name, icon, corporation_name,
 * intro and url attributes; element text and other elements are ignored. The list is created once
 * in the constructor, so parsing twice with one handler appends to the same list, and getApps
 * returns that live list.
 */
package app.xml;

import app.emoji.bean.App;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @类描述：应用XML解析类
 */
public class AppXmlHandler extends DefaultHandler {
	private final String appTag = "app";
	private final String nameTag = "name";
	private final String iconTag = "icon";
	private final String corporationTag = "corporation_name";
	private final String introTag = "intro";
	private final String urlTag = "url";
	private ArrayList<App> apps = null;

	public AppXmlHandler() {
		// 创建集合对象
		apps = new ArrayList<App>();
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
		if (localName.equals(appTag)) {
			App app = new App();
			// An absent attribute makes getValue return null, which leaves that field null.
			app.setName(attributes.getValue(nameTag));
			app.setIcon(attributes.getValue(iconTag));
			app.setCorporationName(attributes.getValue(corporationTag));
			app.setIntro(attributes.getValue(introTag));
			app.setUrl(attributes.getValue(urlTag));
			apps.add(app);
		}
	}

	public ArrayList<App> getApps() {
		return apps;
	}

	@Override
	public void startDocument() throws SAXException {
	}
}
