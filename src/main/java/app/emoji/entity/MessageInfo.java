/*
 * Carries one message's metadata plus a content string, kept as hex of bytes that may be
 * KCryptor-encrypted. getDecryptedContent returns that content as text, and getContentMap parses
 * it as a JSON object. setContentMap writes a map back through mapToJson, KCryptor.encrypt and hex
 * encoding, which reverses that read path. MessageItem reuses mapToJson for its extras, and
 * fitSize is a sizing helper that reads no fields.
 */
package app.emoji.entity;

import com.app.hero.ui.context.ScreenAdapter;
import com.welrafen.kcrypt.KCryptor;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.util2.AppLog;
import app.util2.ByteUtils;

public class MessageInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * status starts at -1, and type and count start at 1. The seven-argument constructor sets
	 * count, while the six-argument one leaves it at 1.
	 */
	private int status = -1;
	
	private String name = null;
	
	private String nickname = null;
	
	private String summary = null;
	
	private String sender = null;
	
	private int type = 1;
	
	private int count = 1;
	
	private String content = null;
	
	private String time = null;
	
	private String remark = null;
	
	private boolean flagged = false;
	
	private boolean sent = false;
	
	private String preview = null;

	private boolean deleted = false;
	
	public boolean pinned = false;
	
	public String url = null;

	public long timeMillis = 0;
	
	public String avatar = null;
	
	public String thumb = null;

	// Id of the shared recording, for song-share messages
	private String recordingId = null;
	
	public MessageInfo() {
		super();
	}

	// Content is stored as a hex string, optionally encrypted; returns the plain text
	public String getDecryptedContent() {
		String contentString;
		if (content != null && !content.isEmpty()) {
			byte[] contentBytes = ByteUtils.hexToBytes(content);
			// If hex decoding yields null or no bytes, the raw stored string is returned unchanged
			// and no decryption is attempted.
			if (contentBytes == null || contentBytes.length == 0) {
				return content;
			}
			byte[] contentDecrypted = KCryptor.isEncrypted(contentBytes) ? KCryptor.decrypt(contentBytes) : contentBytes;
			contentString = new String(contentDecrypted, StandardCharsets.UTF_8);
			// When the decoded text is blank after trimming, the raw hex string is returned
			// instead, so non-empty content never comes back as whitespace only. Null or empty
			// content gives an empty string.
			if (contentString.trim().isEmpty()) {
				contentString = content;
			}
			AppLog.logChunked("MessageInfo", "decryptString    result    " + contentString);
		} else {
			contentString = "";
		}
		return contentString;
	}
	
		
	/**
	 * Reads content through the same hex and decrypt path as getDecryptedContent, then copies each
	 * top-level JSON key, trimmed, into the map. Keys that differ only in surrounding whitespace
	 * collapse into one entry, and the later one in iteration order wins. Null content,
	 * undecodable bytes or a parse error give an empty map; the exception is printed, not thrown.
	 */
	public HashMap<Object, Object> getContentMap() {
		HashMap<Object, Object> contentMap = new HashMap<>();
		if (content != null) {
			byte[] contentBytes = ByteUtils.hexToBytes(content);
			if (contentBytes != null && contentBytes.length > 0) {
				try {
					byte[] contentDecrypted = KCryptor.isEncrypted(contentBytes) ? KCryptor.decrypt(contentBytes) : contentBytes;
					String dataStr = new String(contentDecrypted, "utf-8");
					app.util2.AppLog.logChunked("MessageInfo", "dataStr      " + dataStr);
					JSONObject contentObject = new JSONObject(dataStr);
					Iterator<String> keyIterator = contentObject.keys();
					while (keyIterator.hasNext()) {
						String rawKey = keyIterator.next();
						String key = rawKey.trim();
						Object val = contentObject.get(rawKey);							
						contentMap.put(key, val);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return contentMap;
	}
	
	public void setContentMap(HashMap<Object, Object> contentMap) {
		// Replaces content entirely with the encrypted hex of the map. Because mapToJson quotes
		// every value, getContentMap later returns each value as a string.
		String contentStr = mapToJson(contentMap);
		byte[] contentBuffer = contentStr.getBytes();
		byte[] contentEncrypt = KCryptor.encrypt(contentBuffer);
		String contentHex = ByteUtils.toHexString(contentEncrypt);
		setContent(contentHex);
	}

	// Builds a JSON object string with single-quoted keys and values
	public static String mapToJson(HashMap map) {
		// For example, a map holding a=1 and b=x yields {'a':'1','b':'x'}, with entries in HashMap
		// iteration order. An empty map produces no comma, so lastComma is -1 and the result is
		// {}. Keys and values are joined by string concatenation, so a null value is written as
		// 'null'.
		String json = "{";
	    Set<Map.Entry> entrys = map.entrySet();
	    for(Map.Entry entry : entrys){
	    	Object key = entry.getKey();
	    	Object val = entry.getValue();
	    	json += "'" + key + "':";
	    	json += "'" + val + "',";
	    }
	    int lastComma = json.lastIndexOf(",");
	    if (lastComma >= 0) {
	    	json = json.substring(0, lastComma);
	    }
	    json += "}";
		return json;
	}
	
	// Scales the size to pixels and shrinks it to fit a 150 x 150 box, keeping the aspect ratio
	public float[] fitSize(float[] size) {
        float width = ScreenAdapter.scaleToPx(size[0]);
        float height = ScreenAdapter.scaleToPx(size[1]);
        float maxW = ScreenAdapter.scaleToPx(150.0f);
        float maxH = maxW;
        float fitOffset = 1.0f;
        // size must hold at least two values, read as width then height. Scaling happens only when
        // a dimension is oversize, and the smaller of the two ratios is used so that both sides
        // fit. For example, if scaleToPx gives 300 by 150 against a limit of 150, the ratios are
        // 0.5 and 1.0, fitScale is 0.5 and the result is 150 by 75. Smaller sizes come back
        // unscaled, never enlarged.
        if (width > maxW || height > maxH) {
            float firstScale = maxW / width;
            float secondScale = maxH / height;
            float fitScale = firstScale > secondScale ? secondScale : firstScale;
            fitOffset = fitScale;
        }
        float result[] = {width * fitOffset, height * fitOffset};
        return result;
    }
	
	public MessageInfo(String name, int type, String content, String sender, boolean flagged, String time, int count) {
		super();
		this.name = name;
		this.type = type;
		this.content = content;
		this.sender = sender;
		this.flagged = flagged;
		this.time = time;
		this.count = count;
	}
	
	public MessageInfo(String name, String sender, int type, String content, String time, String preview) {
		super();
		this.name = name;
		this.sender = sender;
		this.type = type;
		this.content = content;
		this.time = time;
		this.preview = preview;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public void setSent(boolean sent) {
		this.sent = sent;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getSender() {
		return sender;
	}
	public String getSummary() {
		return summary;
	}
	public String getPreview() {
		return preview;
	}
	public int getStatus() {
		return status;
	}
	public String getContent() {
		return content;
	}
	public int getType() {
		return type;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRemark() {
		return remark;
	}
	public int getCount() {
		return count;
	}
	public String getTime() {
		return time;
	}
	
	public String getNickname() {
		return nickname;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public boolean isSent() {
		return sent;
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	public void setRecordingId(String recordingId) {
		this.recordingId = recordingId;
	}

}
