// Stand-in for the emoji keyboard library's event helper (no registry serves the library): only
// the members the emoji fragments call, written from them. A tap on a grid cell hands the cell's
// emoji to the panel's select listener as pick type 3, the emoji pick that the screens insert;
// touches are not consumed.
package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.emoji.data.Emoji;
import emotion.EmojiSelectListener;

public class EmojiEventHelper {

    private static EmojiEventHelper instance;

    private EmojiSelectListener listener;
    private int keyType;
    private Activity activity;

    private EmojiEventHelper() {
    }

    public static synchronized EmojiEventHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiEventHelper();
        }
        return instance;
    }

    public void init(EmojiSelectListener listener, int keyType, Activity activity) {
        this.listener = listener;
        this.keyType = keyType;
        this.activity = activity;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return (parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (listener != null && item instanceof Emoji) {
                listener.onEmojiPicked(3, (Emoji) item);
            }
        };
    }

    public View.OnTouchListener getOnTouchListener(int columns) {
        return (v, event) -> false;
    }
}
