/*
 * A drop-down popup that lists user groups with an edit button and reports choices to a
 * GroupCenterListener. The constructor inflates the layout and sets up a focusable PopupWindow
 * that closes on outside touch. Callers then use setGroups, which puts a fixed "all" entry first,
 * then refreshList to bind the list, then showAt to open it. Picking a row stores that row's name
 * as the current label and passes it on. The edit button forwards onEditGroup, and every close of
 * the popup reaches onDismissed.
 */
package app.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.order.UserSelection;
import app.ui.adapter4.GroupFilterAdapter;

import java.util.ArrayList;

public class GroupCenterPopup implements AdapterView.OnItemClickListener {

    private Activity activity=null;
    private PopupWindow popupWindow=null;
    private Button editButton=null;
    private ListView groupList=null;
    private View contentView=null;
    private GroupFilterAdapter adapter=null;
    private ArrayList<UserSelection> groups=null;
    private GroupCenterListener listener=null;
    /**
     * This label is given to the adapter as its "all" text. It starts as the same string used for
     * the inserted first entry, and setSelectedName or a row pick overwrites it.
     */
    private String defaultGroupName= HeroApplication.getInstance().getResources().getString(R.string.my_attent);

    public  interface  GroupCenterListener{
        void onGroupSelected(String groupName);
        void  onEditGroup();
        void onDismissed();
    }

    public GroupCenterPopup(Activity activity, GroupCenterListener listener) {
        this.listener=listener;
        this.activity=activity;
        contentView= LayoutInflater.from(activity).inflate(R.layout.group_center_popupwindow,null);
        groupList=(ListView)contentView.findViewById(R.id.lvGroup);
        editButton=(Button)contentView.findViewById(R.id.btnEditGroup);
        popupWindow=new PopupWindow(contentView, (int) activity.getResources().getDimension(R.dimen.group_center_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        groupList.setOnItemClickListener(this);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)listener.onEditGroup();
                // Dismissing here also fires the dismiss listener, so the listener receives both
                // onEditGroup and onDismissed.
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener!=null){
                    listener.onDismissed();
                }
            }
        });
    }

    public void refreshList(){

        // The adapter is built and bound only once. Later calls push the current groups and label
        // into it and notify, so setGroups and setSelectedName take effect only after this runs.
        if(adapter==null){
            adapter=new GroupFilterAdapter(activity);
            adapter.setGroups(groups);
            adapter.setAllText(defaultGroupName);
            groupList.setAdapter(adapter);
        }else{
            adapter.setGroups(groups);
            adapter.setAllText(defaultGroupName);
            adapter.notifyDataSetChanged();
        }

    }

    public void setSelectedName(String text){
        defaultGroupName=text;
    }

    /**
     * The "all" entry is inserted at index 0 of the caller's own list, so passing the same list
     * twice gives two such entries. A null list is replaced by a new list holding only that entry.
     */
    public void setGroups(ArrayList<UserSelection> groups) {
        this.groups = groups;
        UserSelection all=new UserSelection();
        all.setGroupName(HeroApplication.getInstance().getResources().getString(R.string.my_attent));
        if(this.groups!=null){
            this.groups.add(0,all);
        }else{
            this.groups=new ArrayList<UserSelection>();
            this.groups.add(0,all);
        }

    }

    public void showAt(View anchor){
        // Shifts the popup left by half its fixed width; for example, a width of 300 px gives
        // -150.
        int offSetX=-popupWindow.getWidth()/2;
        popupWindow.showAsDropDown(anchor,offSetX,0);
        groupList.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popupWindow.dismiss();
        if(listener!=null){
            // The name is read from groups at the clicked position, so list rows must line up with
            // that list. The label is updated only when a listener is set.
            defaultGroupName=groups.get(position).getGroupName();
            listener.onGroupSelected(defaultGroupName);
        }
    }
}
