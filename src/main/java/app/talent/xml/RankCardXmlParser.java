package app.talent.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import app.talent.model.RankCard;
import app.xml.ResultListHandler;

/**
 * 达人广场榜单XML解析类: one RankCard per item element, read only after a result with
 * error_code "0". The attributes carry the card's field names.
 */
public class RankCardXmlParser extends ResultListHandler<RankCard> {

	public RankCardXmlParser() {
		super("item");
	}

	public ArrayList<RankCard> getResult() {
		return items();
	}

	@Override
	protected RankCard readItem(Attributes attributes) {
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
		return card;
	}
}
