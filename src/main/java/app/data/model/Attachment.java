/*
 * Holds one attachment's name, local path, remote url, thumbnail, hash and transfer progress as a
 * plain Serializable bean; kind has a setter but no getter.
 */
package app.data.model;

import java.io.Serializable;

public class Attachment implements Serializable {
	/**
	 * Fixed so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1174295378183831410L;

	private String name = null;
	private String path = null;
	private String url = null;
	private String kind = "1";
	private String thumbnail = null;
	private String hash = null;

	/**
	 * A new instance reports status 1 and progress 0 until the setters change them.
	 */
	private int status = 1;
	private int progress = 0;

	public int getProgress() {
		return progress;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPath() {
		return path;
	}

	public String getHash() {
		return hash;
	}

	public void setProgress(int p) {
		this.progress = p;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setUrl(String u) {
		this.url = u;
	}

	public void setStatus(int s) {
		this.status = s;
	}

	public void setName(String n) {
		this.name = n;
	}

	public void setThumbnail(String t) {
		this.thumbnail = t;
	}

	public void setPath(String p) {
		this.path = p;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
