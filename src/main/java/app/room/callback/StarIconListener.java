/*
 * Callbacks for a star icon click or long click on a Lyrics item, and for a selection given as a
 * position string.
 */
package app.room.callback;

import com.app.hero.ui.customview.StarIconImageView;

import app.model3.Lyrics;

public interface StarIconListener {
    void onStarClick(StarIconImageView itemView, Lyrics lyrics);

    void onStarLongClick(StarIconImageView itemView, Lyrics lyrics);

    void onSelect(String position);
}
