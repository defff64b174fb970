/*
 * Builds the first panel page from two three-column grids in its layout. The first shows all of
 * category 0; the second shows the first three emojis of each of the first rowsPerPage seven-emoji
 * rows of category 1. onCreateView inflates and binds once, then readArguments calls
 * loadRecentEmojis, which uses EmojiPanelFragment's static sizes and the context set by attach.
 * getRecentGrid exposes the first grid so EmojiPanelFragment can refresh its items.
 */
package ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.emoji.data.Emoji;
import app.emoji.data.EmojiManager;
import utils.DimenUtils;
import util.EmojiEventHelper;
import ui.EmojiPopupWindow;
import ui2.ImageGridAdapter;

public class RecentEmojiFragment extends BaseFragment {

    private View rootView;
    private Context context;

    private View frequentlyLayout;
    private GridView firstGrid;
    private GridView secondGrid;

    private int mapType;
    private int keyType;

    /**
     * Configures an existing layout grid in place and returns it: half the given screen width
     * wide, the full page height tall, with cells sized as on the seven-column pages.
     */
    private GridView fillGridView(ArrayList<Emoji> items, int xPadNoiseLeft, int yPadH, int emojiSize, int emojiGridSize, int columns, GridView gridView) {
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(columns);
        gridView.setPadding(yPadH, 0, yPadH, 0);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(xPadNoiseLeft / 2, emojiGridSize);
        gridView.setLayoutParams(layoutParams);

        ImageGridAdapter adapter = new ImageGridAdapter(getActivity(), items, emojiSize);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(EmojiEventHelper.getInstance(getActivity()).getOnItemClickListener());
        gridView.setOnTouchListener(EmojiEventHelper.getInstance(getActivity()).getOnTouchListener(columns));
        return gridView;
    }

    private void loadRecentEmojis() {
        int xPadNoiseLeft = DimenUtils.getScreenWidth(getActivity());

        int yPadH = DimenUtils.dpToPx(getActivity(), 10f);
        // E.g. 1080 px wide at 3× density: (1080 − 60) / 7 = 145 px per emoji, the same size as on
        // the category pages.
        int xPadPopupLeft = (xPadNoiseLeft - yPadH * 2) / 7;
        //单个表情尺寸（除左右留下来的）

        if ((EmojiManager.getInstance(context)).categories.size() > 0) {

            this.firstGrid = fillGridView((EmojiManager.getInstance(context)).categories.get(0).emojis, xPadNoiseLeft, yPadH, xPadPopupLeft, EmojiPanelFragment.pageHeight, 3, this.firstGrid);
            this.firstGrid.setTag(EmojiPopupWindow.Variant.GV1);

            ArrayList<Emoji> items = new ArrayList<>();

            // 取第二个分类每行的前三个表情
            for (int i = 0; (EmojiManager.getInstance(context)).categories.size() > 1 && i < EmojiPanelFragment.rowsPerPage; i++) {
                // Row i of the seven-column page starts at i × 7, so rowsPerPage 3 takes indexes
                // 0–2, 7–9 and 14–16; category 1 needs at least (rowsPerPage − 1) × 7 + 3 emojis.
                int start = i * 7;
                for (int j = 0; j < 3; j++) {
                    items.add((EmojiManager.getInstance(context)).categories.get(1).emojis.get(start + j));
                }
            }

            this.secondGrid = fillGridView(items, xPadNoiseLeft, yPadH, xPadPopupLeft, EmojiPanelFragment.pageHeight, 3, this.secondGrid);
            this.secondGrid.setTag(EmojiPopupWindow.Variant.GV2);
        }
    }


    protected void readArguments(View view) {
        this.mapType = this.arguments.getInt("EMOTION_MAP_TYPE");
        keyType = this.arguments.getInt("EMOTION_KEY_TYPE", 0);

        loadRecentEmojis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built only once per instance; onDestroyView detaches rootView so it can be returned
        // again.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_frequently, container, false);

            frequentlyLayout = rootView.findViewById(R.id.frequently_lyout);

            firstGrid = rootView.findViewById(R.id.gv1_lishi);
            secondGrid = rootView.findViewById(R.id.gv2_lishi);
            readArguments(rootView);
        }
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }


    public void attach(Context context) {
        this.context = context;
    }

    public GridView getRecentGrid() {
        return firstGrid;
    }
}
