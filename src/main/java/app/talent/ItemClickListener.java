/*
 * Callback for a tap on a cover, passing that item's type code.
 */
package app.talent;

public interface ItemClickListener {
    void onCoverClick(String typeCode);
}
