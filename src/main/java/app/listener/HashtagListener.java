package app.listener;

/** Told when a marked keyword in rich text is tapped. */
public interface HashtagListener {
    void onHashtagClick(String tag);
}
