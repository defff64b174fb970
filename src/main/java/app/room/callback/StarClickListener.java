package app.room.callback;

import com.app.hero.ui.customview.StarIconImageView;

import app.model3.Lyrics;

/**
 * Star icon play (a tap before the vote), selection and long-click for a lyric, and singer-name
 * clicks.
 */
public interface StarClickListener {
    void onStarPlay(StarIconImageView itemView, Lyrics lyrics);

    void onStarSelected(StarIconImageView itemView, Lyrics lyrics);

    void onStarLongClick(StarIconImageView itemView, Lyrics lyrics);

    void onNameClick(String singerName);
}
