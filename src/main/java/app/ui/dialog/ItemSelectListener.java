/*
 * Callback that receives the value chosen in a selection dialog.
 */
package app.ui.dialog;

public interface ItemSelectListener {

	public void onItemSelected(int position);
	
	
}//end
