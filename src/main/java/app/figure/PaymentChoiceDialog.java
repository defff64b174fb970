/*
 * Shows payment choices as a horizontal list in a dialog, with a close button that dismisses it.
 * The constructor inflates the layout and wires the list and adapter. updateData only stores a new
 * index and item list; show then pushes them into the adapter and redraws the whole list.
 */
package app.figure;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PaymentListAdapter;

import com.app.hero.ui.R;

import app.emoji.bean.KeyValue;

import app.ui.dialog.CustomDialog;

import java.util.ArrayList;

import app.util2.AppUtils;

public class PaymentChoiceDialog extends CustomDialog {

    private Context context;

    private Callback listener;

    private int index = 0;

    private ArrayList<KeyValue> items;

    private RecyclerView recyclerView;

    private PaymentListAdapter adapter;

    public PaymentChoiceDialog(Context context, int index, ArrayList<KeyValue> items, Callback listener) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.index = index;

        this.items = items;
        this.listener = listener;

        // The content view must be set before setupViews, because findViewById there finds nothing
        // without it.
        setContentView(R.layout.payment_choice_dialog_layout);

        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);

        setupViews();
    }


    private void setupViews() {
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        adapter = new PaymentListAdapter(context, index, items, listener);
        recyclerView.setAdapter(adapter);

        // 10 dp is converted to pixels for the screen density before the decoration stores it.
        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPxWithContext(context, 10.0F)));

        this.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Only stores the values; the visible list keeps its old data until show is called again.
     */
    public void updateData(int index, ArrayList<KeyValue> items) {
        this.index = index;
        this.items = items;
    }

    @Override
    public void show() {
        super.show();
        if(adapter != null) {
            // Runs after super.show on every show, including the first, where it repeats the
            // values given to the constructor.
            adapter.updateItems(index, items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** Puts a gap to the right of every item except the last one. */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Reads the enclosing dialog's adapter for the count. With 3 items, positions 0 and 1
            // get the gap on their right and position 2 gets none.
            int count = adapter.getItemCount();
            int itemPosition = parent.getChildAdapterPosition(view);

            rect.left = 0;
            rect.top = 0;
            rect.bottom = 0;
            if (itemPosition != (count - 1)) {
                rect.right = spacing;
            } else {
                rect.right = 0;
            }
        }
    }
}
