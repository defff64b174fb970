package app.dialog2;

/**
 * Told when the live room's more menu closes and the value of a menu entry that was tapped.
 */
public interface MoreMenuListener {

	void onMoreMenuDismissed();

	void onMoreMenuItemClick(String value);
}
