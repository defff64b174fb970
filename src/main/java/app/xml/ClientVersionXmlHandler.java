/*
 * SAX handler that copies the client element's attributes and the newsong element's version into
 * one PagedInfo. The PagedInfo is created in the constructor, so getClientVersion never returns
 * null, and its fields stay at their defaults when those elements are absent.
 */
package app.xml;

import app.emoji.bean.PagedInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @类描述：客户端版本信息XML解析类
 */
public class ClientVersionXmlHandler extends DefaultHandler {
	private PagedInfo clientVersion = null;

	public ClientVersionXmlHandler() {
		// 创建对象
		clientVersion = new PagedInfo();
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
		if (localName.equals("client")) {
			// 从当前标签中获取属性的值

			String clientVersions = attributes.getValue("client_version");

			// A missing or non-numeric procedure_size or is_force_update makes parseInt throw
			// NumberFormatException, which ends the parse.
			int procedureSizes = Integer.parseInt(attributes
					.getValue("procedure_size"));

			String clientVersionURL = attributes
					.getValue("client_version_url");

			int isForceUpdate = Integer.parseInt(attributes
					.getValue("is_force_update"));

			String title = attributes.getValue("title");

			String updateInfo = attributes.getValue("update_info");

			// Fields are reused under other names: client_version goes to title, procedure_size to
			// page, is_force_update to pageCount, client_version_url to subtitle, title to
			// coverUrl and update_info to desc.
			clientVersion.setTitle(clientVersions);
			clientVersion.setPage(procedureSizes);
			clientVersion.setPageCount(isForceUpdate);
			clientVersion.setSubtitle(clientVersionURL);
			clientVersion.setCoverUrl(title);
			clientVersion.setDesc(updateInfo);
		} else if (localName.equals("newsong")) {
			String version = attributes.getValue("version");
			// Only all-digit versions are stored: "12" gives 12, while "1.2" or a missing value
			// leaves totalCount as it was. Digits beyond the int range still make parseInt throw.
			if (version != null && version.matches("[0-9]+")) {
				int c = Integer.parseInt(version);
				clientVersion.setTotalCount(c);
			}
		}
	}

	public PagedInfo getClientVersion() {
		return clientVersion;
	}

	@Override
	public void startDocument() throws SAXException {
	}
}
