/*
 * Callback for a tapped tab code, or for a tapped family with its id and name.
 */
package app.family;

public interface FamilyActionListener {

    public void onTabClick(int action);

    public void onFamilyClick(String cId, String familyName);
}
