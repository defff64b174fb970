package app.chat.note;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.List;

import app.data.model.Attachment;
import app.image.ImageLoader;
import app.room.callback.MemberClickListener;

/**
 * The members of a group chat as a grid of avatars with names. Tapping one hands the member's
 * user id and nickname to the listener.
 */
public class MemberGridAdapter extends BaseAdapter {

    private final List<Attachment> members;
    private final MemberClickListener listener;
    private final GridView gridView;
    /** Put before each nickname. */
    private final String namePrefix;

    public MemberGridAdapter(List<Attachment> members, MemberClickListener listener, GridView gridView, String namePrefix) {
        this.members = members;
        this.listener = listener;
        this.gridView = gridView;
        this.namePrefix = namePrefix;
    }

    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(gridView.getContext()).inflate(R.layout.group_chat_member_item, parent, false);
        }
        // As the family member list reads them: name is the user id, path the nickname, url the
        // avatar.
        final Attachment member = members.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.member_avatar);
        ImageLoader.loadUrlWithPlaceholder(avatar, member.getUrl(), R.drawable.user_default_icon);
        ((TextView) convertView.findViewById(R.id.member_name)).setText(namePrefix + member.getPath());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberClick(member.getName(), member.getPath());
                }
            }
        });
        return convertView;
    }
}
