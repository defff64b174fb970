/*
 * Holds one tag's id and name, readable through getters, plus weight and count, which are only set
 * here; it is Serializable with a fixed version id.
 */
package app.data.model;

import java.io.Serializable;

public class TagItem implements Serializable {
	private static final long serialVersionUID = -7622622706330823462L;

	private String tagName = null;
	private String tagId = null;
	private int weight = 0;
	private int count = 0;

	public String getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagId(String id) {
		this.tagId = id;
	}

	public void setCount(int c) {
		this.count = c;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setWeight(int w) {
		this.weight = w;
	}
}
