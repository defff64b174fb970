package com.app.hero.ui.talentspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

/**
 * A user's space page, opened for the user id it is launched with. Other screens set the static
 * flags when something shown here changed (follow state, albums, works, figure shows); the page
 * reloads on its next resume and clears them.
 */
public class UserSpaceInfoActivity extends SwipeBackActivity {
    public static final String EXTRA_USER_ID = "userId";

    public static boolean attentionChanged = false;
    public static boolean needRefresh = false;
    public static boolean needRefreshOnResume = false;
    public static boolean needReloadOnResume = false;

    private String userId = null;
    private TextView userIdView = null;
    private int loadCount = 0;

    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, UserSpaceInfoActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String userId) {
        launch(context, userId);
    }

    /** Opens the space of a family's creator, whose id the family info holds. */
    public static void familyHandler(Context context, String creatorId) {
        launch(context, creatorId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        userIdView = new TextView(this);
        setContentView(userIdView);
        loadUserSpace();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (attentionChanged || needRefresh || needRefreshOnResume || needReloadOnResume) {
            attentionChanged = false;
            needRefresh = false;
            needRefreshOnResume = false;
            needReloadOnResume = false;
            loadUserSpace();
        }
    }

    private void loadUserSpace() {
        loadCount++;
        userIdView.setText(userId == null ? "" : userId);
    }

    public String getSpaceUserId() {
        return userId;
    }

    int getLoadCount() {
        return loadCount;
    }
}
