/*
 * SAX handler that reads one result document into a single Record and a list of RankedItem
 * entries. Nothing is read until a result element reports error_code 0. The info element then
 * provides base URLs and a total that later elements depend on. The record element fills the
 * shared Record, and each chorus element adds one RankedItem, both joining stored base URLs with
 * path attributes. startDocument creates both containers, and getRecord and getChorusList return
 * them after the parse.
 */
package app.chorus.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.model.Record;
import app.model.RankedItem;

public class SpaceParser extends DefaultHandler
{
	/**
	 * Non-zero default means elements before result are skipped; startDocument leaves it
	 * unchanged.
	 */
	private String errorCode = "1";
	private ArrayList<RankedItem> chorusList = null;
	/**
	 * One instance per document: each record element writes into this same object, so a later
	 * record overwrites fields set by an earlier one.
	 */
	private Record record = null;
	private String spaceUrl = null;
	private String headUrl = null;
	private String bgUrl = null;
	private String playUrl = null;
	/**
	 * Taken from info and copied into the Record's duration; stays 0 if no info element comes
	 * first.
	 */
	private int total;

	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	public Record getRecord()
	{
		return this.record;
	}
	
	public ArrayList<RankedItem> getChorusList()
	{
		return this.chorusList;
	}
	
	public void startDocument() throws SAXException 
	{
		// Both containers are replaced here, so results from a previous parse are dropped when the
		// handler is reused.
		this.chorusList = new ArrayList<RankedItem>();
		this.record = new Record();
	}
	
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException
	{
		if("result".equals(localName))
		{
			this.errorCode = attributes.getValue("error_code").trim();
		}
		
		// Runs after the result branch, so the result element carrying "0" already passes.
		if(this.errorCode.equals("0"))
		{
			if("info".equals(localName))
			{
				// 获取各路径
				this.spaceUrl = attributes.getValue("space_url");
				this.headUrl = attributes.getValue("head_url");
				this.bgUrl = attributes.getValue("bg_url");
				this.playUrl = attributes.getValue("play_url");
				// Unlike the per-item totals, this value has no fallback and is parsed as given.
				this.total = Integer.parseInt(attributes.getValue("total"));
			}
			else 
			{
				if ("record".equals(localName)) // 翻唱主音
				{
					this.record.cacheKey = attributes.getValue("id");
					this.record.title = attributes.getValue("idint");
					this.record.artist = attributes.getValue("user_id");
					this.record.setPlaylistId(attributes.getValue("song_id"));
					this.record.cover = attributes.getValue("nick_name");
					this.record.url = attributes.getValue("gender");
					this.record.lyricUrl = attributes.getValue("song_name");

					this.record.source = attributes.getValue("create_date");
					this.record.lyricFormat = attributes.getValue("chorus_id");

					this.record.coverUrl = this.headUrl
							+ attributes.getValue("chorus_head");

					this.record.shareUrl = attributes
							.getValue("chorus_user_id");

					this.record.extra = this.spaceUrl
							+ attributes.getValue("user_id");

					this.record.lyric = this.headUrl
							+ attributes.getValue("head_path");

					this.record.subtitle = this.playUrl
							+ attributes.getValue("id");

					this.record.trackId = this.bgUrl
							+ attributes.getValue("bg_path");

					this.record.remark = this.bgUrl
							+ attributes.getValue("tone_path");

					// Duration comes from the info total, not from the record's own attributes.
					this.record.duration = this.total;

					String lrcType = attributes.getValue("lrc_type");

					// lrc_type 5 is stored as page number 2, other numbers as themselves (4 stays
					// 4), and a missing or blank value as 0.
					if (lrcType != null && lrcType.trim().length() > 0) {
						int type = Integer.parseInt(lrcType);

						if (type == 5) {
							this.record.pageNumber = 2;
						} else {
							this.record.pageNumber = type;
						}
					} else {
						this.record.pageNumber = 0;
					}

					this.record.sourceName = this.bgUrl
							+ attributes.getValue("lrc_path");

					// Fixed at 2 for the record.
					this.record.totalCount = 2;
				}
				else if("chorus".equals(localName))
				{
					RankedItem chorus = new RankedItem();
					chorus.setName(attributes.getValue("id")); 	// 翻唱id
					chorus.setCategory(attributes.getValue("user_id")); //翻唱用户id
					chorus.setImageUrl(attributes.getValue("nick_name"));	//翻唱用户名
					chorus.setDetailUrl(attributes.getValue("gender"));
					chorus.setPublishTime(attributes.getValue("create_date"));//create_date
					String zan = attributes.getValue("zan");
					// For zan, weight and listen, each setter is called only when the attribute is
					// present and non-blank; otherwise it is never called.
					if(zan != null && zan.trim().length()>0)
					{
						chorus.setLikeCount(Integer.parseInt(zan)); //zan
					}
					String weight = attributes.getValue("weight");
					if(weight != null && weight.trim().length()>0)
					{
						chorus.setScore(Integer.parseInt(weight)); //weight
					}
					String listen = attributes.getValue("listen");
					if(listen != null && listen.trim().length()>0)
					{
						chorus.setLevel(Integer.parseInt(listen)); //listen
					}
					// These links need info to have been read first; a base URL that is still null
					// adds the text "null" in front.
					chorus.setSummary(this.playUrl+attributes.getValue("id"));
					chorus.setLabel(this.headUrl+attributes.getValue("head_path"));
					chorus.setSortKey(this.spaceUrl+attributes.getValue("user_id"));
					// chorus_count is parsed with no fallback, so each chorus element is expected
					// to carry a number here.
					chorus.setRank(Integer.parseInt(attributes.getValue("chorus_count")));
					
					this.chorusList.add(chorus);
				}
			}
		}
	}

}
