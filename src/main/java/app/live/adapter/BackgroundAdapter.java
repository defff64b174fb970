/*
 * Fills the cells of a background picker from a list of LinkItem entries. getView reuses row views
 * through a holder kept in the view tag, then treats the item's index field as a display state:
 * download prompt, selected mark, waiting text or progress bar. The thumbnail path is the folder
 * prefix joined with the item's title. The key passed to setSelectedKey is read only when a
 * state-1 row is next drawn.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gift2.LinkItem;
import app.image.ImageLoader;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import com.app.hero.ui.R;

import java.util.ArrayList;

    /**
     * 背景选择adapter
     */
    public class BackgroundAdapter extends BaseAdapter {
        private Context context ;
        private ArrayList<LinkItem> items ;
        private String folder ;
        /**
         * Compared with each state-1 row's computed path; null until setSelectedKey is called.
         */
        private String selectedKey = null ;

        /**
         * Keeps the caller's list itself, so later changes to it appear on the next redraw;
         * getCount treats a null list as empty, but getItem and getView index it directly.
         */
        public BackgroundAdapter(Context context, String folder, ArrayList<LinkItem> items){
            this.context = context ;
            this.folder = folder ;
            this.items = items ;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View layoutView;
            BackgroundViewHolder holder ;

            // A row is inflated only when no recycled view is offered; the holder stored as its
            // tag spares later calls the findViewById lookups.
            if(convertView == null){
                holder = new BackgroundViewHolder() ;
                layoutView = LayoutInflater.from(context).inflate(R.layout.choose_background_adapter_item_layout, null);
                holder.downloadLayout = (RelativeLayout) layoutView.findViewById(R.id.download_layout);        // 下载布局
                holder.downloadIcon = (ImageView) layoutView.findViewById(R.id.download_iv);
                holder.selectedIcon = (ImageView) layoutView.findViewById(R.id.sel_background_iv);
                holder.waitDownloadText = (TextView) layoutView.findViewById(R.id.wait_download_tv);
                holder.backgroundImage = (ImageView) layoutView.findViewById(R.id.background_iv);
                holder.progressBar = (ProgressBar) layoutView.findViewById(R.id.my_progress);

                layoutView.setTag(holder);
            } else {
                layoutView = convertView;
                holder = (BackgroundViewHolder) layoutView.getTag();
            }

            // Visibility is set per bind rather than at inflation because a recycled row still
            // carries whatever the previous item left.
            LinkItem item = items.get(index);
            // States 0 and 2 show only the download icon inside the download layout.
            if(item.index == 0 || item.index == 2){
                holder.selectedIcon.setVisibility(View.GONE);
                holder.waitDownloadText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else if(item.index == 1){
                // Local path of this background, built by the app's path helper from folder plus
                // the item's url.
                String url = AppUtils.getChatBackgroundPath(folder + item.url);     // 文件的url
                // && binds tighter than ||, so the row is marked when its path equals selectedKey,
                // or when the selected key's file is missing and the item has no url. Example:
                // selectedKey names a deleted file and item.url is null, so the mark shows though
                // the paths differ.
                if((url.equals(selectedKey)) || (!DataCacheUtil.INSTANCE.fileExists(selectedKey)) && (item.url == null)){
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.waitDownloadText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadLayout.setVisibility(View.VISIBLE);
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if(item.index == 3){
                // State 3 shows only the waiting-to-download text.
                holder.selectedIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.waitDownloadText.setVisibility(View.VISIBLE);
            } else if(item.index == 4){
                // State 4 hides the overlay and shows the progress bar, with item.count as its
                // value.
                holder.downloadLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.count);        // 设置进度

            } else {
                // Any other state is drawn like states 0 and 2.
                holder.selectedIcon.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.waitDownloadText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            String url = folder + item.title;
            // With no title, nothing is loaded; the image is cleared and the view filled white.
            if(item.title == null){
                holder.backgroundImage.setImageDrawable(null);
                holder.backgroundImage.setBackgroundColor(0xFFFFFFFF);
            } else {
                ImageLoader.loadWithPlaceholder(holder.backgroundImage,url, DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, url),R.drawable.song_default_icon);
            }
            return layoutView;
        }

        /**
         * Triggers no redraw; the caller must refresh the list for the mark to move.
         */
        public void setSelectedKey(String url){
            this.selectedKey = url ;
        }

        private class BackgroundViewHolder{
            RelativeLayout downloadLayout;        // 下载布局
            ImageView backgroundImage ;
            ImageView downloadIcon ;
            ImageView selectedIcon ;
            ProgressBar progressBar ;
            TextView waitDownloadText;
        }
    }
