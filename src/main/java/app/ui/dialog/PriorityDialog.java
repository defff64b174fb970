/*
 * Shows a list of priority levels 0 to 9 with one row checked, and returns the chosen level
 * through a PositionCallback when the yes button is pressed. The adapter reports check changes to
 * onToggle, which records the level and moves the check mark. The title and the cancel flag are
 * stored by setters and applied in onCreate.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;

/**
 * Dialog that lets the user pick a priority level from 0 to 9.
 */
public class PriorityDialog extends Dialog implements PriorityChangeListener{

	private String title = null;

	private ListView listView = null;
	private Context context;

	private boolean cancelable = true;
	private PositionCallback callback;
	private String[] priorityItems;
	private int selectedPriority;
	private PriorityListAdapter adapter = null;
	private String yesText;
	private String noText;

	public PriorityDialog(Context context, int selectedPriority, PositionCallback callback) {
		super( context, R.style.myDialogTheme);
		this.context = context;
		this.callback = callback;
		this.selectedPriority = selectedPriority;
	}
	
	/**
	 * Every toggle records the reported index, but only a check makes the adapter move its mark
	 * and redraw. After an uncheck, the adapter's fallback index becomes the selection.
	 */
	public void onToggle(int index, boolean isCheck) {
		selectedPriority = index;
		if (isCheck){

			if (null == adapter) {
				PriorityListAdapter newAdapter = new PriorityListAdapter(context, priorityItems, index, this);
				listView.setAdapter(newAdapter);
			} else {
				adapter.setSelectedIndex(index);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public String[] buildPriorityItems() {
		
		// The labels are the digits "0" to "9", and each one's position in the array equals its
		// level.
		String priorityItems[] = {Integer.toString(0), Integer.toString(1),
			Integer.toString(2), Integer.toString(3), Integer.toString(4),
			Integer.toString(5),Integer.toString(6),Integer.toString(7),
			Integer.toString(8), Integer.toString(9)};

		return priorityItems;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.set_priority_dialog );

		final TextView zTextView = (TextView)findViewById( R.id.text );

		zTextView.setText( title );

		listView = (ListView)findViewById( R.id.listView );
		priorityItems = buildPriorityItems();
		adapter = new PriorityListAdapter( context,priorityItems,selectedPriority,this);
		listView.setAdapter(adapter);

		final Button zButton1 = (Button)findViewById( R.id.button_yes );
		if( yesText != null ) {
			zButton1.setText( yesText );
		}
		zButton1.setOnClickListener( new View.OnClickListener() {
			public void onClick( final View view ) {
				// The dialog is dismissed first, and then the callback receives the recorded
				// level.
				dismiss();

				if( callback != null ) {
					callback.onPosition(selectedPriority);
				}
			}
		} );

		final Button zButton2 = (Button)findViewById( R.id.button_no );
		if( noText != null ) {
			zButton2.setText( noText );
		}
		zButton2.setOnClickListener( new View.OnClickListener() {
			public void onClick( final View view ) {
				dismiss();
			}
		} );

		// This call goes to the override below, which only stores the flag. onKeyDown applies that
		// flag to the back key, while cancel on outside touch goes to the platform on the next
		// line.
		setCancelable( cancelable );
		setCanceledOnTouchOutside( cancelable );
	}

	
	public boolean onKeyDown( int keyCode, KeyEvent event ) {

		// For the back key: when cancelable, the release dismisses the dialog and the press goes
		// to the platform; when not cancelable, both are consumed so the dialog stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (cancelable) {
					dismiss();

					return false;
				} else {
					return true;
				}
			} else if (cancelable) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only stored; onCreate copies it into the title view, so it has to be set before the first
	 * show.
	 */
	public void setTitle( String atext ) {
		
		title = atext;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

}
