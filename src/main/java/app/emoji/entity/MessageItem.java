/*
 * Holds one list entry's metadata plus an extras string stored the same way as MessageInfo
 * content: hex of bytes that may be KCryptor-encrypted, holding a JSON object. getExtraMap and
 * setExtraMap convert between that string and a map. copy duplicates every field, and compareTo
 * orders entries by sortKey when they are sorted.
 */
package app.emoji.entity;

import com.welrafen.kcrypt.KCryptor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.util2.ByteUtils;

public class MessageItem implements Serializable, Comparable<MessageItem> {

	private static final long serialVersionUID = 1L;

	private String key = null;
	private int index = 0;
	private String title = null;
	private String sortKey = null;
	private String sender = null;
	private String preview = null;
	/**
	 * A new item defaults to type 2, with every flag false and every other number 0. The
	 * five-argument constructor keeps these defaults for the fields it does not take.
	 */
	private int type = 2;
	private boolean pinned = false;
	private boolean read = false;
	private int state = 0;
	private int count = 0;
	private int timestamp = 0;
	private int priority = 0;
	private boolean deleted = false;
	public String extras = null;
	
	public MessageItem(){
		super();
	}
	
	public MessageItem copy() {
		// Every field is a primitive or an immutable String, so sharing the values is harmless.
		// extras is set separately because the full constructor has no parameter for it.
		MessageItem messageInfo = new MessageItem(
				key, index, title, sortKey, sender,
				preview, type, pinned, read,
				state, count, timestamp, priority, deleted);
		messageInfo.extras = extras;
		return messageInfo;
	}

	// Extras are stored as a hex string, optionally encrypted, holding a JSON object
	public HashMap<Object, Object> getExtraMap() {
		HashMap<Object, Object> extrasMap = new HashMap<>();
		if (extras != null) {
			byte[] extrasBytes = ByteUtils.hexToBytes(extras);
			byte[] decrypted = KCryptor.isEncrypted(extrasBytes) ? KCryptor.decrypt(extrasBytes) : extrasBytes;
			// Any exception from decoding or parsing is dropped silently, and the map is returned
			// as filled so far, normally empty. Keys are trimmed, so keys that differ only by
			// whitespace merge into one.
			try {
				String dataStr = new String(decrypted, "utf-8");
				JSONObject extrasObject = new JSONObject(dataStr);
				Iterator<String> keyIterator = extrasObject.keys();
				while (keyIterator.hasNext()) {
					String rawKey = keyIterator.next();
					String key = rawKey.trim();
					Object val = extrasObject.get(rawKey);							
					extrasMap.put(key, val);
				}
			} catch (Exception e) {
			}
		}
		return extrasMap;
	}
	
	/**
	 * Overwrites extras with the encrypted hex of mapToJson's output. Since every value is quoted
	 * there, getExtraMap returns them as strings; for example, a count of 3 comes back as "3".
	 */
	public void setExtraMap(HashMap<Object, Object> extrasMap) {
		String dataStr = MessageInfo.mapToJson(extrasMap);
		byte[] dataBytes = dataStr.getBytes();
		byte[] encrypted = KCryptor.encrypt(dataBytes);
		String dataHex = ByteUtils.toHexString(encrypted);
		extras = dataHex;
	}

	public MessageItem(String key, int index, String title, String sortKey, String sender, String preview, int type, boolean pinned, boolean read, int state, int count, int timestamp, int priority, boolean deleted) {
		super();
		this.key = key;
		this.index = index;
		this.title = title;
		this.sortKey = sortKey;
		this.sender = sender;
		this.preview = preview;
		this.type = type;
		this.pinned = pinned;
		this.read = read;
		this.state = state;
		this.count = count;
		this.timestamp = timestamp;
		this.priority = priority;
		this.deleted = deleted;
	}
	
	public MessageItem(String key, int index, int type, String sender, String preview) {
		super();
		this.key = key;
		this.index = index;
		this.type = type;
		this.sender = sender;
		this.preview = preview;
	}

	public String getPreview() {
		return preview;
	}
	
	public String getKey() {
		return key;
	}

	public String getSender() {
		return sender;
	}

	public String getTitle() {
		return title;
	}

	public String getSortKey() {
		return sortKey;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}

	public int getIndex() {
		return index;
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isRead() {
		return read;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getCount() {
		return count;
	}

	public int getState() {
		return state;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Orders by sortKey with String.compareTo. Items with a null sortKey sort after keyed items,
	 * and two null sortKeys compare equal.
	 */
	@Override
	public int compareTo(MessageItem messageInfo) {
		// A null argument throws NullPointerException when its sortKey field is read.
		if (sortKey == null) {
			return messageInfo.sortKey == null ? 0 : (+1);
		}
		if (messageInfo.sortKey == null) {
			return (-1);
		}
		// String.compareTo compares character by character, so "10" sorts before "9". Numeric keys
		// sort in numeric order only when they have equal width.
		return sortKey.compareTo(messageInfo.sortKey);
	}

}
