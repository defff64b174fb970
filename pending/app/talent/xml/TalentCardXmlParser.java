package app.talent.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.talent.model.TalentCard;

/**
 * 达人榜XML解析类: one TalentCard per item element, read only after a result with
 * error_code "0". The attributes carry the card's field names.
 */
public class TalentCardXmlParser extends DefaultHandler {

	private String errorCode = "1";
	private ArrayList<TalentCard> result = null;

	public ArrayList<TalentCard> getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = new ArrayList<TalentCard>();
		errorCode = "1";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			String code = attributes.getValue("error_code");
			errorCode = code == null ? "1" : code.trim();
		} else if ("0".equals(errorCode) && "item".equals(localName)) {
			TalentCard card = new TalentCard();
			card.setTitle(attributes.getValue("title"));
			card.setSubtitle(attributes.getValue("subtitle"));
			card.setArtist(attributes.getValue("artist"));
			card.setCover(attributes.getValue("cover"));
			card.setLyric(attributes.getValue("lyric"));
			card.setName(attributes.getValue("name"));
			card.setRank(attributes.getValue("rank"));
			card.setTopSong(attributes.getValue("top_song"));
			card.setDate(attributes.getValue("date"));
			card.setNote(attributes.getValue("note"));
			card.setExtra(attributes.getValue("extra"));
			result.add(card);
		}
	}
}
