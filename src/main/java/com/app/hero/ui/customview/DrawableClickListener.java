package com.app.hero.ui.customview;

/** Told which compound drawable of a {@link CustomEditText} was tapped. */
public interface DrawableClickListener {
    enum DrawableClickEvent {
        LEFT, TOP, RIGHT, BOTTOM
    }

    void onDrawableClick(DrawableClickEvent event);
}
