/*
 * Builds one TopSongCard from the SAX attributes of each "item" element; the base handler, given
 * that name in the constructor, gathers the cards, and getResult returns them.
 */
package app.talent.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import app.talent.model.TopSongCard;
import app.xml.ResultListHandler;

/**
 * 榜单歌曲XML解析类: one TopSongCard per item element, read only after a result with
 * error_code "0". The attributes carry the card's field names.
 */
public class TopSongCardXmlParser extends ResultListHandler<TopSongCard> {

	public TopSongCardXmlParser() {
		super("item");
	}

	public ArrayList<TopSongCard> getResult() {
		return items();
	}

	@Override
	protected TopSongCard readItem(Attributes attributes) {
		TopSongCard card = new TopSongCard();
		card.setTitle(attributes.getValue("title"));
		card.setSubtitle(attributes.getValue("subtitle"));
		card.setArtist(attributes.getValue("artist"));
		card.setCover(attributes.getValue("cover"));
		card.setLyric(attributes.getValue("lyric"));
		// The song title is read from song_name, not from name as the talent cards do; any absent
		// attribute is passed to its setter as null.
		card.setSongName(attributes.getValue("song_name"));
		card.setRank(attributes.getValue("rank"));
		card.setTopSong(attributes.getValue("top_song"));
		card.setDate(attributes.getValue("date"));
		card.setNote(attributes.getValue("note"));
		return card;
	}
}
