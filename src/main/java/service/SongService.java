package service;

/** Sends a text about a song (its id) to the server; a failure comes back as the exception. */
public interface SongService {
	void send(String content, String songId) throws Exception;
}
