/*
 * Feeds a sticky-header list whose items are either Summary records, shown as recording rows, or
 * Strings, shown as section titles. Both kinds use one inflated layout whose two parts are toggled
 * visible. getView reuses or inflates the row, then bindRow fills it by item type, and loadAvatar
 * picks the image cache path and placeholder. Avatar taps report the row position to the
 * OnProgressListener. Every row shares header id 0, so one fixed header layout sits on top.
 */
package app.ui.adapter2;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;

import app.order.Summary;
import app.download2.OnProgressListener;
import app.image.ImageLoader;
import app.net.UrlConfig;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LeadSongAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private List<Object> items = null;
    private Context context = null;
    private StickyListHeadersListView stickyList = null;
    private OnProgressListener listener = null;

    public LeadSongAdapter(List<Object> items, Context context, StickyListHeadersListView stickyList, OnProgressListener listener) {
        super();

        this.items = items;
        this.context = context;
        this.stickyList = stickyList;
        this.listener = listener;
    }

    /**
     * Scratch holder reused across getView calls. It is read from the recycled view's tag before
     * binding.
     */
    private LeadHolder holder = null;

    /**
     * An item that is neither a Summary nor a String leaves the recycled row exactly as it was.
     */
    private void bindRow(final int position, LeadHolder holder) {
        if (items.get(position) instanceof Summary) {
            Summary item = (Summary) items.get(position);

            // Status 0 shows the female icon. Every other status shows the male one.
            if (item.getStatus() == 0) {
                holder.genderIv.setImageResource(R.drawable.lead_female);
            } else {
                holder.genderIv.setImageResource(R.drawable.lead_male);
            }
            holder.songLayout.setVisibility(View.VISIBLE);
            holder.titleLayout.setVisibility(View.GONE);

            // Premium rows show subLine in place of line2.
            if (item.premium) {
                holder.subLine.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);
            } else {
                holder.subLine.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);
            }

            // A nickname that is not an absolute URL is treated as a name under the stored avatar
            // base. For example, a.jpg becomes the stored base, then a slash, then a.jpg.
            String str = item.getNickname();

            if (!UrlConfig.isAbsoluteUrl(str)) {
                str = PrefsHelper.getStringPref("CHAT_USER_HEADER_URL", null) + "/" + item.getNickname();
            }

            this.loadAvatar(position, holder.recordImg, str, item.getPhone());

            // The click listener is attached only when a listener was given at construction. The
            // inner check repeats that test at click time.
            if (this.listener != null) {
                holder.recordImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onProgress(position);
                        }
                    }
                });
            }

            holder.recordNameTv.setText(item.getCity());
            holder.shareTimeTv.setText(item.getLabel());

            // A non-blank phone marks a row with stats. Level 1 shows the tag as a score unless
            // the tag is "0"; other levels show the chorus image instead. Support and play counts
            // come from total and discount. A blank phone hides the score, the chorus image and
            // the stats block.
            if (item.getPhone() != null && item.getPhone().trim().length() > 0) {
                holder.playAndSupportLayout.setVisibility(View.VISIBLE);

                if (item.getLevel() == 1) {
                    if ("0".equals(item.getTag())) {
                        holder.scoreTv.setVisibility(View.GONE);
                    } else {
                        holder.scoreTv.setVisibility(View.VISIBLE);
                        holder.scoreTv.setText(item.getTag());
                    }
                    holder.chorusImg.setVisibility(View.GONE);
                } else {
                    holder.chorusImg.setVisibility(View.VISIBLE);
                    holder.scoreTv.setVisibility(View.GONE);
                }

                holder.supportTv.setText(Integer.toString(item.getTotal()));
                holder.playTv.setText(Integer.toString(item.getDiscount()));
            } else {
                holder.chorusImg.setVisibility(View.GONE);
                holder.scoreTv.setVisibility(View.GONE);
                holder.playAndSupportLayout.setVisibility(View.GONE);
            }
        } else if (items.get(position) instanceof String) {
            String temp = (String) items.get(position);
            holder.listTitleTv.setText(temp);
            holder.songLayout.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.subLine.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
        }
    }

    /**
     * A blank phone selects the song placeholder and a cache path built from the package name.
     * Otherwise the URL is encoded into a file name under the image dir, and the user placeholder
     * is used. The position argument is not read.
     */
    private void loadAvatar(final int position, ImageView iconView, String url, String phone) {
        if (phone == null || phone.trim().length() <= 0) {
            DataCacheUtil manager = DataCacheUtil.INSTANCE;
            String defUrl = manager.getDataDirPath(context.getPackageName());
            ImageLoader.loadWithPlaceholder(iconView, url, defUrl, R.drawable.song_default_icon);
            return;
        } else {
            DataCacheUtil manager = DataCacheUtil.INSTANCE;
            String defUrl = manager.encodeUrlName(url);
            String cachePath = manager.getImagePath(defUrl);
            ImageLoader.loadWithPlaceholder(iconView, url, cachePath, R.drawable.user_default_icon);
        }
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled holder without songLayout is not reused and the row is inflated again. Every
        // row uses the same layout, so any holder with songLayout can be reused.
        if (convertView != null) {
            holder = (LeadHolder) convertView.getTag();
        }

        if (convertView == null || holder != null && holder.songLayout == null) {
            holder = new LeadHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lead_song_list_item_layout, null);

            holder.playAndSupportLayout = (LinearLayout) convertView.findViewById(R.id.playAndSupportLayout);
            holder.recordImg = (MyCircleImageView) convertView.findViewById(R.id.recordImg);
            holder.recordNameTv = (TextView) convertView.findViewById(R.id.recordNameTv);
            holder.scoreTv = (TextView) convertView.findViewById(R.id.scoreTv);
            holder.chorusImg = (ImageView) convertView.findViewById(R.id.chorusImg);
            holder.shareTimeTv = (TextView) convertView.findViewById(R.id.shareTimeTv);

            holder.playTv = (TextView) convertView.findViewById(R.id.playTv);
            holder.supportTv = (TextView) convertView.findViewById(R.id.supportTv);

            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
            holder.songLayout = (LinearLayout) convertView.findViewById(R.id.songLayout);

            holder.subLine = convertView.findViewById(R.id.list_subLine);
            holder.line2 = convertView.findViewById(R.id.line2);
            holder.listTitleTv = (TextView) convertView.findViewById(R.id.list_title_Tv);
            holder.genderIv = (ImageView) convertView.findViewById(R.id.genderIv);

            convertView.setTag(holder);
        }

        bindRow(position, holder);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread, the refresh is posted there, the same guard as in KtvSongListAdapter.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            LeadSongAdapter self = this;
            HeroApplication.postToMainThread(() -> self.superNotifyDataSetChanged());
        }
    }

    private void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The header is inflated once and has nothing to bind, so a recycled header view is returned
     * as it is.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lead_song_listview_header_layout, null);
        }

        return convertView;
    }

    /**
     * Every position returns 0, so all rows sit under one header.
     */
    @Override
    public long getHeaderId(final int position) {

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only replaces the reference. Call notifyDataSetChanged for the list to redraw.
     */
    public void setItems(List<Object> objects) {
        this.items = objects;
    }

    /**
     * Holds both the song part and the title part of the row layout, so one holder serves either
     * item type.
     */
    private class LeadHolder {

        LinearLayout playAndSupportLayout;
        MyCircleImageView recordImg;
        TextView recordNameTv;
        TextView shareTimeTv;
        ImageView chorusImg;
        TextView scoreTv;

        TextView playTv;
        TextView supportTv;

        ImageView genderIv;

        LinearLayout titleLayout;
        LinearLayout songLayout;

        View subLine;
        View line2;

        TextView listTitleTv;
    }
}
