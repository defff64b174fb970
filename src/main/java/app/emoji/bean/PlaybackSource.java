package app.emoji.bean;

public class PlaybackSource {
	private String label = null;
	private String url=null;
	private String iconUrl=null;
	/**
	 * Default level for objects made with the empty constructor.
	 */
	private int level=3;

	public PlaybackSource(){}
	public PlaybackSource(String label, String url, String iconUrl, int level){
		this.label = label;
		this.url = url;
		this.iconUrl = iconUrl;
		this.level = level;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public int getLevel() {
		return level;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
