package com.app.hero.ui.chat.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.List;

import app.adapter2.FilePathItem;

/**
 * The photo picker's list of image directories, each with its image count. A tap hands the
 * directory and its index to the listener given to show.
 */
public class DirPopupWindow extends PopupWindow {

    public interface DirSelectListener {
        void onDirSelected(FilePathItem dir, int index);
    }

    /** The index of the directory shown now; its row is marked. */
    public int selectedIndex;

    private final List<FilePathItem> dirs;
    private DirSelectListener listener;

    public DirPopupWindow(int width, int height, List<FilePathItem> dirs, View contentView) {
        super(contentView, width, height, true);
        this.dirs = dirs;
        setOutsideTouchable(true);
    }

    /** Fills the list and sends taps to listener. The window opens with showAsDropDown. */
    public void show(DirSelectListener listener) {
        this.listener = listener;
        ListView listView = (ListView) getContentView().findViewById(R.id.id_list_dir);
        listView.setAdapter(new ArrayAdapter<FilePathItem>(getContentView().getContext(),
                android.R.layout.simple_list_item_1, dirs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                FilePathItem item = getItem(position);
                view.setText(item.fileName + " (" + item.index + ")");
                view.setSelected(position == selectedIndex);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DirPopupWindow.this.listener != null) {
                    DirPopupWindow.this.listener.onDirSelected(dirs.get(position), position);
                }
            }
        });
    }
}
