/*
 * Feeds a Gallery strip of album photos. The items list holds ExportSongInfo entries, plus an
 * Integer placeholder at index 0 when the add button is enabled. setupThumb draws the placeholder
 * as an add or edit icon, and each song as a cached photo with a focused or unfocused frame
 * depending on selectedIndex. In editable mode the delete button appears only on songs whose
 * getFilePath equals the current user id. A click reports a song index, shifted to skip the
 * placeholder, to the DeleteListener. setShowAddButton must be called before setItems, because the
 * placeholder is inserted only there.
 */
package album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.image.ImageLoader;
import app.export.model.ExportSongInfo;
import app.util2.DataCacheUtil;

public class HorizontalAlbumAdapter extends BaseAdapter
{
	/**
	 * Raw list that mixes the Integer placeholder with ExportSongInfo entries, so each element is
	 * type-checked in setupThumb.
	 */
	private ArrayList items;
	private DeleteListener listener = null;
	private final int offset = 0;
	private Gallery gallery;
	private int selectedIndex = 0;
	private boolean showAddButton = false;
	private boolean editable = false;
	/**
	 * Read once in the constructor; a change of account afterwards is not seen by this adapter.
	 */
	private String  userId = "";
	
	
	public interface DeleteListener
	{
		public void onDelete(int position);
	}

	public HorizontalAlbumAdapter(Gallery gallery)
	{
		this.items = null;
		this.gallery = gallery;
		  userId =  AccountDbManager.getInstance().getCurrentUserId();
	}

	private class ThumbHolder
	{
		ImageView thumb;
		ImageView deleteButton;
		ImageView frame;
	}

	private void setupThumb(ThumbHolder holder, final int position)
	{
		// An Integer here can only be the placeholder that setItems puts at index 0.
		if (items.get(position) instanceof Integer )
		{
			if ( editable)
				holder.thumb.setImageResource(R.drawable.album_add);
			else
				holder.thumb.setImageResource(R.drawable.album_edit);
			// The placeholder is an icon, not a photo, so it gets no frame.
			holder.frame.setVisibility(View.GONE);
		} else if (items.get(position) instanceof ExportSongInfo)
		{
			String photoUrl=((ExportSongInfo)items.get(position)).getArtistName();
			String path = DataCacheUtil.INSTANCE.getAlbumPathByUrl(photoUrl,false);
			ImageLoader.loadWithPlaceholder(holder.thumb, photoUrl,path, R.drawable.user_default_icon);
			// selectedIndex counts list positions, so it includes the placeholder slot when one is
			// present.
			if (selectedIndex == position)
				holder.frame.setImageResource(R.drawable.album_frame);
			else
				holder.frame.setImageResource(R.drawable.album_frame_nofocus);

			// only the current user's own photos can be deleted
			if ( editable )
			{
				 ExportSongInfo song  =  ((ExportSongInfo)items.get(position));
				 // Ownership is decided by comparing the song's file path with the user id; a null
				 // path hides the button.
				 if ( song.getFilePath() != null && song.getFilePath().equals(userId) )
					 holder.deleteButton.setVisibility(View.VISIBLE);
				 else
					holder.deleteButton.setVisibility(View.GONE);
			}	
		    else
			    holder.deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup  viewGroup)
	{
		ThumbHolder holder;
		if (convertView == null)
		{
			holder = new ThumbHolder();
			convertView=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.album_horizonlistview_item,null);
			holder.thumb = (ImageView)convertView.findViewById(R.id.ivPic);
			holder.frame = (ImageView)convertView.findViewById(R.id.ivPicFrame);
		
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.ivPicDel);
			holder.deleteButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// Clicks are ignored until a DeleteListener is set. With the placeholder in
					// slot 0, position 3 is reported as song index 2.
					if (listener != null)
					{
						// the add button takes the first slot
						if ( showAddButton )
							listener.onDelete(position - 1);
						else
							listener.onDelete(position);
					}
				}
			});

			convertView.setTag(holder);

		} else
			holder = (ThumbHolder) convertView.getTag();

		setupThumb(holder, position);

		return convertView;
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		// Rebinds the visible thumbs so the focused frame moves to the new selection.
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<ExportSongInfo> items)
	{	
		// With the add button on, a new list is built, leaving the caller's list untouched, and
		// Integer 0 is put in front; a null argument then yields a list holding only the
		// placeholder. Otherwise the caller's list is kept by reference, and a null makes getCount
		// return 0.
		if (  showAddButton )
		{
			this.items = new ArrayList();
			if ( items != null )
				this.items.addAll(items);	
			this.items.add(0,0);
		}
		else
			this.items = items;
	}
	
	public boolean isShowAddButton() {
		return showAddButton;
	}
	
	public boolean isEditable() {
		return editable;
	}
	@Override
	public int getCount()
	{
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	
	/**
	 * Takes effect only at the next setItems call, since that is where the placeholder is added or
	 * left out.
	 */
	public void setShowAddButton(boolean showAddButton) {
		this.showAddButton = showAddButton;
	}
	
	public void setDeleteListener(DeleteListener listener)
	{
		this.listener = listener;
	}

	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
