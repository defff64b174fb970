/*
 * Shows family members in a list with sticky section headers, grouping rows by each member's
 * status value. getHeaderId returns that status, and the sticky-header list starts a new header
 * wherever adjacent items differ in it. Members sharing a status therefore have to sit next to
 * each other to share one header. getHeaderView turns the status into a creator, manager or member
 * title. getView reuses or builds a MemberHolder, then bindMember fills it from the Attachment at
 * that position and wires the row click to the MemberSelectListener. setMembers only replaces the
 * list reference, and notifyDataSetChanged may be called from any thread.
 */
package app.family;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.model.Attachment;
import app.image.ImageLoader;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FamilyMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context = null;
    /**
     * Reassigned on each getView call, so it holds the holder of the row bound last; holder2 works
     * the same way for headers.
     */
    private MemberHolder holder = null;
    private TitleHolder holder2 ;

    //所有的成员
    private List<Attachment> memberList = null;

    //事件监听器
    private MemberSelectListener listener;
    private StickyListHeadersListView stickyListView;

    public class MemberHolder {
        RelativeLayout layout;
        ImageView familyIconView;
        TextView userNameView;
        TextView levView;
        TextView decriptionView;
        View lineView;
        LinearLayout decriptionLayout = null;
    }

    public FamilyMemberAdapter(Context aContext,StickyListHeadersListView stickyListView ,MemberSelectListener l) {
        context = aContext;
        this.stickyListView = stickyListView;
        this.listener = l;
    }

    /**
     * Status 1 maps to the creator title, 2 to the manager title, and every other value, including
     * 0 and negatives, to the plain member title.
     */
    private String getTitleText(int status){
        if(status==1){
            return AppUtils.getStringRes(R.string.family_creater_tip);
        }else if(status==2){
            return AppUtils.getStringRes(R.string.family_manager_tip2);
        }else{
            return AppUtils.getStringRes(R.string.family_member_tip);
        }
    }

    /**
     * The clicked view is not used; with a null listener the click does nothing.
     */
    private void onMemberClick(int position, View view) {
        if (listener != null) {
            listener.onMemberSelected(position);
        }
    }

    /**
     * Resolves the local cache path for the URL and passes both to the loader, with the default
     * user icon as placeholder; pos is not used.
     */
    private void loadIcon(ImageView iconView, String url, int pos) {
        String imagePath = DataCacheUtil.INSTANCE.getAppImagePath(url);

        ImageLoader.Companion.load(iconView, imagePath, url, R.drawable.user_default_icon);
    }

    private void bindMember(final int position, final MemberHolder holder) {
        Attachment member = memberList.get(position);

        // 加载预览图
        loadIcon(holder.familyIconView,member.getUrl(), position);
        holder.userNameView.setText(member.getPath());

        // Example: thumbnail 5 and hash "abc" give the text "Lv.5 abc".
        holder.levView.setText("Lv."+member.getThumbnail()+" "+member.getHash());

        // Zero or negative progress hides the whole contribution row; a positive value is appended
        // to the contribution label.
        if (member.getProgress()<=0) {
            holder.decriptionLayout.setVisibility(View.GONE);
        } else {
            holder.decriptionLayout.setVisibility(View.VISIBLE);
            holder.decriptionView.setText(AppUtils.getStringRes(R.string.family_contribute_tip) + member.getProgress());
        }
        //最后一个
        if (position < memberList.size() - 1 && member.getStatus() != memberList.get(position + 1).getStatus()) {
            // The divider is hidden on the last row of a status group, where the next member has a
            // different status, and shown otherwise, including on the very last row. Example with
            // statuses 1, 2, 2: row 0 hides it, rows 1 and 2 show it.
            holder.lineView.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        // Replaced on every bind, so a recycled row reports its current position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMemberClick(position, v);
            }

        });
    }

    /**
     * 粘性列表区域头
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled like rows, so the title is set again each time because a
        // reused header may have shown another group.
        if (convertView == null) {
            holder2 = new TitleHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_member_title_item_layout, null);
            holder2.titleView = (TextView) convertView.findViewById(R.id.titleView);
            convertView.setTag(holder2);
        } else {
            holder2 = (TitleHolder) convertView.getTag();
        }
        holder2.titleView.setText(getTitleText(memberList.get(position).getStatus()));
        return convertView;
    }


    @Override
    public int getCount() {
        if (memberList == null) {
            return 0;
        }
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        if (memberList == null) {
            return null;
        }
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder  =new MemberHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_mem_item2_layout, null);

            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.familyIconView = (ImageView) convertView.findViewById(R.id.familyIconView);
            holder.userNameView = (TextView) convertView.findViewById(R.id.userNameView);
            holder.levView = (TextView) convertView.findViewById(R.id.levView);
            holder.decriptionView = (TextView) convertView.findViewById(R.id.decriptionView);
            holder.lineView = convertView.findViewById(R.id.lineView);
            holder.decriptionLayout = (LinearLayout) convertView.findViewById(R.id.decriptionLayout);

            convertView.setTag(holder);

        } else {
            holder = (MemberHolder) convertView.getTag();
        }
        bindMember(position, holder);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the refresh is posted instead of run, since views may only change on
        // the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> refreshList());
        }
    }
    /**
     * Calls the base implementation without the thread check; reached only from the posted task.
     */
    private void refreshList() {
        super.notifyDataSetChanged();

    }

    public void setMembers(List<Attachment> members) {
        memberList = members;
    }

    @Override
    public long getHeaderId(final int position) {
        // Needs a non-null list from setMembers, unlike getCount, which reports 0 for null. Equal
        // status values give equal header ids and so share one header.
        return memberList.get(position).getStatus();
    }

    public class TitleHolder {
        TextView titleView;
    }
}
