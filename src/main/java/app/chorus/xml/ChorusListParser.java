/*
 * SAX handler that turns a result document into a list of RankedItem entries, one for each chorus
 * element. Elements are only read after a result element has reported error_code 0. The info
 * element's play_url is kept so later chorus items can build their play link from it.
 * startDocument creates the list, startElement fills it, and getChorusList returns it once parsing
 * ends.
 */
package app.chorus.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.model.RankedItem;

public class ChorusListParser extends DefaultHandler 
{
	/**
	 * Starts non-zero so nothing is collected until a result element sets it to "0"; startDocument
	 * does not reset it, so a reused handler keeps the last document's code.
	 */
	private String errorCode = "1";
	private ArrayList<RankedItem> chorusList = null;
	private String playUrl = null;
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
	}

	
	/**
	 * Null until startDocument has run; the parser fills this same list rather than a copy.
	 */
	public ArrayList<RankedItem> getChorusList()
	{
		return this.chorusList;
	}
	
	public void startDocument() throws SAXException 
	{
		this.chorusList = new ArrayList<RankedItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		if("result".equals(localName))
		{
			this.errorCode = attributes.getValue("error_code").trim();
		}
		
		// Tested right after result is read, so the gate opens on the result element itself and
		// stays open for every later element.
		if(this.errorCode.equals("0"))
		{
			if("info".equals(localName))
			{
				// 获取路径
				this.playUrl = attributes.getValue("play_url");
			}
			else if("chorus".equals(localName))
			{
				RankedItem chorus = new RankedItem();
				chorus.setName(attributes.getValue("id")); //chorus_id
				chorus.setThumbnail(attributes.getValue("song_id")); //song_id
				chorus.setAuthor(attributes.getValue("idint")); //idint
				chorus.setLargeImage(attributes.getValue("song_name").trim()); //song_name
				// A blank, missing or non-numeric total becomes position 0, e.g. " 12 " gives 12
				// and "12a" gives 0.
				String total = attributes.getValue("total");
				if(total != null && total.trim().length()>0)
				{
					try
					{
						chorus.setPosition(Integer.parseInt(total.trim())); //total
					}
					catch(NumberFormatException e)
					{
						chorus.setPosition(0);
					}
				}
				else
				{
					chorus.setPosition(0);
				}
				chorus.setPublishTime(attributes.getValue("create_date"));//create_date
				chorus.setPlayCount(attributes.getValue("chorus_nick_name")); //chorus_nick_name
				chorus.setTag(attributes.getValue("chorus_user_id")); //chorus_user_id
				// The info element must come before chorus elements; otherwise playUrl is still
				// null and the link begins with the text "null".
				chorus.setSummary(this.playUrl+attributes.getValue("id"));
				chorus.setCoverUrl(attributes.getValue("song_icon"));
				
				this.chorusList.add(chorus);
			}
		}
	}
}
