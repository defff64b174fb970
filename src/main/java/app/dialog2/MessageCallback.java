/*
 * Callbacks for received text, messages from a sender, path-carrying cancel and record events, and
 * user mentions.
 */
package app.dialog2;

import app.gift2.UserInfo2;

public interface MessageCallback {
	
	public void onTextReceived(String text);
	public void onMessageFrom(UserInfo2 sender, String text);
	public void onCancel(String path);
	public void onRecord(String path, String after, long len);
	public void onMentionUser(String userName);
	default void onAtUser(String userName) {}

}
