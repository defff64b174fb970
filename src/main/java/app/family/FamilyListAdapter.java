/*
 * Feeds a sticky-header ListView whose single header holds three tabs (hot, recommended and rank).
 * Its rows are either ChatInfo family entries or String error messages. getHeaderId returns 0 for
 * every position, so one header stays pinned. getHeaderView styles that header from the current
 * tabType and only reports tab taps to the FamilyActionListener; the highlighted tab and the row
 * content change after setTabType and a refresh. getView picks a row layout from each item's
 * runtime type, and bindFamilyItem varies which fields show according to tabType.
 */
package app.family;

import android.content.Context;
import android.graphics.Color;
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
import com.app.hero.ui.customview.RoundAngleImageView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.data.model.ChatInfo;
import app.image.ImageLoader;
import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.DataCacheUtil;
import app.util2.RichTextBuilder;

/**
 * 功能描述：家庭列表的数据适配器
 */
public class FamilyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    // 标签类型：热门，推荐，排行
    private static final int FAMILY_HOT_TAB = 1;
    /**
     * Tab codes that are reported through onTabClick and compared against tabType; the hot tab is
     * the default.
     */
    private static final int FAMILY_RECOMMEND_TAB = 2;
    private static final int FAMILY_RANK_TAB = 3;

    private Context context;
    /**
     * Currently selected tab. It is read by updateTabs for the header and by bindFamilyItem for
     * each row, so changing it affects the display only after a refresh.
     */
    private int tabType = FAMILY_HOT_TAB;//热门，推荐，排行
    /**
     * Mixed list: ChatInfo entries become family rows and String entries become error rows; other
     * types get no binding.
     */
    private List<Object> items = null;
    /**
     * Holder of the most recent row built or reused; it is overwritten on each getView call.
     */
    private ItemHolder itemHolder = null;
    private HeaderHolder headerHolder = null;
    /**
     * Created lazily on the first recommended row that has a summary, then reused for later rows.
     */
    private RichTextBuilder recommendHelper = null;
    private StickyListHeadersListView stickyListView;
    private FamilyActionListener listener = null;

    public FamilyListAdapter(Context context, StickyListHeadersListView stickyListView, FamilyActionListener listener) {
        this.context = context;
        this.stickyListView = stickyListView;
        this.listener = listener;
    }

    /**
     * Marks one tab as active: its label gets the fixed colour #fe0003 and its underline is shown.
     * The other two labels use the gray resource colour, and their underlines are INVISIBLE so the
     * header layout does not shift. An unknown tabType leaves the views as they were.
     */
    private void updateTabs(HeaderHolder headerHolder) {

        switch (tabType) {
            case FAMILY_HOT_TAB:
                headerHolder.hotText.setTextColor(Color.parseColor("#fe0003"));
                headerHolder.recommendText.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                headerHolder.rankText.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));

                headerHolder.hotLine.setVisibility(View.VISIBLE);
                headerHolder.recommendLine.setVisibility(View.INVISIBLE);
                headerHolder.rankLine.setVisibility(View.INVISIBLE);
                break;
            case FAMILY_RECOMMEND_TAB:
                headerHolder.hotText.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                headerHolder.recommendText.setTextColor(Color.parseColor("#fe0003"));
                headerHolder.rankText.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));

                headerHolder.hotLine.setVisibility(View.INVISIBLE);
                headerHolder.recommendLine.setVisibility(View.VISIBLE);
                headerHolder.rankLine.setVisibility(View.INVISIBLE);
                break;
            case FAMILY_RANK_TAB:
                headerHolder.hotText.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                headerHolder.recommendText.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                headerHolder.rankText.setTextColor(Color.parseColor("#fe0003"));

                headerHolder.hotLine.setVisibility(View.INVISIBLE);
                headerHolder.recommendLine.setVisibility(View.INVISIBLE);
                headerHolder.rankLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the cached local path for the cover URL and loads from either the URL or that path,
     * showing the default user icon as placeholder.
     */
    private void loadIcon(ImageView imageView, String iconPath, int position) {
        String localPath = DataCacheUtil.INSTANCE.getAppImagePath(iconPath);
        ImageLoader.loadWithPlaceholder(imageView, iconPath, localPath, R.drawable.user_default_icon);
    }

    /**
     * Binds one family row. position must point at a ChatInfo, because the cast fails otherwise. A
     * null entry leaves the recycled views as they were.
     */
    private void bindFamilyItem(int position, final ItemHolder holder) {
        final ChatInfo info = (ChatInfo) items.get(position);
        if (null != info) {
            loadIcon(holder.iconView, info.getCover(), position);
            holder.nameView.setText(info.getUrl());//家庭名称
            // A non-empty extra value is shown after a fixed room-number prefix. Otherwise the
            // view is GONE, so it takes no space.
            if (AppUtilsKt.isNotEmptyValue(info.getExtra())) {//家庭编号
                holder.hotIdView.setVisibility(View.VISIBLE);
                holder.hotIdView.setText(AppUtilsKt.joinValues("房间号 ", info.getExtra()));//家庭编号
            } else {
                holder.hotIdView.setVisibility(View.GONE);
            }
            // Passes version and page to joinValues, between a level prefix and a person-count
            // suffix.
            holder.levelView.setText(AppUtilsKt.joinValues("Lv.", info.getVersion(), "   ", info.getPage(), "人"));
            // Rows on the rank tab hide the posting badge and show the rank text from getArtist.
            // On other tabs both rank views are hidden, and the badge shows only when isFavorite
            // is true.
            if (tabType == FAMILY_RANK_TAB) {//排行
                holder.postingView.setVisibility(View.GONE);

                // Only the exact strings 1, 2 and 3 reveal the top-three rank image; any other
                // value, including null, hides it.
                if ("1".equals(info.getArtist()) || "2".equals(info.getArtist()) || "3".equals(info.getArtist())) {
                    holder.rankImageView.setVisibility(View.VISIBLE);// 三甲
                } else {
                    holder.rankImageView.setVisibility(View.GONE);
                }
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setText(info.getArtist()); // 排行榜名次
            } else {
                holder.rankView.setVisibility(View.GONE);
                holder.rankImageView.setVisibility(View.GONE);
                if (info.isFavorite()) {//正在发车
                    holder.postingView.setVisibility(View.VISIBLE);
                } else {
                    holder.postingView.setVisibility(View.GONE);
                }
            }
            // On the recommended tab, a non-blank region is inserted into the family_recommand_tip
            // format, and that same substring is highlighted in the blue resource colour. A null
            // or blank region clears the text. Other tabs show the region as plain text.
            if (tabType == FAMILY_RECOMMEND_TAB) {//推荐
                if (null != info.getRegion() && info.getRegion().trim().length() > 0) {//推荐摘要
                    if (null == recommendHelper) {
                        recommendHelper = new RichTextBuilder();
                    }
                    holder.descriptionView.setText(recommendHelper.highlightText(
                            String.format(AppUtils.getStringRes(R.string.family_recommand_tip), info.getRegion()), info.getRegion(),
                            AppUtils.getColorCompat(R.color.family_content_blue)));
                } else {
                    // Clearing the text explicitly keeps text from an earlier binding of this
                    // recycled view from showing.
                    holder.descriptionView.setText(null);
                }
            } else {//家庭描述
                holder.descriptionView.setText(info.getRegion());
            }
            // A new listener is set on every bind, so a recycled row reports the label and name of
            // the ChatInfo it now shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onFamilyClick(info.getLabel(), info.getName());
                    }
                }
            });
        }
    }

    /**
     * Inflates the tab header once per convertView, caching its nine views and attaching the tab
     * click listeners at that point. On every call, whether the view is new or reused, updateTabs
     * restyles the header from the current tabType.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.family_all_listview_bang_layout, null);

            headerHolder.hotLayout = (LinearLayout) convertView
                    .findViewById(R.id.hotBangLayout);
            headerHolder.recommendLayout = (LinearLayout) convertView
                    .findViewById(R.id.recommandBangLayout);
            headerHolder.rankLayout = (LinearLayout) convertView
                    .findViewById(R.id.rankBangLayout);
            headerHolder.hotText = (TextView) convertView
                    .findViewById(R.id.hotView);
            headerHolder.recommendText = (TextView) convertView
                    .findViewById(R.id.recommandView);
            headerHolder.rankText = (TextView) convertView
                    .findViewById(R.id.rankView);
            headerHolder.hotLine = convertView
                    .findViewById(R.id.hotLine);
            headerHolder.recommendLine = convertView
                    .findViewById(R.id.recommandLine);
            headerHolder.rankLine = convertView
                    .findViewById(R.id.rankLine);

            convertView.setTag(headerHolder);

            // Clicks only report the tab code; the header restyles after setTabType and a later
            // refresh.
            headerHolder.hotLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onTabClick(FAMILY_HOT_TAB);
                    }
                }
            });
            headerHolder.recommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onTabClick(FAMILY_RECOMMEND_TAB);
                    }
                }
            });
            headerHolder.rankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onTabClick(FAMILY_RANK_TAB);
                    }
                }
            });
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }
        updateTabs(headerHolder);
        return convertView;
    }

    @Override
    public int getCount() {
        // One row per list entry; a null list gives no rows.
        return (null == items ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return (null == items ? null : items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Picks the layout from the item's type. A recycled view may come from the other layout, so
     * its tag is read and checked. A holder without iconView came from an error row, so a family
     * row is inflated afresh. A holder without errorLayout came from a family row, so an error row
     * is inflated instead.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items.get(position) instanceof ChatInfo) {
            if (null != convertView) {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            if (null == convertView
                    || (null != itemHolder && null == itemHolder.iconView)) {
                itemHolder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.family_all_item_layout, null);

                itemHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                itemHolder.iconView = (RoundAngleImageView) convertView
                        .findViewById(R.id.familyIconView);
                itemHolder.nameView = (TextView) convertView
                        .findViewById(R.id.userNameView);
                itemHolder.levelView = (TextView) convertView
                        .findViewById(R.id.levView);
                itemHolder.rankView = (TextView) convertView
                        .findViewById(R.id.rankView);
                itemHolder.descriptionView = (TextView) convertView
                        .findViewById(R.id.decriptionView);
                itemHolder.rankImageView = (ImageView) convertView
                        .findViewById(R.id.rankImageView);
                itemHolder.postingView = (TextView) convertView
                        .findViewById(R.id.postingView);
                itemHolder.hotIdView = (TextView) convertView
                        .findViewById(R.id.family_hot_id);

                convertView.setTag(itemHolder);
            }
            bindFamilyItem(position, itemHolder);
        } else if (items.get(position) instanceof String) {
            if (null != convertView) {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            if (null == convertView
                    || (null != itemHolder && null == itemHolder.errorLayout)) {
                itemHolder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.family_data_error_item, null);

                itemHolder.errorLayout = (LinearLayout) convertView
                        .findViewById(R.id.errorLayout);
                itemHolder.errorText = (TextView) convertView
                        .findViewById(R.id.errorMsgView);

                convertView.setTag(itemHolder);
            }
            // The String itself is the message shown in the error row.
            String errorMsg = (String) items.get(position);
            itemHolder.errorText.setText(errorMsg);
        }
        return convertView;
    }

    /**
     * Change notices must reach the list on the UI thread, so calls from other threads are posted
     * to the main thread through HeroApplication.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
        }
    }

    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    /**
     * Every position shares header id 0, so the list shows a single sticky header for all rows.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Only stores the tab; the header and rows change after the next notifyDataSetChanged.
     */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /**
     * Swaps the list reference without notifying.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void onTabSelected(int position) {
    }

    /**
     * Holder shared by both row layouts. Family rows fill the first eight fields and hotIdView,
     * while error rows fill only errorLayout and errorText. The fields left null are what getView
     * checks to tell the two layouts apart.
     */
    public class ItemHolder {
        LinearLayout layout;
        RoundAngleImageView iconView;
        TextView nameView;
        TextView levelView;
        TextView rankView;
        TextView descriptionView;
        ImageView rankImageView;
        TextView postingView;

        LinearLayout errorLayout;
        TextView errorText;

        TextView hotIdView;//房间号
    }

    /**
     * Header views: a clickable layout, a label and an underline for each of the three tabs.
     */
    public class HeaderHolder {
        LinearLayout hotLayout;
        LinearLayout recommendLayout;
        LinearLayout rankLayout;
        TextView hotText;
        TextView recommendText;
        TextView rankText;
        View hotLine;
        View recommendLine;
        View rankLine;
    }
}
