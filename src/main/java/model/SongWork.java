package model;

/** The work shown on the online player's page: its id, title and the singer's user id. */
public class SongWork {
	private String id;
	private String title;
	private String userId;

	public SongWork(String id, String title, String userId) {
		this.id = id;
		this.title = title;
		this.userId = userId;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}
}
