/*
 * SAX handler that collects one Record for each record element in a result document. Parsing
 * starts only after a result element reports error_code 0. The info element supplies four base
 * URLs (space, head, bg and play) that are kept in fields and joined with path attributes of each
 * later record. Numeric attributes are turned into ints with fallbacks, and lrc_type is remapped
 * before being stored. startDocument creates the list that getSongs returns.
 */
package app.chorus.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.model.Record;

public class SongListParser extends DefaultHandler
{
	/**
	 * Stays "1" until a result element sets it; it is not reset by startDocument.
	 */
	private String errorCode = "1";
	private ArrayList<Record> songList = null;
	private String spaceUrl = null;
	private String headUrl = null;
	private String bgUrl = null;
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

	
	public ArrayList<Record> getSongs()
	{
		return this.songList;
	}
	
	public void startDocument() throws SAXException 
	{
		this.songList = new ArrayList<Record>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		if("result".equals(localName))
		{
			this.errorCode = attributes.getValue("error_code").trim();
		}
		
		// Evaluated after the result branch, so records are gathered only once error_code "0" has
		// been read.
		if(this.errorCode.equals("0"))
		{
			// The base URLs persist for all following records, so info has to come before them for
			// the links to be complete.
			if("info".equals(localName))
			{
				// 获取各路径
				this.spaceUrl = attributes.getValue("space_url");
				this.headUrl = attributes.getValue("head_url");
				this.bgUrl = attributes.getValue("bg_url");
				this.playUrl = attributes.getValue("play_url");
			}
			else if("record".equals(localName))
			{
				Record record = new Record();
				
				record.cacheKey = attributes.getValue("id");
				record.title = attributes.getValue("idint");
				record.artist = attributes.getValue("user_id");
				record.setPlaylistId(attributes.getValue("song_id")); 
				record.cover = attributes.getValue("nick_name");
				record.url = attributes.getValue("gender");
				record.lyricUrl = attributes.getValue("song_name");
				String total = attributes.getValue("total");
				// Blank, missing or non-numeric totals give duration 0; " 30 " gives 30.
				if(total != null && total.trim().length()>0)
				{
					try
					{
						record.duration = Integer.parseInt(total.trim());
					}
					catch(NumberFormatException e)
					{
						record.duration = 0;
					}
				}
				else
				{
					record.duration = 0;
				}
				record.source = attributes.getValue("create_date");
				
				// Each link is a stored base URL followed by a path or id attribute; a base not
				// yet set adds the text "null" in front.
				record.extra = this.spaceUrl+attributes.getValue("user_id");
				record.lyric = this.headUrl+attributes.getValue("head_path");
				record.subtitle = this.playUrl+attributes.getValue("id");
				record.trackId = this.bgUrl+attributes.getValue("bg_path");
				record.remark = this.bgUrl+attributes.getValue("tone_path");
				
				record.lyricFormat = attributes.getValue("chorus_id");

				String lrcType = attributes.getValue("lrc_type");
				
				// An lrc_type of 5 is stored as 2, any other number as itself (3 stays 3), and a
				// blank or missing value as 0.
				if(lrcType != null && lrcType.trim().length()>0)
				{
					int type = Integer.parseInt(lrcType);
					
					if(type==5)
					{
						record.pageNumber = 2;
					}
					else
					{
						record.pageNumber = type;
					}
				}
				else
				{
					record.pageNumber = 0;
				}
				
				record.sourceName = this.bgUrl+attributes.getValue("lrc_path");
				
				// Set to 2 for every record regardless of the attributes.
				record.totalCount = 2;
				
				this.songList.add(record);
			}
		}
	}
}
