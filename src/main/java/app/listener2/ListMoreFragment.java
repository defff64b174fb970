/*
 * Fragment that shows a list of TagEntry items in a grid through a MoreMenuAdapter and passes menu
 * events to its host activity. The list arrives as a serialized argument that newInstance writes
 * and onCreate reads back. The host is captured in onAttach, and both the list and the host go to
 * the adapter when the view is inflated. The list and listener reach the adapter only because
 * attach and create run before the view is created.
 */
package app.listener2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.dialog2.MoreMenuListener;
import app.gift2.TagEntry;
import app.live.adapter.MoreMenuAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragment;

import java.util.ArrayList;

public class ListMoreFragment extends BaseFragment {
    /**
     * Stays null until onCreate reads the arguments; the adapter gets whatever is here when the
     * view is built.
     */
    private ArrayList<TagEntry> songs = null;
    private GridView gridView = null;

    private MoreMenuAdapter adapter = null;

    private MoreMenuListener listener = null;

    private void initView(View view) {
        this.gridView = (GridView)view.findViewById(R.id.gvMore);
        this.adapter = new MoreMenuAdapter(this.getActivity(), this.songs, this.gridView, this.listener);
        this.gridView.setAdapter(this.adapter);
    }

    /**
     * Stores the list under the "KEY_LIST" argument key, which onCreate reads back, so the two
     * keys must change together.
     */
    public static ListMoreFragment newInstance(ArrayList<TagEntry> list) {
        ListMoreFragment fragment = new ListMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_LIST", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onResume() {
        super.onResume();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MoreMenuListener or this cast throws
        // ClassCastException.
        this.listener = (MoreMenuListener)activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was built through newInstance, and then this
        // line throws NullPointerException.
        this.songs = (ArrayList)this.getArguments().getSerializable("KEY_LIST");
    }

    /**
     * Runs after onAttach and onCreate, so initView can hand the adapter both the list and the
     * listener.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_more_menu_fragment, container, false);
        this.initView(view);
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

}
