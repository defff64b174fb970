package app.ui.dialog;

/**
 * Result callback for IosAlertDialog. The negative button and a cancel both send 3, so they cannot
 * be told apart.
 */
public interface DialogResultListener{


	/**
	 * @param dialogResultType 1 for the positive button, 3 for the negative button or a cancel
	 */
	public void onResult(int dialogResultType);
	
	
}//end
