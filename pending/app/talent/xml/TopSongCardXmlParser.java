package app.talent.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.talent.model.TopSongCard;

/**
 * 榜单歌曲XML解析类: one TopSongCard per item element, read only after a result with
 * error_code "0". The attributes carry the card's field names.
 */
public class TopSongCardXmlParser extends DefaultHandler {

	private String errorCode = "1";
	private ArrayList<TopSongCard> result = null;

	public ArrayList<TopSongCard> getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = new ArrayList<TopSongCard>();
		errorCode = "1";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			String code = attributes.getValue("error_code");
			errorCode = code == null ? "1" : code.trim();
		} else if ("0".equals(errorCode) && "item".equals(localName)) {
			TopSongCard card = new TopSongCard();
			card.setTitle(attributes.getValue("title"));
			card.setSubtitle(attributes.getValue("subtitle"));
			card.setArtist(attributes.getValue("artist"));
			card.setCover(attributes.getValue("cover"));
			card.setLyric(attributes.getValue("lyric"));
			card.setSongName(attributes.getValue("song_name"));
			card.setRank(attributes.getValue("rank"));
			card.setTopSong(attributes.getValue("top_song"));
			card.setDate(attributes.getValue("date"));
			card.setNote(attributes.getValue("note"));
			result.add(card);
		}
	}
}
