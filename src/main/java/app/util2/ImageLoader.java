package app.util2;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 列表图片加载: shows a list row's picture from its local copy, else from its URL, with the
 * default picture until it arrives. While the list scrolls loading is paused; on resume only the
 * waiting rows inside the preload range, and any waiting fallback picture, are loaded. After
 * shutdown nothing more is loaded.
 */
public class ImageLoader {

    private static class Request {
        int position;
        int defaultResId;
        String path;
        String url;
        boolean anyRow;
    }

    private final Object lock = new Object();
    /** The latest waiting request of each view, so a recycled view loads only its newest row. */
    private final LinkedHashMap<ImageView, Request> waiting = new LinkedHashMap<>();
    private boolean paused = false;
    private boolean shutdown = false;
    private int rangeStart = 0;
    private int rangeEnd = Integer.MAX_VALUE;

    public void displayImage(int position, int defaultResId, String path, String url, ImageView view) {
        display(position, false, defaultResId, path, url, view);
    }

    private void display(int position, boolean anyRow, int defaultResId, String path, String url,
                         ImageView view) {
        if (view == null) {
            return;
        }
        Request request = new Request();
        request.position = position;
        request.defaultResId = defaultResId;
        request.path = path;
        request.url = url;
        request.anyRow = anyRow;
        synchronized (lock) {
            if (shutdown) {
                return;
            }
            if (paused) {
                view.setImageResource(defaultResId);
                waiting.put(view, request);
                return;
            }
            waiting.remove(view);
        }
        load(view, request);
    }

    /**
     * A chat picture: loaded like any row picture. The bordered bubble and its side (own or the
     * other user's) are drawn by the row's layout.
     */
    public void displayImageWithBorder(int position, int defaultResId, String path, String url,
                                       ImageView view, boolean border, boolean self) {
        displayImage(position, defaultResId, path, url, view);
    }

    /** Loads url, or fallbackUrl when url is blank, showing the default picture meanwhile. */
    public void displayImageWithFallback(int defaultResId, String url, String fallbackUrl, ImageView view) {
        String target = (url == null || url.trim().length() <= 0) ? fallbackUrl : url;
        display(0, true, defaultResId, null, target, view);
    }

    /** The rows first..last (inclusive) are the ones loaded when loading resumes. */
    public void setPreloadRange(int first, int last) {
        synchronized (lock) {
            rangeStart = first;
            rangeEnd = last;
        }
    }

    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void resume() {
        ArrayList<ImageView> views = new ArrayList<>();
        ArrayList<Request> requests = new ArrayList<>();
        synchronized (lock) {
            paused = false;
            if (shutdown) {
                return;
            }
            for (java.util.Map.Entry<ImageView, Request> entry : waiting.entrySet()) {
                Request request = entry.getValue();
                if (request.anyRow || (request.position >= rangeStart && request.position <= rangeEnd)) {
                    views.add(entry.getKey());
                    requests.add(request);
                }
            }
            waiting.clear();
        }
        for (int i = 0; i < views.size(); i++) {
            load(views.get(i), requests.get(i));
        }
    }

    public void shutdown() {
        synchronized (lock) {
            shutdown = true;
            waiting.clear();
        }
    }

    private void load(ImageView view, Request request) {
        app.image.ImageLoader.loadWithPlaceholder(view, request.url, request.path, request.defaultResId);
    }
}
