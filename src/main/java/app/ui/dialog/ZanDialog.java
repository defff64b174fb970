/*
 * A bottom-anchored, full-width dialog that shows a grid of items with a progress section above
 * it. setData stores the list, the counts and the level, then redraws at once; the grid adapter is
 * created on the first call. Tapping a cell reports its position to the IndexSelectListener and
 * closes the dialog, while the cancel view only closes it. The progress section sizes a bar by
 * currentCount over totalCount, draws icons for the current and next level, and places a count
 * label at the end of the fill.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyGridView;

import app.model5.PageSlice;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.TextUtil;

import java.util.ArrayList;

public class ZanDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private int level;
    private int currentCount;
    private int totalCount;
    private Activity activity;
    private View rootView=null;
    private Dialog dialog;
    private MyGridView gridView=null;
    private ArrayList<PageSlice> pets=null;
    private ZanGridAdapter adapter=null;
    private IndexSelectListener listener=null;

    public ZanDialog(Activity activity,IndexSelectListener listener) {
        this.activity = activity;
        this.listener=listener;
        initViews();
    }

    private void initViews() {
        rootView= LayoutInflater.from(activity).inflate(R.layout.onlineplayer_zan_dialog_layout,null);
        // The content is at least screen width. Together with the gravity and zero offsets below,
        // this pins the dialog to the bottom edge across the full width.
        rootView.setMinimumWidth(ScreenAdapter.screenWidth);
        gridView=(MyGridView)rootView.findViewById(R.id.myGideView);
        View cancelView=rootView.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(ZanDialog.this);
        dialog=new Dialog(activity,R.style.ListDialogIOSStyle);
        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window=dialog.getWindow();
        window.setGravity(Gravity.LEFT|Gravity.BOTTOM);
        WindowManager.LayoutParams params=window.getAttributes();
        params.x=0;
        params.y=0;
        window.setAttributes(params);
    }

    private void refreshViews() {

        // The first call builds the adapter around the list given at that time; later calls only
        // notify the existing adapter.
        if(adapter==null){
            adapter=new ZanGridAdapter(gridView,pets);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(ZanDialog.this);
        }else{
            adapter.notifyDataSetChanged();
        }
        // With fewer than two items, the progress section is hidden. The other branch reads
        // pets.get(1), so it needs at least two items.
        if(pets==null || pets.size()<2){
            rootView.findViewById(R.id.petLevLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.dialogView).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.petLevLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dialogView).setVisibility(View.VISIBLE);
            ImageView imageView =(ImageView)rootView.findViewById(R.id.topImageView);
            int width=0;
            // The fill width is capped at the full bar, which also covers a total of zero.
            // Otherwise it is the ratio times the bar length; for example, 3 of 10 on a 200 px bar
            // gives 60 px.
            if(currentCount>=totalCount){
                width=AppUtils.getDimensionPixels(R.dimen.pet_progress_bar_len);
            }else {
                double tempW=(currentCount*1.0)/totalCount;
                double tempLen=AppUtils.getDimensionPixels(R.dimen.pet_progress_bar_len);
                width= (int) (tempW*tempLen);
            }

            imageView.getLayoutParams().width=width;
            ImageView startPetView=(ImageView)rootView.findViewById(R.id.startPetView);
            ImageView endPetView=(ImageView)rootView.findViewById(R.id.endPetView);
            // The icon comes from the second item's title. It is loaded from the cached image path
            // and scaled to the pet size, with a default drawable used if loading fails.
            PageSlice petSlice=pets.get(1);
            String URL=petSlice.getTitle();
            String path=DataCacheUtil.INSTANCE.getAppImagePath(URL);
            int petLen=AppUtils.getDimensionPixels(R.dimen.pet_progress_pet_len);
            Bitmap bitmap=ImageUtils.loadScaledFile(path,petLen,petLen);
            if(bitmap==null){
                bitmap=ImageUtils.loadResourceResized(R.drawable.pet_default, petLen,petLen);
            }
            // The start view shows level copies of the icon (hidden at level 0) and the end view
            // shows level+1 copies, so level 2 shows two copies and three copies.
            if(level==0){
                startPetView.setVisibility(View.GONE);
            }else if(level==1){
                startPetView.setVisibility(View.VISIBLE);
                startPetView.setImageBitmap(bitmap);
            }else{
                startPetView.setVisibility(View.VISIBLE);
                Bitmap oldbitmap=ImageUtils.tileHorizontally(bitmap,level);
                startPetView.setImageBitmap(oldbitmap);
            }
            Bitmap newbitmap=ImageUtils.tileHorizontally(bitmap,level+1);
            endPetView.setImageBitmap(newbitmap);


            TextView progressView=(TextView) rootView.findViewById(R.id.dialogView);
            String text=currentCount+"/"+totalCount;
            progressView.setText(text);
            int currentLen= TextUtil.measureTextWidth(text,AppUtils.getDimensionPixels(R.dimen.pet_progress_text_size));
            int maxLen=ImageUtils.getResourceWidth(R.drawable.online_progress_dialog);
            int deltaLen=0;
            // The label is shifted left of the fill end by half its width. When the measured text
            // is wider than the bubble image, the shift is half the text width plus padding;
            // otherwise it is half the bubble width.
            if(currentLen>maxLen){
                deltaLen=currentLen/2+AppUtils.getDimensionPixels(R.dimen.pet_progress_text_pading);
            }else{
                deltaLen=maxLen/2;
            }
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(progressView.getLayoutParams());
            // The bar is centered, so its left edge is at (screen - bar)/2. For example, screen
            // 1080, bar 600, fill 300 and shift 50 give 240 + 300 - 50 = 490.
            params.leftMargin=(ScreenAdapter.screenWidth-AppUtils.getDimensionPixels(R.dimen.pet_progress_bar_len))/2+width-deltaLen;
            // The negative top margin moves the label up by the pet height plus the top offset,
            // less the bar height.
            params.topMargin=-AppUtils.getDimensionPixels(R.dimen.pet_progress_pet_len)-AppUtils.getDimensionPixels(R.dimen.pet_progress_pet_top)+AppUtils.getDimensionPixels(R.dimen.pet_progress_bar_h);
            progressView.setLayoutParams(params);
        }
    }

    /**
     * This refreshes the views right away, so it touches views on the calling thread.
     */
    public void setData(ArrayList<PageSlice> pets,int currentCount,int totalCount,int level){
        this.pets=pets;
        this.currentCount=currentCount;
        this.totalCount=totalCount;
        this.level=level;
        refreshViews();

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before the dialog closes.
        if(listener!=null){
            listener.onIndexSelected(position);
        }
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
