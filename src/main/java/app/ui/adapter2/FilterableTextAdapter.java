/*
 * Shows a list of strings as rows inflated from one TextView layout, and exposes a Filter that
 * leaves the list unchanged and passes each constraint to a FilterListener. Items arrive through
 * setItems, which keeps the caller's list as given. notifyDataSetChanged may be called from any
 * thread, because off the main thread it posts the notification there.
 */
package app.ui.adapter2;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;

import java.util.List;

public class FilterableTextAdapter<T> extends BaseAdapter implements Filterable {
   private ListFilter filter;
   private final Object lock = new Object();
   private Context context;
   private List<String> items;
   private LayoutInflater inflater; 
   private int resource;
   private FilterListener listener=null;
   public FilterableTextAdapter(Context context, int resource) {
      init(context, resource);
   }
   /**
    * Reuses convertView when given, otherwise inflates resId into parent without attaching it; the
    * whole row must be a TextView, and a row of any other type is reported as
    * IllegalStateException. The row's text is the item's toString().
    */
   private View bindView(int position, View convertView, ViewGroup parent, int resId) {
      
      if(convertView == null){
         convertView = this.inflater.inflate(resId, parent, false);
      }
      
      TextView view;
      try {
         view = (TextView) convertView;
      } catch (ClassCastException e) {
         throw new IllegalStateException(
            "ArrayAdapter requires the resource ID to be a TextView", e);
      }

      view.setText(getItem(position).toString());
      return convertView;
   }

   private void init(Context context, int resource) {
      this.context = context;
      // The inflater is fetched once here so bindView does not look it up for every row.
      inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.resource = resource;
   }

   public int getCount() {
      // Before setItems is called the list is null, and the adapter reports 0 rows.
      if(this.items == null){
         return 0;
      }
      return this.items.size();
   }

   @Override
   public Filter getFilter() {
      if (filter == null) {
         filter = new ListFilter();
      }
      return filter;
   }

   public Object getItem(int position) {
      if(this.items == null){
         return null;
      }
      return this.items.get(position);
   }

	// Notifies directly on the main thread, otherwise posts the notification to it
	@Override
	public void notifyDataSetChanged() {
		
		Thread current = Thread.currentThread();
		Looper mainLooper = Looper.getMainLooper();
		if( current == mainLooper.getThread() ) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(()->this.notifyDataSetChangedOnUi());
		}
	}
	private void notifyDataSetChangedOnUi() {
		// Goes straight to BaseAdapter's notification, so the posted task does not repeat the
		// thread check in notifyDataSetChanged.
		super.notifyDataSetChanged();
	}
   public long getItemId(int arg0) {
      // The row id is just the position, so ids shift when items move.
      return arg0;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      return bindView(position, convertView, parent, this.resource);
   }

   // Does no filtering itself; only reports the constraint to the listener
   private class ListFilter extends Filter {

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {

        // The null results reach publishResults unchanged, and that method reads only the
        // constraint.
        return null;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {

         if(listener!=null){
            listener.onTextFiltered(constraint);
         }
      }

   }
   public void setItems(List<String> items) {
      this.items = items;
   }
   public interface FilterListener{
      void onTextFiltered(CharSequence constraint);
   }
   public void setListener(FilterListener listener) {
      this.listener = listener;
   }

}
