/*
 * SAX handler that builds HomePage entries from chorusSongList elements, each holding CategoryItem
 * sections taken from its comp children. startElement ignores every element until a result element
 * sets error_code to "0". After that it fills the current song's banner from attributes and
 * records the tag, and characters takes the text of song, song_id and weibo. The end of comp files
 * the banner as a section and starts a new one, and the end of chorusSongList adds the song to the
 * list.
 */
package app.xml;

import app.emoji.bean.CategoryItem;
import app.emoji.bean.HomePage;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @类描述：合唱歌曲XML解析类
 */
public class ChorusSongXmlHandler extends DefaultHandler {

	/**
	 * Starts at "1" so that elements before a result element carrying error_code "0" are skipped.
	 */
	private String errorCode = "1";
	private String currentTag = null;
	private HomePage currentSong = null;// 歌曲对象
	private ArrayList<HomePage> chorusSongs = null;// 合唱歌曲集合
	private String[] typeImages = null;
	private String songText = "";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentTag != null) {

			String theString = new String(ch, start, length);

			// Example: <song>abc</song> followed by <song_id>12</song_id> leaves songText as
			// "abc,12".
			if (currentTag.equals("song")) {
				songText = "";
				songText += theString;
			} else if (currentTag.equals("song_id")) {
				songText += ("," + theString);
			} else if (currentTag.equals("weibo")) {
				currentSong.banner.weibo = theString;
			}
		}
		// Because currentTag is cleared here, only the first characters callback after a start tag
		// is used; text after an end tag and any later chunks are dropped.
		currentTag = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("comp".equals(localName)) {
			if (songText != null && songText.trim().length() > 0) {
				currentSong.banner.songText = songText;
			}
			currentSong.sections.add(currentSong.banner);
			currentSong.banner = new CategoryItem();
		} else if ("chorusSongList".equals(localName)) {
			// 加入到合唱歌曲集合
			chorusSongs.add(currentSong);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equals("result")) {
			errorCode = attributes.getValue("error_code").trim();
		}

		if (errorCode.equals("0")) {
			if (localName.equals("type")) {
				typeImages = new String[4];
				typeImages[0] = attributes.getValue("img1");
				typeImages[1] = attributes.getValue("img2");
				typeImages[2] = attributes.getValue("img3");
				typeImages[3] = attributes.getValue("img4");
			}

			if (localName.equals("chorusSongList")) {
				currentSong = new HomePage();
				// Attributes land in fields with other names: id goes to name, name to subtitle,
				// img to id and position to icon.
				currentSong.name = attributes.getValue("id");
				currentSong.subtitle = attributes.getValue("name");
				currentSong.id = attributes.getValue("img");
				currentSong.icon = attributes.getValue("position");
			}
			if (localName.equals("comp")) {
				currentSong.banner.id = attributes.getValue("id");
				currentSong.banner.name = attributes.getValue("name");
				currentSong.banner.recLength = attributes.getValue("rec_length");
				currentSong.banner.score = attributes.getValue("score");
				currentSong.banner.shareWeibo = attributes
						.getValue("share_weibo");
				currentSong.banner.serverVerifyPage = attributes
						.getValue("server_verify_page");
				currentSong.banner.weiboAttention = attributes
						.getValue("weibo_attention");
			}
			if (localName.equals("song")) {
				currentSong.banner.all = attributes.getValue("all");
				currentSong.banner.flag = attributes.getValue("flag");
			}
			if (localName.equals("weibo")) {
				currentSong.banner.successMsg = attributes
						.getValue("success_msg");
			}

			currentTag = localName;
		}

	}

	public String[] getTypeImages() {
		return typeImages;
	}

	public ArrayList<HomePage> getChorusSongs() {
		return chorusSongs;
	}

	@Override
	public void endDocument() throws SAXException {
		currentSong = null;

	}

	/**
	 * Creates a fresh list for each parse; getChorusSongs returns null before any parse.
	 */
	@Override
	public void startDocument() throws SAXException {
		// 创建集合对象
		chorusSongs = new ArrayList<HomePage>();
	}
}
