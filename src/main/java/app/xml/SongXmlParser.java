package app.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import app.talent.model.SongDraft;

/**
 * 歌单XML解析类: one SongDraft per song element, read only after a result with error_code "0".
 * The song attributes carry the names of the JSON song list (sing_id, sing_name, head_url, score,
 * user_name, update_time, play_url and the counts zan, listen, comment, favorite, type); the id,
 * name, cover, singer, score, time, type and is_recode go where the song list rows and the delete
 * prompt read them (title, artist, description, album, genre, lyrics, version, ready).
 */
public class SongXmlParser extends ResultListHandler<SongDraft> {

	public SongXmlParser() {
		super("song");
	}

	public ArrayList<SongDraft> getSongs() {
		return items();
	}

	/** The favourite songs' header reads the number of songs of the reply from the first song. */
	@Override
	public void endDocument() {
		if (!items().isEmpty()) {
			items().get(0).sortOrder = items().size();
		}
	}

	@Override
	protected SongDraft readItem(Attributes attributes) {
		SongDraft song = new SongDraft();
		song.setTitle(attributes.getValue("sing_id"));
		song.setArtist(attributes.getValue("sing_name"));
		song.setDescription(attributes.getValue("head_url"));
		song.setGenre(attributes.getValue("score"));
		song.setAlbum(attributes.getValue("user_name"));
		song.setLyrics(attributes.getValue("update_time"));
		song.setPlayUrl(attributes.getValue("play_url"));
		song.setZan(toInt(attributes.getValue("zan")));
		song.setListen(toInt(attributes.getValue("listen")));
		song.setComment(toInt(attributes.getValue("comment")));
		song.setFavorite(toInt(attributes.getValue("favorite")));
		if (attributes.getValue("type") != null)
			song.setVersion(toInt(attributes.getValue("type")));
		song.setReady(toInt(attributes.getValue("is_recode")) == 1);
		return song;
	}

	private static int toInt(String value) {
		if (value == null || value.trim().length() <= 0) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
