/*
 * Shows the link-microphone header of a live room by picking one of four state layouts and filling
 * member counters from a SongList. newInstance stores the room info and open flag as arguments,
 * and onCreate reads them back and casts the host activity to Listener. onCreateView binds the
 * views, then setRoomInfo derives the session, enabled, singer and linked flags and calls
 * refreshViews, which turns those flags into visibility and text. setRoomInfo may be called again
 * later with new data, and refreshViews does nothing until the views are bound.
 */
package com.app.hero.ui.live;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.gift2.SongList;
import app.download2.AccountDbManager;
import app.util2.AppLog;
import app.util2.AppUtils;

public class LinkMicrophoneFragment extends Fragment {

    private Listener listener;
    private SongList roomInfo;

    /**
     * The four mutually exclusive state layouts that showOnlyLayout toggles; null until onCreate
     * creates the list, and filled in bindViews.
     */
    private List<LinearLayout> stateLayouts;
    private LinearLayout enableLayout;
    private LinearLayout noEnableLayout;
    private LinearLayout noLiveLayout;
    private LinearLayout letMeSingLayout;
    private LinearLayout userLayout;
    private LinearLayout userInfoLayout;
    /**
     * Set in setRoomInfo when total is above zero, count is not one and mode is not 5; it drives
     * both the layout choice and the counters.
     */
    private boolean isLinkMicrophoneEnabled;
    /**
     * True when the room info carries a user id other than null, empty or "0"; false selects the
     * no-live layout.
     */
    private boolean hasLinkSession;
    private boolean isSinger;
    private boolean isUserLinked;
    private TextView noUserText;
    private TextView userNumText;
    private TextView allNumText;
    private LinearLayout versionTooLowLayout;
    private TextView alertText;
    /**
     * Starts true, is replaced by the argument in onCreate, and is replaced by getEnabled() on
     * each non-null setRoomInfo.
     */
    private boolean isLinkOpen;

    /**
     * Android recreates fragments through this no-argument constructor, so data travels through
     * the newInstance arguments instead of constructor parameters.
     */
    public LinkMicrophoneFragment() {
        this.roomInfo = null;
        this.hasLinkSession = false;
        this.isLinkMicrophoneEnabled = false;
        this.isSinger = false;
        this.isUserLinked = false;
        this.stateLayouts = null;
        this.isLinkOpen = true;
    }

    public static LinkMicrophoneFragment newInstance(SongList roomInfo, boolean isLinkOpen) {
        LinkMicrophoneFragment fragment = new LinkMicrophoneFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_INFO", roomInfo);
        args.putBoolean("KEY_OBJECT", isLinkOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement Listener, or this cast throws ClassCastException when
        // the fragment is created.
        this.listener = (Listener) getActivity();
        this.roomInfo = (SongList) getArguments().getSerializable("KEY_INFO");
        this.stateLayouts = new ArrayList<LinearLayout>();
        this.isLinkOpen = getArguments().getBoolean("KEY_OBJECT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_room_title_head, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        this.enableLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_enable);
        this.noEnableLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_no_enable);
        this.versionTooLowLayout = (LinearLayout) v.findViewById(R.id.link_microphone_version_too_low);
        this.noLiveLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_no_live);
        this.letMeSingLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_let_me_sing);
        this.userLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_user);
        this.noUserText = (TextView) v.findViewById(R.id.link_microphone_head_no_user);
        // showOnlyLayout compares by reference, so it only ever toggles these four; userLayout and
        // letMeSingLayout are not in the list.
        this.stateLayouts.add(noEnableLayout);
        this.stateLayouts.add(versionTooLowLayout);
        this.stateLayouts.add(noLiveLayout);
        this.stateLayouts.add(enableLayout);
        // These views are looked up in the activity, not in the inflated fragment view, so they
        // are null when the activity layout lacks those ids.
        this.userNumText = (TextView) getActivity().findViewById(R.id.link_microphone_head_user_num);
        this.allNumText = (TextView) getActivity().findViewById(R.id.link_microphone_head_all_num);
        this.userInfoLayout = (LinearLayout) getActivity().findViewById(R.id.link_microphone_head_user_layout);
        this.alertText = (TextView) getActivity().findViewById(R.id.lmAlert);
        // Re-derives the flags now that views exist; non-null info already refreshes here and
        // again on the next line, while null info returns early and leaves the drawing to the next
        // line.
        setRoomInfo(this.roomInfo);
        refreshViews();
    }


    private void refreshViews() {
        // enableLayout is set only in bindViews, so setRoomInfo calls made before onCreateView
        // update the flags but draw nothing.
        if (enableLayout == null) {
            return;
        }
        getActivity();
        // True only when the sorted id list exists and has at least one entry; it selects the
        // three-value counter text below.
        boolean hasSongs = roomInfo != null && roomInfo.getSortedIds() != null && roomInfo.getSortedIds().size() > 0;
        if (hasLinkSession) {
            AppLog.logKlog("kFriendInfo.songType    " + roomInfo.getMode() + "       isEnableLinkMicrophone      " + isLinkMicrophoneEnabled);
            if (isLinkMicrophoneEnabled) {
                showOnlyLayout(enableLayout);

                // With linking open, the user row appears for the singer or a linked user, and the
                // no-user text is hidden only for a linked user.
                if (isLinkOpen) {
                    if (isSinger || isUserLinked) {
                        userLayout.setVisibility(View.VISIBLE);

                        if (isUserLinked) {
                            noUserText.setVisibility(View.GONE);
                        } else {
                            noUserText.setVisibility(View.VISIBLE);
                            noUserText.setText(R.string.live_room_link_microphone_no_users);
                        }
                    } else {
                        userLayout.setVisibility(View.GONE);
                    }
                } else if (!isSinger) {
                    // Viewer while linking is closed
                    if (roomInfo.isVersionSupported()) {
                        // After the two lines below, only versionTooLowLayout can stay visible,
                        // and only when isVersionSupported() returns true; otherwise all four
                        // state layouts end up hidden.
                        showOnlyLayout(versionTooLowLayout);
                    } else {
                        showOnlyLayout(enableLayout);
                    }


                    enableLayout.setVisibility(View.GONE);
                    noLiveLayout.setVisibility(View.GONE);
                } else {
                    // Singer while linking is closed
                    showOnlyLayout(userLayout);
                    // userLayout is outside stateLayouts, so the preceding call hides all four
                    // state layouts and leaves userLayout as it was.
                    noUserText.setVisibility(View.VISIBLE);
                    noUserText.setText(R.string.link_microphone_singerunsetup);
                }

            } else {
                if (userInfoLayout != null)
                    userInfoLayout.setVisibility(View.GONE);
                if (userNumText != null)
                    userNumText.setVisibility(View.GONE);
                if (allNumText != null)
                    allNumText.setVisibility(View.GONE);
                if (alertText != null)
                    alertText.setVisibility(View.GONE);


                // Linking unavailable: hide the counters and the state layouts
                if (this.roomInfo.isVersionSupported()) {
                    // Same outcome as the viewer branch above: at most versionTooLowLayout remains
                    // visible.
                    showOnlyLayout(versionTooLowLayout);
                } else {
                    showOnlyLayout(enableLayout);
                }
                enableLayout.setVisibility(View.GONE);
                noLiveLayout.setVisibility(View.GONE);
            }

        } else {
            // No link session, so only the no-live layout shows, and its let-me-sing child
            // forwards taps to the Listener.
            showOnlyLayout(noLiveLayout);
            this.letMeSingLayout.setOnClickListener(view -> onSingClick(view));
        }

        if (this.isLinkMicrophoneEnabled) {

            // With linking closed, the counters are hidden and the method returns before the alert
            // text or the user info layout is touched.
            if (!isLinkOpen) {
                userNumText.setVisibility(View.GONE);
                allNumText.setVisibility(View.GONE);
                return;
            }

            if (isSinger) {
                userNumText.setVisibility(View.GONE);
                allNumText.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.VISIBLE);
                if (hasSongs) {
                    // The arguments are the blocked-id count, the total and the allowed-id count,
                    // with a null list counting as 0; for example, 2 blocked, total 10 and 3
                    // allowed give (2, 10, 3).
                    allNumText.setText(String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_all_num), roomInfo.getBlockedIds() == null ? 0 : roomInfo.getBlockedIds().size(), roomInfo.getTotal(), roomInfo.getAllowedIds() != null ? roomInfo.getAllowedIds().size() : 0));

                    noUserText.setVisibility(View.GONE);
                } else if (roomInfo == null) {
                    allNumText.setText(String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_all_num), 0, 0, 0));
                } else {
                    allNumText.setText(String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_all_num), roomInfo.getBlockedIds() == null ? 0 : roomInfo.getBlockedIds().size(), roomInfo.getTotal(), 0));
                }

            } else {
                alertText.setVisibility(View.VISIBLE);
                userNumText.setVisibility(View.VISIBLE);
                allNumText.setVisibility(View.GONE);
                if (roomInfo == null) {
                    userNumText.setText(String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_user_num), 0, 0));
                } else {
                    userNumText.setText(String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_user_num), roomInfo.getBlockedIds() == null ? 0 : roomInfo.getBlockedIds().size(), roomInfo.getTotal()));
                }
            }
        } else {
            userInfoLayout.setVisibility(View.GONE);
        }
    }

    private void refresh() {
        refreshViews();
    }

    /**
     * The matching layout becomes VISIBLE and every other entry becomes GONE, so passing a layout
     * that is not in the list hides all four.
     */
    private void showOnlyLayout(LinearLayout layout) {
        for (int i = 0; i < this.stateLayouts.size(); i++) {
            if (this.stateLayouts.get(i) == layout) {
                this.stateLayouts.get(i).setVisibility(View.VISIBLE);
            } else {
                this.stateLayouts.get(i).setVisibility(View.GONE);
            }
        }
    }

    private void onSingClick(View v) {
        if (listener != null) {
            listener.onActionRequested();
        }
    }

    private void onEnableClick(View v) {
        if (listener != null) {
            listener.onActionRequested();
        }
    }

    public void setRoomInfo(SongList roomInfo) {

        // Null info shows the no-live layout, wires the let-me-sing tap and returns without
        // changing any flag or refreshing; each view is null-checked because this can run before
        // bindViews.
        if (roomInfo == null) {
            if (noEnableLayout != null) noEnableLayout.setVisibility(View.GONE);
            if (versionTooLowLayout != null)
                versionTooLowLayout.setVisibility(View.GONE);
            if (enableLayout != null) enableLayout.setVisibility(View.GONE);
            if (noLiveLayout != null) noLiveLayout.setVisibility(View.VISIBLE);

            if (letMeSingLayout != null) {
                letMeSingLayout.setOnClickListener(v -> onEnableClick(v));
            }

            return;
        }

        // For example, "0" or "" gives false and "1024" gives true.
        hasLinkSession = roomInfo.getUserId() != null && !roomInfo.getUserId().isEmpty() && !roomInfo.getUserId().equals("0");
        isLinkOpen = roomInfo.getEnabled();

        if (hasLinkSession) {

            // Total 3, count 2 and mode 1 give true, while count 1 or mode 5 gives false. roomInfo
            // and the singer and linked flags are stored only in this branch, so info without a
            // session keeps the earlier values.
            isLinkMicrophoneEnabled = roomInfo.getTotal() > 0 && roomInfo.getCount() != 1 && roomInfo.getMode() != 5;
            this.roomInfo = roomInfo;
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            isSinger = roomInfo.getUserId().equals(userId);
            // The user counts as linked when present in the blocked set, or, for a non-singer, in
            // the allowed set.
            isUserLinked = roomInfo.isBlocked(userId);
            if (!isSinger && !isUserLinked) {
                isUserLinked = roomInfo.isAllowed(userId);
            }
        }
        // Redraws with the new flags, or does nothing if the views are not bound yet.
        refresh();
    }


    public interface Listener {
        void onActionRequested();
    }

}
