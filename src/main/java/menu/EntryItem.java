package menu;

/** One entry waiting to be shown in the online player's menu. */
public class EntryItem {
}
