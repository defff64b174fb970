/*
 * Presents a bottom-anchored dialog with a grid of share targets and, when records are given, a
 * second grid with a divider line. The dialog is built once in the constructor, and setItems
 * creates each grid's adapter on first use and refreshes it on later calls. Tapping any grid item
 * reports that item's type to the ItemSelectListener and closes the dialog. The cancel text closes
 * it without a report.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.emoji.bean.ShareItem;

import java.util.ArrayList;

/**
 * Bottom dialog with a share grid and an optional record grid.
 * */
public class ShareDialog implements OnClickListener,OnItemClickListener {

	private Activity activity;  
	private ItemSelectListener listener;  
	private Dialog dialog;
	
    private GridView shareGrid,recordGrid;//分享的grid 和 记录 分享的griad 类型

	private ArrayList<ShareItem> shareItems = null;
	private ArrayList<ShareItem> recordItems = null;//分享的grid 和 记录 分享的griad 类型

    private ShareGridAdapter shareAdapter = null;
	private ShareGridAdapter recordAdapter = null;//分享的grid 和 记录 分享的griad adapter

	private View recordLine;
	
    
	public ShareDialog(Activity activit,ItemSelectListener listener) {
		this.activity = activit;
		this.listener = listener;
		initView();
	}
	
	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(activity); 
		View localView = mInflater.inflate(R.layout.share_dialog_v5_layout, null);
		// A minimum width of the full screen width, together with bottom-left gravity and zero
		// offsets, makes the sheet span the screen along its bottom edge.
		localView.setMinimumWidth( ScreenAdapter.screenWidth);

		this.shareGrid = (GridView) localView.findViewById(R.id.shareGridView);
		this.recordGrid = (GridView) localView.findViewById(R.id.recordGridView);
		this.recordLine = localView.findViewById(R.id.record_line);
		localView.findViewById(R.id.txt_cancel).setOnClickListener(this);
		
		dialog = new Dialog(activity, R.style.ListDialogIOSStyle);
		dialog.setContentView(localView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		window.setAttributes(params);
	}

	private void initRecordGrid(){
		this.recordAdapter = new ShareGridAdapter(recordGrid,recordItems,0);
		this.recordAdapter.setTextSize(12f);
		this.recordAdapter.setIconSize(ScreenAdapter.scaleIntToPx(70));
		this.recordGrid.setAdapter(recordAdapter);

		this.recordGrid.setOnItemClickListener(this);
	}
	
	private void initShareGrid()
	{
		this.shareAdapter = new ShareGridAdapter(shareGrid,shareItems,0);
		this.shareAdapter.setTextSize(11f);
		this.shareGrid.setAdapter(shareAdapter);
		
		this.shareGrid.setOnItemClickListener(this);
	}
	
	/**
	 * The grids have no adapter until this runs, so it belongs before show(). Both lists are kept
	 * by reference, and onItemClick uses them to look up the tapped item.
	 */
	public void setItems(final ArrayList<ShareItem> items,final ArrayList<ShareItem> records){
		
		this.shareItems = items;
		this.recordItems = records;
		if (shareAdapter != null) {
			shareAdapter.setData(items);
			shareAdapter.notifyDataSetChanged();
			// Later calls reuse the adapter and jump back to the first item instead of creating a
			// new adapter.
			shareGrid.setSelection(0);
		} else {
			initShareGrid();
		}

		// A null or empty records list hides the record grid and its line. An earlier record
		// adapter stays in place but is not shown.
		if (records != null && records.size() > 0) {
			recordGrid.setVisibility(View.VISIBLE);
			recordLine.setVisibility(View.VISIBLE);
			if (recordAdapter != null) {
				recordAdapter.setData(records);
				recordAdapter.notifyDataSetChanged();
				recordGrid.setSelection(0);
			} else {
				initRecordGrid();
			}
		} else {
			recordGrid.setVisibility(View.GONE);
			recordLine.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		if( null != listener ){

			// The parent's id tells which grid was tapped, and the listener gets the item's type,
			// not its position.
			if(parent.getId() == R.id.shareGridView){
				listener.onItemSelected(shareItems.get(position).getType());
			}else{
				listener.onItemSelected(recordItems.get(position).getType());
			}
			
		}

		// Runs whether or not a listener is set.
		dialog.dismiss();
	
	}
	
	public void show(){
		this.dialog.show();
		
	}
	
	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
	}
	
	
}//class end
