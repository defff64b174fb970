/*
 * Callback that receives the list position whose check button was clicked.
 */
package app.ui.adapter2;

public interface PurchaseCheckListener {
    public void onCheckClick(int position);
}
