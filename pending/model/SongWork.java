package model;

/** The work shown on the online player's page: its id, title and the singer's user id. */
public class SongWork {
	private String id;
	private String title;
	private String userId;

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
