package app.family;

/**
 * Receives the adapter position of the tapped member row.
 */
public interface FamilyActionListener2 {
    void onMemberSelected(int pos);
}
