package model;

/** One pet offer of the online player: how many pets it sends. */
public class PetItem {
	private int count;

	public int getCount() {
		return count;
	}
}
