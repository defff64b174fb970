package app.talent.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.talent.model.RankCard;

/**
 * 达人广场榜单XML解析类: one RankCard per item element, read only after a result with
 * error_code "0". The attributes carry the card's field names.
 */
public class RankCardXmlParser extends DefaultHandler {

	private String errorCode = "1";
	private ArrayList<RankCard> result = null;

	public ArrayList<RankCard> getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = new ArrayList<RankCard>();
		errorCode = "1";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			String code = attributes.getValue("error_code");
			errorCode = code == null ? "1" : code.trim();
		} else if ("0".equals(errorCode) && "item".equals(localName)) {
			RankCard card = new RankCard();
			card.setTitle(attributes.getValue("title"));
			card.setSubtitle(attributes.getValue("subtitle"));
			card.setArtist(attributes.getValue("artist"));
			card.setCover(attributes.getValue("cover"));
			card.setLyric(attributes.getValue("lyric"));
			card.setSongName(attributes.getValue("song_name"));
			card.setRank(attributes.getValue("rank"));
			card.setTopSong(attributes.getValue("top_song"));
			card.setDate(attributes.getValue("date"));
			card.setRiseCount(attributes.getValue("rise_count"));
			result.add(card);
		}
	}
}
