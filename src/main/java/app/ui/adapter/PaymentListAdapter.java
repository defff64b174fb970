/*
 * RecyclerView adapter showing one payment icon per KeyValue entry, where the key is the icon URL
 * and the value is a page address. Tapping an icon calls the Callback's onFinished, then opens
 * WebViewOfBrowseActivity on the value with urlParam appended. updateItems swaps the parameter and
 * the list without notifying.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.figure.Callback;
import app.emoji.bean.KeyValue;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.PaymentHolder> {

    private ArrayList<KeyValue> items;
    /**
     * Appended as decimal text to every item value when building the page URL.
     */
    private int urlParam;
    private Context context;
    private Callback listener;

    public PaymentListAdapter(Context ctx, int param, ArrayList<KeyValue> list, Callback close) {
        context = ctx;
        urlParam = param;
        listener = close;
        items = list;
    }

    class PaymentHolder extends RecyclerView.ViewHolder {

        ImageView paymentImage;

        public PaymentHolder(View itemView) {
            super(itemView);
            paymentImage = itemView.findViewById(R.id.paymentImg);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentHolder holder, final int position) {
        KeyValue item = items.get(position);
        // The listener is set even for a null entry, whose click then does nothing; only the image
        // load is skipped.
        holder.paymentImage.setOnClickListener((v)->onItemClick(item, v));
        if (null != item){
            loadPaymentImage(holder.paymentImage, item.getKey(), position);
        }
    }

    @NonNull
    @Override
    public PaymentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.payment_recycler_item_layout, parent, false);
        return new PaymentHolder(view);
    }


    private void onItemClick(KeyValue item, View view){
        // Nothing opens for a null or blank value, or when WebViewOfBrowseActivity is already the
        // top activity, so repeated taps do not stack browser pages.
        if (item != null && item.getValue() != null && item.getValue().trim().length() > 0
                && ActivityStackManager.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
            if(listener != null)
                listener.onFinished();
            
            Intent intent = new Intent(context, WebViewOfBrowseActivity.class);
            // For a value of pay?n= and a urlParam of 30, the extra is pay?n=30.
            intent.putExtra("key_url", item.getValue() + urlParam);
            intent.putExtra("key_ui_type", 0);
            context.startActivity(intent);
        }
    }

    private void loadPaymentImage(ImageView imgView, String imageUrl, int id){
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        // The cached copy lives under /pay/ with a file name encoded from the image URL.
        String path = cache.resolvePath("/pay/" + cache.encodeUrlName(imageUrl));
        ImageLoader.loadUrlOrPath(imgView, imageUrl, path);
    }

    public void updateItems(int urlParam, ArrayList<KeyValue> itemList){
        this.urlParam = urlParam;
        this.items = itemList;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
