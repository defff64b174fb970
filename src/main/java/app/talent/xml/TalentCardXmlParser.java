/*
 * Turns the SAX attributes of each "item" element into a new TalentCard; the base handler is given
 * that element name in the constructor and gathers what readItem returns, and getResult hands back
 * that list.
 */
package app.talent.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import app.talent.model.TalentCard;
import app.xml.ResultListHandler;

/**
 * 达人榜XML解析类: one TalentCard per item element, read only after a result with
 * error_code "0". The attributes carry the card's field names.
 */
public class TalentCardXmlParser extends ResultListHandler<TalentCard> {

	public TalentCardXmlParser() {
		super("item");
	}

	public ArrayList<TalentCard> getResult() {
		return items();
	}

	@Override
	protected TalentCard readItem(Attributes attributes) {
		TalentCard card = new TalentCard();
		// Attributes.getValue gives null for an absent attribute, so a missing field reaches its
		// setter as null instead of stopping the parse.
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
		return card;
	}
}
