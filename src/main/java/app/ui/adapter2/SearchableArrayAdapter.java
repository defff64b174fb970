/*
 * Offers search suggestions drawn from a fixed source list. The filter copies the source into
 * originalObjects on its first run. For each constraint it builds a new SearchSuggestion list on
 * the filter's worker thread, and publishResults swaps that list into visibleObjects before
 * notifying observers. getCount, getItem and getView read only visibleObjects, so no rows exist
 * until a filter pass with matches has finished. Each row is a TextView that shows one
 * suggestion's text.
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

import app.emoji.bean.SearchSuggestion;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;
import app.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A filterable adapter whose rows are SearchSuggestion entries built by ItemFilter from the source
 * objects. queryType selects which fields are searched and how items are cast. getItem returns the
 * text of a match, not the source object.
 */
public class SearchableArrayAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Source items as passed in. Filtering reads the snapshot taken on the first pass, so later
     * changes to this list are not seen.
     */
    private List<T> objects;
    /**
     * Null until the first filter result is published, then replaced as a whole on each publish.
     */
    private List<SearchSuggestion> visibleObjects;
    /**
     * Zero means the inflated row is itself the TextView; any other value is the id of the
     * TextView inside the row. The only constructor leaves it at zero.
     */
    private int dropDownResource = 0;
    /**
     * This lock guards copying objects into originalObjects, and building the empty-constraint
     * results.
     */
    private final Object lock = new Object();

    private Context context;
    private LayoutInflater inflater;
    private int resource;
    private ItemFilter filter;
    /**
     * Snapshot of objects, made once and lazily by the first filter pass.
     */
    private ArrayList<T> originalObjects;
    /**
     * These are kind tags stored in each SearchSuggestion. Every firstConst entry is added only if
     * containsIgnoreCase finds no equal text yet. secondConst entries are added without that check
     * and may repeat.
     */
    private final int firstConst = 1;
    private final int secondConst = 2;
    /**
     * Selects the filtering branch: "ALLSONG_QUERY" treats items as SongItem2, and
     * "DOWNLOAD_QUERY" as TrackDetail or MediaItem. Any other non-null value gives no suggestions.
     * It must be non-null whenever a non-empty constraint is filtered.
     */
    private String queryType = null;


    /**
     * textViewResourceId is used as the row layout to inflate, not as a view id.
     */
    public SearchableArrayAdapter(Context context, int textViewResourceId, List<T> objects, String queryType) {
        init(context, textViewResourceId, 0, objects);
        this.queryType = queryType;
    }

    /**
     * Does a linear, case-insensitive scan over the suggestions built so far, and gives false for
     * a null string or list. It runs before each kind 1 add, so every such add scans all earlier
     * suggestions.
     */
    private boolean containsIgnoreCase(String str, ArrayList<SearchSuggestion> searchList) {
        if (str == null || str.length() < 0 || searchList == null || searchList.size() < 0)
            return false;

        for (int i = 0; i < searchList.size(); i++) {
            if (str.equalsIgnoreCase(searchList.get(i).getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when at least one character is a lowercase letter, an uppercase letter or a
     * digit. For example, "Ab1" gives true, while a name made only of uncased characters, such as
     * CJK ideographs or punctuation, gives false. The argument must be non-null.
     */
    private boolean hasLetterOrDigit(String str) {
        boolean result = false;
        int i = 0;
        int l = 0;
        int d = 0;
        for (int j = 0; j < str.length(); j++) {
            char aStr = str.charAt(j);
            if (Character.isLowerCase(aStr)) {
                i++;
            }
            if (Character.isUpperCase(aStr)) {
                l++;
            }
            if (Character.isDigit(aStr)) {
                d++;
            }
        }
        if (l > 0 || i > 0 || d > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Reuses convertView when one is given. Otherwise it inflates the layout without attaching it
     * to parent, and the list adds it later.
     */
    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        View view;
        TextView text;
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        try {
            if (dropDownResource == 0) {
                text = (TextView) view;
            } else {
                text = (TextView) view.findViewById(dropDownResource);
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        // getItem gives the suggestion's text, so the row shows that string.
        Object item = getItem(position);

        text.setText(item.toString());


        return view;
    }

    /**
     * Mind the argument order: resource is the row layout, and textViewResourceId becomes
     * dropDownResource.
     */
    private void init(Context context, int resource, int textViewResourceId,
                      List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.objects = objects;
        dropDownResource = textViewResourceId;
    }

    /**
     * Counts published suggestions, not source items.
     */
    public int getCount() {
        if (visibleObjects == null) {
            return 0;
        }
        return visibleObjects.size();
    }

    /**
     * Created lazily and then reused, so all filter calls share one ItemFilter.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        if (visibleObjects == null) {
            return null;
        }
        return visibleObjects.get(position).getText();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resource);
    }

    private class ItemFilter extends Filter {

        /**
         * Runs on Filter's worker thread, so it must not touch views. Its result reaches the UI
         * only through publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (originalObjects == null) {
                synchronized (lock) {
                    // Raw copy of objects that is not type-checked at compile time; each element
                    // is cast later according to queryType.
                    originalObjects = new ArrayList(objects);
                }
            }

            // A null or empty constraint returns an empty list of match entries.
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    ArrayList<SearchSuggestion> list1 = new ArrayList<SearchSuggestion>();
                    results.values = list1;
                    results.count = list1.size();
                }
            } else {
                // Matching is a case-insensitive substring search. Both the constraint and each
                // field are lowercased before indexOf, so "be" matches "Beyond" at index 0.
                String filterString = constraint.toString().toLowerCase();

                String filterableString;
                String filterableSinger;
                String filterableTrackAlubm;
                String filterableTrackArtist;
                String filterablePath;
                String filterableLyricsUrl;
                String filterableFormat;
                String filterableBitrate;
                String filterableAvatar;

                ArrayList<T> values = originalObjects;
                int count = values.size();

                ArrayList<SearchSuggestion> listArray = new ArrayList<SearchSuggestion>(count);
                // Each SongItem2 adds at most one suggestion, from the first branch that holds. If
                // the album contains the text, the album is added as kind 1 and deduplicated. If
                // the singer contains it and has no letter or digit, the singer is added as kind
                // 2. If the path contains it, the album is added as kind 1 and deduplicated. If
                // the lyrics URL contains it, the singer is added as kind 2. For example, with
                // constraint "mp3", album "Live" and path "/music/a.mp3", the first two checks
                // fail and the path branch adds "Live" unless it is already listed.
                if (queryType.equals("ALLSONG_QUERY")) {
                    for (int i = 0; i < count; i++) {
                        filterableTrackAlubm = ((SongItem2) originalObjects.get(i)).getAlbum();
                        filterableTrackArtist = ((SongItem2) originalObjects.get(i)).getSinger();
                        filterableString = ((SongItem2) originalObjects.get(i)).getAlbum();
                        filterableSinger = ((SongItem2) originalObjects.get(i)).getSinger();
                        filterablePath = ((SongItem2) originalObjects.get(i)).getPath();
                        filterableLyricsUrl = ((SongItem2) originalObjects.get(i)).getLyricsUrl();
                        if (filterableString != null && filterableString.toLowerCase().indexOf(filterString) != -1
                                && !containsIgnoreCase(filterableTrackAlubm, listArray)) {
                            listArray.add(new SearchSuggestion(filterableTrackAlubm, firstConst));
                        } else if (filterableSinger != null && filterableSinger.toLowerCase().indexOf(filterString) != -1
                                && !hasLetterOrDigit(filterableTrackArtist)) {
                            listArray.add(new SearchSuggestion(filterableTrackArtist, secondConst));
                        } else if (filterablePath != null && filterablePath.toLowerCase().indexOf(filterString) != -1
                                && !containsIgnoreCase(((SongItem2) originalObjects.get(i)).getAlbum(), listArray)) {
                            listArray.add(new SearchSuggestion(((SongItem2) originalObjects.get(i)).getAlbum(), firstConst));
                        } else if (filterableLyricsUrl != null && filterableLyricsUrl.toLowerCase().indexOf(filterString) != -1) {
                            listArray.add(new SearchSuggestion(((SongItem2) originalObjects.get(i)).getSinger(), secondConst));
                        }
                    }
                } else if (queryType.equals("DOWNLOAD_QUERY")) {
                    // Each item is checked against three separate blocks. Each continue ends work
                    // on the current item once it has produced a suggestion.
                    for (int i = 0; i < count; i++) {
                        // Rating 0 tracks may match on artist, album, format or bitrate. A format
                        // match suggests the artist, and a bitrate match suggests the album.
                        if (originalObjects.get(i) instanceof TrackDetail && ((TrackDetail) (originalObjects.get(i))).rating == 0) {
                            filterableTrackArtist = ((TrackDetail) originalObjects.get(i)).artist;
                            filterableTrackAlubm = ((TrackDetail) originalObjects.get(i)).album;
                            filterableString = ((TrackDetail) originalObjects.get(i)).artist;
                            filterableSinger = ((TrackDetail) originalObjects.get(i)).album;
                            filterableFormat = ((TrackDetail) originalObjects.get(i)).format;
                            filterableBitrate = ((TrackDetail) originalObjects.get(i)).bitrate;
                            if (filterableString != null && filterableString.toLowerCase().indexOf(filterString) != -1
                                    && !containsIgnoreCase(filterableTrackArtist, listArray)) {
                                listArray.add(new SearchSuggestion(filterableTrackArtist, firstConst));
                                continue;
                            }
                            if (filterableSinger != null && filterableSinger.toLowerCase().indexOf(filterString) != -1
                                    && !hasLetterOrDigit(filterableTrackAlubm)) {
                                listArray.add(new SearchSuggestion(filterableTrackAlubm, secondConst));
                                continue;
                            }
                            if (filterableFormat != null && filterableFormat.toLowerCase().indexOf(filterString) != -1
                                    && !containsIgnoreCase(((TrackDetail) originalObjects.get(i)).artist, listArray)) {
                                listArray.add(new SearchSuggestion(((TrackDetail) originalObjects.get(i)).artist, firstConst));
                                continue;
                            }
                            if (filterableBitrate != null && filterableBitrate.toLowerCase().indexOf(filterString) != -1) {
                                listArray.add(new SearchSuggestion(((TrackDetail) originalObjects.get(i)).album, secondConst));
                                continue;
                            }
                        }

                        // Tracks rated -1 or 1 match on artist and album only.
                        if (originalObjects.get(i) instanceof TrackDetail && (((TrackDetail) (originalObjects.get(i))).rating == -1 || ((TrackDetail) (originalObjects.get(i))).rating == 1)) {
                            filterableTrackArtist = ((TrackDetail) originalObjects.get(i)).artist;
                            filterableTrackAlubm = ((TrackDetail) originalObjects.get(i)).album;
                            filterableString = ((TrackDetail) originalObjects.get(i)).artist;
                            filterableSinger = ((TrackDetail) originalObjects.get(i)).album;
                            if (filterableString != null && filterableString.toLowerCase().indexOf(filterString) != -1
                                    && !containsIgnoreCase(filterableTrackArtist, listArray)) {
                                listArray.add(new SearchSuggestion(filterableTrackArtist, firstConst));
                                continue;
                            }
                            if (filterableSinger != null && filterableSinger.toLowerCase().indexOf(filterString) != -1
                                    && !hasLetterOrDigit(filterableTrackAlubm)) {
                                listArray.add(new SearchSuggestion(filterableTrackAlubm, secondConst));
                                continue;
                            }

                        }

                        // A MediaItem uses its cover as the kind 1 text and its lyric URL as the
                        // kind 2 text. An avatar match suggests the lyric URL.
                        if (originalObjects.get(i) instanceof MediaItem) {
                            filterableTrackArtist = ((MediaItem) originalObjects.get(i)).getCover();
                            filterableTrackAlubm = ((MediaItem) originalObjects.get(i)).getLyricUrl();
                            filterableString = ((MediaItem) originalObjects.get(i)).getCover();
                            filterableSinger = ((MediaItem) originalObjects.get(i)).getLyricUrl();
                            // The avatar is lowercased before any test, so every MediaItem that
                            // reaches this block needs a non-null avatar.
                            filterableAvatar = ((MediaItem) originalObjects.get(i)).getAvatar().toLowerCase();
                            if (filterableString != null && filterableString.toLowerCase().indexOf(filterString) != -1
                                    && !containsIgnoreCase(filterableTrackArtist, listArray)) {//artist
                                listArray.add(new SearchSuggestion(filterableTrackArtist, firstConst));
                            } else if (filterableSinger != null && filterableSinger.toLowerCase().indexOf(filterString) != -1
                                    && !hasLetterOrDigit(filterableTrackAlubm)) {//album
                                listArray.add(new SearchSuggestion(filterableTrackAlubm, secondConst));
                            } else if (filterableAvatar.indexOf(filterString) != -1) {
                                listArray.add(new SearchSuggestion(((MediaItem) originalObjects.get(i)).getLyricUrl(), secondConst));
                            }

                        }
                    }
                }
                // This list is empty when nothing matched, and also for an unrecognised queryType.
                results.values = listArray;
                results.count = listArray.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the main thread. A positive count refreshes the list, while zero tells
            // observers that the data is no longer valid.
            visibleObjects = (List<SearchSuggestion>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Posting calls made off the main thread keeps observer callbacks on the main thread. The
     * helper below goes straight to BaseAdapter, so the posted task does not repeat the thread
     * check.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::notifyDataSetChangedDirect);
        }
    }

    private void notifyDataSetChangedDirect(){
        super.notifyDataSetChanged();
    }
}
