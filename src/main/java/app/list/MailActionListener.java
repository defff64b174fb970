/*
 * Callback contract that mail list rows use to report taps, each call carrying the tapped row's
 * position.
 */
package app.list;

public interface MailActionListener {

	public abstract void onUserClick(int position);

	public abstract void onCoverClick(int position);

	public abstract void onRewardClick(int position);
	
	public abstract void onPlayClick(int position);

}
