/*
 * SAX handler that builds a list of RankedItem entries, one for each record element of a result
 * document. Nothing is read until a result element reports error_code 0. The info element's
 * play_url is stored and prefixed onto each record's id and bg_path to form links. startDocument
 * must run first to create the list that startElement appends to and getChorusList returns.
 */
package app.chorus.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.model.RankedItem;

public class ChorusRecordParser extends DefaultHandler
{
	/**
	 * Non-zero start value keeps records from being collected before the result element is seen;
	 * it is not reset between documents.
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

	public ArrayList<RankedItem> getChorusList()
	{
		return this.chorusList;
	}
	
	public void startDocument() throws SAXException 
	{
		// Called by the SAX parser before any element, so the list exists by the time the first
		// record is added.
		this.chorusList = new ArrayList<RankedItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("result".equals(localName))
		{
			this.errorCode = attributes.getValue("error_code").trim();
		}
		
		// Because the check follows the result branch, a result element with error_code 0 opens
		// the gate at once.
		if(this.errorCode.equals("0"))
		{
			if("info".equals(localName))
			{
				// 获取路径
				this.playUrl = attributes.getValue("play_url");
			}
			else if("record".equals(localName))
			{
				RankedItem record = new RankedItem();
				record.setName(attributes.getValue("id")); //chorus_id
				record.setThumbnail(attributes.getValue("song_id")); //song_id
				record.setAuthor(attributes.getValue("idint")); //idint
				record.setLargeImage(attributes.getValue("song_name").trim()); //song_name
				record.setNote(attributes.getValue("bg_path"));
				// Missing, blank or unparsable totals all fall back to 0; " 7" is trimmed and
				// gives 7.
				String total = attributes.getValue("total");
				if(total != null && total.trim().length()>0)
				{
					try
					{
						record.setPosition(Integer.parseInt(total.trim())); //total
					}
					catch(NumberFormatException e)
					{
						record.setPosition(0);
					}
				}
				else
				{
					record.setPosition(0);
				}
				record.setPublishTime(attributes.getValue("create_date"));//create_date
				record.setSummary(this.playUrl+attributes.getValue("id"));
				// Both links depend on info having been read earlier; with no info yet, the prefix
				// is the text "null".
				record.setBadge(this.playUrl+attributes.getValue("bg_path"));
				
				attributes.getValue("song_id");
				record.setCoverUrl(attributes.getValue("song_icon"));
				
				this.chorusList.add(record);
			}
		}
	}
}
