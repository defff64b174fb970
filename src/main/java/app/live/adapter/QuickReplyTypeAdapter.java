/*
 * Lists quick-reply categories in a RecyclerView. The row whose tag equals the selected type is
 * shaded, and taps are passed to a TypeClickListener with the tapped row's position.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import java.util.List;

import app.gift2.MediaRef;
import app.util2.AppUtils;

public class QuickReplyTypeAdapter extends RecyclerView.Adapter<QuickReplyTypeAdapter.TypeHolder> {
    private List<MediaRef> types;
    private TypeClickListener listener;
    private String selectedType = null;
    private Context context;

    /**
     * types must not be null, as getItemCount and onBindViewHolder read it directly.
     */
    public QuickReplyTypeAdapter(Context context, List types, TypeClickListener clickListener) {
        this.context = context;
        this.types = types;
        this.listener = clickListener;
    }

    @Override
    public void onBindViewHolder(final TypeHolder holder, final int position) {
        if (position >= 0 && types.size() > position) {
            // Each tag must be non-null, since equals is called on it; a null selectedType leaves
            // every row white.
            if (types.get(position).getTag().equals(selectedType)) {
                holder.container.setBackgroundColor(AppUtils.getColorCompat(R.color.TextColorDullGray2));
            } else {
                holder.container.setBackgroundColor(AppUtils.getColorCompat(R.color.TextColorWhite));
            }

            holder.typeView.setText(types.get(position).getTag());

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed is the one captured when this row was bound.
                    listener.onTypeClick(v, position);
                }
            });

        }
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_reply_type_item, parent, false);
        return new TypeHolder(view);
    }

    /**
     * Only stores the type; rows change color after notifyDataSetChanged or another rebind.
     */
    public void setSelectedType(String type) {
        selectedType = type;
    }

    class TypeHolder extends RecyclerView.ViewHolder {
        View container;
        TextView typeView;

        public TypeHolder(View v) {
            super(v);
            container = v;
            typeView = (TextView) v.findViewById(R.id.reply_type_tv);
        }
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public interface TypeClickListener {
        void onTypeClick(View v, int position);
    }
}
