/*
 * Lets the user pick a friend from two paged lists: people they follow and recommended friends. A
 * segmented button switches between the lists, and each list keeps its own data, next-page counter
 * and end flag. Pages load on plain worker threads, which post numbered messages to a main-thread
 * Handler; handleUiMessage updates the views from those messages. Picking a friend runs a
 * WeakAsyncTask that builds a MessageItem, then either opens the chat screen or, in static
 * share-song mode, shows a ShareSongDialog. The dialog's send path hands the song to ChatManager,
 * and onStatusChanged clears share mode when the share succeeds.
 */
package com.app.hero.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.download2.AccountDbManager;
import app.ui.adapter4.FriendInviteAdapter;
import app.ui.adapter4.ItemCallback;
import api.AccountApi;
import api.ChatMessageSync;
import api.TalentBangLoader;
import app.emoji.bean.CacheRecInfo;
import app.room.callback.StatusListener;
import app.chat.ChatManager;
import app.ui.dialog.ShareSongDialog;
import app.emoji.entity.MessageItem;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.order.SongFileInfo;
import app.talent.model.ProfileInfo;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatFriendPickAcitivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, ItemCallback, ChatManager.ChatRefreshListener, ShareSongDialog.ShareSongListener, StatusListener {
    /**
     * Static, so it outlives this activity; onCreate sets it from the "shareSong" extra, and a
     * successful onStatusChanged clears it.
     */
    public static boolean shareSongMode;
    private final int typeAttention = 1;
    private final int typeRecommend = 2;
    private final int tabAttention = 1;
    private final int tabRecommend = 2;
    private final int codeThree = 3;
    private final int codeNetError = 4;
    private final int codeMoreNetError = 5;
    private final int codeMoreFailed = 6;
    private final int codeBuildFailed = 7;
    private final int codeBuildNetError = 8;
    private final int codeBuildDone = 9;

    /**
     * Set once a page comes back with fewer than AppUtils.PAGE_SIZE items; loadNextPage and
     * updateEmptyState stop paging the matching tab when it is set.
     */
    private boolean endOfAttentionList = false;
    private boolean endOfRecommendList = false;
    /**
     * Stops a second loadNextPage worker while one is running; the worker clears it in its finally
     * block, and resetListState clears it on tab switch.
     */
    private boolean loadingMore = false;

    /**
     * Page number the next load is based on: loadFirstPage requests this page, loadNextPage
     * requests this plus one, and handleLoadedPage increments it after each next-page result.
     */
    private int nextAttentionPage = 1;
    private int nextRecommendPage = 1;
    private int currentTab = 1; // 1.我的关注 , 2.推荐好友
    /**
     * Read from the intent in onCreate, with 1 as default, and only forwarded to
     * ChatFindFriendActivity from the title bar.
     */
    private int msgType = 1;
    private String selfUserId = null;
    private TextView errorText = null;
    private LinearLayout progressView = null;
    private MessageItem sharedMessage = null;
    private Button selectButton = null;
    private View footerView = null;
    private LinearLayout moreLayout = null;
    private TextView moreText = null;
    private ListView attentionListView = null;
    private ListView recommendListView = null;
    private ArrayList<ProfileInfo> attentionFriends = null;
    private ArrayList<ProfileInfo> recommendFriends = null;
    private FriendInviteAdapter attentionAdapter = null;
    private FriendInviteAdapter recommendAdapter = null;
    private AccountApi attentionLoader = null;
    private TalentBangLoader recommendLoader = null;
    private ChatMessageSync messageBuilder = null;
    /**
     * Holds the serialized "songInfo" extra; only the CacheRecInfo and SongFileInfo cases are read
     * when building the share dialog or forwarding to the search screen.
     */
    private Object songInfo = null;
    private ShareSongDialog shareController = null;

    /**
     * Created during field initialisation, so it uses the looper of the thread that constructs the
     * activity and delivers worker-thread messages there. The callback returns false, so
     * Handler.handleMessage also runs after it.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handleUiMessage(msg);
            return false;
        }
    }).get());

    /**
     * Launches without a "shareSong" extra, so onCreate switches share-song mode off for screens
     * opened this way.
     */
    public static void start(Activity activity, int msgType) {
        Intent intent = new Intent(activity, ChatFriendPickAcitivity.class);
        intent.putExtra("INTENT_KEY_MSG_TYPE", msgType);
        activity.startActivity(intent);
    }

    /**
     * Done callback of the WeakAsyncTask; it drops results once the activity is finishing or
     * destroyed, otherwise closes the loading dialog and routes the build code (7, 8 or 9) to
     * handleUiMessage.
     */
    private static void handleTaskResult(ChatFriendPickAcitivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleUiMessage(msg);
    }

    private static void cancelTask(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    /**
     * Pre-execute step: the loading dialog's cancel action cancels the same builder, so dismissing
     * it abandons the message build.
     */
    private static void runTask(WeakAsyncTask.AsyncBuilder builder, ChatFriendPickAcitivity activity) {
        activity.showLoadingDialog(() -> cancelTask(builder));
    }

    private static Message fetchMessage(String friendId, String friendName, String imagePath, ChatFriendPickAcitivity activity) {
        return activity.buildMessage(friendId, friendName, imagePath);
    }

    /**
     * Merges a next-page result whose tab is in arg1 and whose list is in obj. A null or short
     * page marks that tab's end; items are appended, creating the list if needed. The page counter
     * increments even when the page was empty.
     */
    private void handleLoadedPage(Message msg) {
        if (msg == null) {
            return;
        }
        int friendType = msg.arg1;
        if (friendType == tabAttention) {
            @SuppressWarnings("unchecked")
            List<ProfileInfo> item = (List<ProfileInfo>) msg.obj;
            // With a PAGE_SIZE of 20, a page of 7 items sets the end flag while its 7 items are
            // still appended below.
            if (item == null || item.size() < AppUtils.PAGE_SIZE) {
                endOfAttentionList = true;
            }
            if (item != null && item.size() > 0) {
                if (attentionFriends == null) {
                    attentionFriends = new ArrayList<ProfileInfo>();
                }
                attentionFriends.addAll(item);
            }
            ++nextAttentionPage;
        } else if (friendType == tabRecommend) {
            @SuppressWarnings("unchecked")
            List<ProfileInfo> item = (List<ProfileInfo>) msg.obj;
            if (item == null || item.size() < AppUtils.PAGE_SIZE) {
                endOfRecommendList = true;
            }
            if (item != null && item.size() > 0) {
                if (recommendFriends == null) {
                    recommendFriends = new ArrayList<ProfileInfo>();
                }
                recommendFriends.addAll(item);
            }
            ++nextRecommendPage;
        }
    }

    /**
     * Sets up the list footer rather than an empty view: the loading spinner stays visible unless
     * the current tab has reached its end, when the footer becomes INVISIBLE. onScrollStateChanged
     * only loads more while the spinner is VISIBLE, so this also stops auto-paging.
     */
    private void updateEmptyState() {
        moreText.setVisibility(View.GONE);
        moreLayout.setVisibility(View.VISIBLE);
        if (currentTab == tabAttention && endOfAttentionList == true) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.INVISIBLE);
        } else if (currentTab == tabRecommend && endOfRecommendList == true) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs inside the WeakAsyncTask exec step. It fetches the relation item between the current
     * user and friendId, then tags it with the friend's id, name and image. It returns
     * codeBuildDone (with a possibly null item), codeBuildFailed or codeBuildNetError.
     */
    private Message buildMessage(String friendId, String nickName, String imagePath) {
        Message msg = Message.obtain();
        // -1000 matches no case in handleUiMessage; each path that returns overwrites it.
        msg.what = -1000;
        if (messageBuilder == null) {
            messageBuilder = new ChatMessageSync();
        }
        try {
            MessageItem messageItem = messageBuilder.getUserRelation(AccountDbManager.getInstance().getCurrentUserId(), friendId);
            if (messageItem != null) {
                messageItem.setKey(friendId);
                messageItem.setSender(nickName);
                messageItem.setPreview(imagePath);
            }
            msg.what = codeBuildDone;
            msg.obj = messageItem;
        } catch (DataFetchException e) {
            e.printStackTrace();
            msg.what = codeBuildFailed;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = codeBuildNetError;
        }
        return msg;
    }

    private void sendMessageTo(String friendId, String nickName, String imagePath) {
        // Picking yourself only shows a toast; no task is started.
        if (friendId != null && friendId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
            ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.msg_no_of_self));
            return;
        }
        WeakAsyncTask.AsyncBuilder<ChatFriendPickAcitivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute((Consumer<ChatFriendPickAcitivity>) (activity) -> {
            runTask(builder, activity);
        }).setAsyncExec((activity) -> {
            return fetchMessage(friendId, nickName, imagePath, activity);
        }).setDoneCallback((activity, msg) -> {
            handleTaskResult(activity, msg);
        }).start();
    }

    /**
     * Main-thread dispatcher for every numbered message. 1 and 2 are first and next page loaded; 3
     * and 4 are first-page failures; 5 and 6 are next-page failures; 7, 8 and 9 are message-build
     * results. Messages arriving after the destroyed flag is set are ignored.
     */
    private void handleUiMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (msg == null)
            return;
        switch (msg.what) {
            case codeBuildDone:
                MessageItem retItem = (MessageItem) msg.obj;
                if (retItem == null) {
                    break;
                }
                retItem.setType(2);
                retItem.setState(0);
                retItem.setCount(0);
                // In share-song mode the built item goes to the share dialog instead of opening a
                // chat, and the method returns without reaching the self check.
                if (ChatFriendPickAcitivity.shareSongMode) {
                    sendSharedSong(retItem);
                    return;
                }
                // getKey is the friendId set in buildMessage, compared with the user id read in
                // onCreate.
                if (!retItem.getKey().equals(selfUserId)) {
                    // 如果不是给自己发的消息，跳转到与好友聊天视图
                    MsgContentActivity.start(ChatFriendPickAcitivity.this, retItem, 4);
                } else {
                    ToastDialogHelper.showFailToast("您不能给自己发送消息");
                }
                break;
            // First-page DataFetchException: showLoadFailed keeps any rows already loaded out of
            // sight behind the error text.
            case 3:
                progressView.setVisibility(View.GONE);
                showLoadFailed();
                break;
            case codeNetError:
                progressView.setVisibility(View.GONE);
                errorText.setText(AppUtils.getStringRes(R.string.net_error));
                errorText.setText(AppUtils.getStringRes(R.string.net_error));
                showErrorView();
                break;
            // Next-page success: the list is merged first so updateEmptyState sees the new end
            // flag before the list is redrawn.
            case 2:
                if (destroyed) {
                    return;
                }
                handleLoadedPage(msg);
                progressView.setVisibility(View.GONE);
                updateEmptyState();
                showList();
                break;
            // First page loaded: the data was already merged on the worker thread, so only the
            // views are refreshed.
            case 1:
                progressView.setVisibility(View.GONE);
                updateEmptyState();
                showList();
                break;
            case codeBuildFailed:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                break;
            case codeBuildNetError:
                ToastDialogHelper.showShortToast(getResources().getString(R.string.net_error));
                break;
            // Next-page network error: the spinner is swapped for tappable retry text, which
            // onClick turns back into a load.
            case 5:
                moreLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
                ToastDialogHelper.showShortToast(getResources().getString(R.string.net_error));
                break;
            case 6:
                moreLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                break;
            default:
                break;
        }
    }

    private void bindSelectButton() {
        selectButton = (Button) findViewById(R.id.selectBtn);
        selectButton.setOnTouchListener(this);
    }

    /**
     * Builds the footer before the lists so the one footer view can be attached to both lists.
     */
    private void bindListViews() {
        bindFooter();
        progressView = (LinearLayout) findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.errorTV);
        attentionListView = (ListView) findViewById(R.id.myAttentionListView);
        recommendListView = (ListView) findViewById(R.id.recommandFriListView);
        // The footer is added as a non-selectable item, so it counts in getCount but cannot be
        // picked; onScrollStateChanged relies on it being the last position.
        attentionListView.addFooterView(footerView, null, false);
        recommendListView.addFooterView(footerView, null, false);
    }

    private void bindFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
        moreText.setVisibility(View.GONE);
    }

    /**
     * The left area closes the screen. The right search area opens ChatFindFriendActivity with the
     * message type and, in share mode, the same song.
     */
    private void initTitleBar() {
        TextView titleTV;
        titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(AppUtils.getStringRes(R.string.pick_chat_friend));
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent nextIntent = new Intent(ChatFriendPickAcitivity.this, ChatFindFriendActivity.class);
                nextIntent.putExtra("INTENT_KEY_MSG_TYPE", msgType);
                if (shareSongMode) {
                    nextIntent.putExtra("shareSong", true);
                    // The casts make the putExtra overload match the song's concrete type; any
                    // other type sends the share flag without a song.
                    if (songInfo instanceof CacheRecInfo) {
                        nextIntent.putExtra("songInfo", (CacheRecInfo) songInfo);
                    } else if (songInfo instanceof SongFileInfo) {
                        nextIntent.putExtra("songInfo", (SongFileInfo) songInfo);
                    }
                }
                startActivity(nextIntent);
            }
        });

        ImageView topRightIView = (ImageView) findViewById(R.id.topRightIView);
        topRightIView.setVisibility(View.VISIBLE);
        topRightIView.setImageResource(R.drawable.right_searsch_btn);
    }

    /**
     * Called before a tab switch: hides both lists and the error text, clears the paging guard and
     * hides the whole footer until the new tab's state is applied.
     */
    private void resetListState() {
        hideLists();
        loadingMore = false;
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);
    }

    /**
     * Loads the current tab's page nextXxxPage without incrementing it. Items are merged on the
     * worker thread, which then posts 1, codeNetError or codeThree. A null result marks no end and
     * adds nothing, but still posts 1.
     */
    private void loadFirstPage() {
        progressView.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {

            public void run() {
                // The tab is captured at start; results are posted only if the user is still on
                // that tab when the request returns.
                int friendType = currentTab;
                try {
                    if (friendType == tabAttention) {
                        if (attentionLoader == null) {
                            attentionLoader = new AccountApi();
                        }
                        ArrayList<ProfileInfo> attention = attentionLoader.getAttentionList(selfUserId, nextAttentionPage, AppUtils.PAGE_SIZE);
                        if (attentionFriends == null) {
                            attentionFriends = new ArrayList<ProfileInfo>();
                        }
                        // A short page marks the end, so updateEmptyState hides the footer spinner
                        // right after the first load.
                        if (attention != null && attention.size() < AppUtils.PAGE_SIZE) {
                            endOfAttentionList = true;
                        }
                        if (attention != null && attention.size() > 0) {
                            attentionFriends.addAll(attention);
                        }
                        // The items above are merged even when the tab has changed meanwhile; only
                        // the UI refresh is skipped.
                        if (friendType == currentTab) {
                            handler.sendEmptyMessage(1);
                        }
                    } else if (friendType == tabRecommend) {
                        if (recommendLoader == null) {
                            recommendLoader = new TalentBangLoader();
                        }
                        ArrayList<ProfileInfo> recommend = recommendLoader.getFriendsDefault(selfUserId, AppUtils.PAGE_SIZE, nextRecommendPage);
                        if (recommendFriends == null) {
                            recommendFriends = new ArrayList<ProfileInfo>();
                        }
                        if (recommend != null && recommend.size() < AppUtils.PAGE_SIZE)
							endOfRecommendList = true;
						if (recommend != null && recommend.size() > 0)
							recommendFriends.addAll(recommend);
						if (friendType == currentTab)
							handler.sendEmptyMessage(1);
					}
				} catch (NetworkException exNetwork) {
					if (friendType == currentTab)
						handler.sendEmptyMessage(codeNetError);
				} catch (DataFetchException e) {
					if (friendType == currentTab)
						handler.sendEmptyMessage(codeThree);
				}
            }

        };
        thread.start();
    }

    /**
     * Requests the page after nextXxxPage and posts it as message 2 with the tab in arg1, leaving
     * the merge to handleLoadedPage on the main thread. Trace: after the first load of page 1 this
     * asks for 2; on success the counter becomes 2, so the next call asks for 3.
     */
    private void loadNextPage() {
        if (currentTab == tabAttention && endOfAttentionList == true) {
            return;
        }
        if (loadingMore) {
            return;
        }
        if (currentTab == tabRecommend && endOfRecommendList == true) {
            return;
        }
        if (loadingMore) {
            return;
        }
		loadingMore = true;

		Thread thread = new Thread() {

			public void run() {
				int friendType = currentTab;
				try {
					if (friendType == tabAttention) {
						if (attentionLoader == null) {
							attentionLoader = new AccountApi();
						}
						ArrayList<ProfileInfo> attention = attentionLoader.getAttentionList(selfUserId, nextAttentionPage + 1, AppUtils.PAGE_SIZE);
						// If the user switched tabs meanwhile the result is dropped, so the page
						// counter is not advanced and the same page is asked for again later.
						if (friendType == currentTab) {
							// A null page is reported as a failure, so the retry text appears
							// instead of the end being marked.
							if (attention == null) {
								handler.sendEmptyMessage(codeMoreFailed);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = attention;
								msg.arg1 = friendType;
								handler.sendMessage(msg);
							}
						}
					} else if (friendType == tabRecommend) {
						if (recommendLoader == null) {
							recommendLoader = new TalentBangLoader();
						}
						ArrayList<ProfileInfo> recommend = recommendLoader.getFriendsDefault(selfUserId, AppUtils.PAGE_SIZE, nextRecommendPage + 1);
						if (friendType == currentTab) {
							if (recommend == null) {
								handler.sendEmptyMessage(codeMoreFailed);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = recommend;
								msg.arg1 = friendType;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (NetworkException exNetwork) {
					if (friendType == currentTab)
						handler.sendEmptyMessage(codeMoreNetError);
				} catch (DataFetchException e) {
					if (friendType == currentTab)
						handler.sendEmptyMessage(codeMoreFailed);
				} finally {
					// Cleared on every outcome, including dropped results, so scrolling can start
					// a new load.
					loadingMore = false;
				}
			}
		};
		thread.start();
	}

	/**
	 * Shows only the current tab's list, creating its adapter on first use and otherwise swapping
	 * in the current data. It also makes the activity the scroll listener, which drives the
	 * scroll-based paging.
	 */
	private void showList() {
		hideLists();
		if (currentTab == tabAttention) {
			progressView.setVisibility(View.GONE);
			attentionListView.setVisibility(View.VISIBLE);
			if (attentionAdapter == null) {
				attentionAdapter = new FriendInviteAdapter(ChatFriendPickAcitivity.this, attentionFriends, attentionListView, this);
				attentionListView.setAdapter(attentionAdapter);
			} else {
				attentionAdapter.setData(attentionFriends);
				attentionAdapter.notifyDataSetChanged();
			}
			attentionListView.setOnScrollListener(this);
		} else if (currentTab == tabRecommend) {
			progressView.setVisibility(View.GONE);
			recommendListView.setVisibility(View.VISIBLE);
			if (recommendAdapter == null) {
				recommendAdapter = new FriendInviteAdapter(ChatFriendPickAcitivity.this, recommendFriends, recommendListView, this);
				recommendListView.setAdapter(recommendAdapter);
			} else {
				recommendAdapter.setData(recommendFriends);
			}
			recommendListView.setOnScrollListener(this);
		}
	}

	/**
	 * Swaps the segmented button's artwork for the chosen tab and scrolls that list back to the
	 * top.
	 */
	private void updateTabButton() {
		if (currentTab == tabAttention) {
			selectButton.setBackgroundResource(R.drawable.chat_add_my_attentioin);
			if (attentionListView != null) {
				attentionListView.setSelection(0);
			}
		} else if (currentTab == tabRecommend) {
			selectButton.setBackgroundResource(R.drawable.chat_add_recommand);
			if (recommendListView != null) {
				recommendListView.setSelection(0);
			}
		}
	}

	private void hideLists() {
		recommendListView.setVisibility(View.GONE);
		attentionListView.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);
	}

	/**
	 * Shows the tab's hint text when its list exists but is empty, shows the list when it has
	 * items, and does nothing while the list is still null.
	 */
	private void showEmptyOrList() {
		if (currentTab == tabAttention) {
			if (attentionFriends != null && attentionFriends.size() == 0) {
				errorText.setText(AppUtils.getStringRes(R.string.no_friend_status));
				showErrorView();
			} else {
				if (attentionFriends != null && attentionFriends.size() > 0) {
					showList();
				}
			}
		} else if (currentTab == tabRecommend) {
			if (recommendFriends != null && recommendFriends.size() == 0) {
				errorText.setText(AppUtils.getStringRes(R.string.share_you_author_add_attent));
				showErrorView();
			} else {
				if (recommendFriends != null && recommendFriends.size() > 0) {
					showList();
				}
			}
		}
	}

	/**
	 * The failure text is written only when the tab has no items; otherwise errorText keeps
	 * whatever text it last had. The error view is shown in both cases.
	 */
	private void showLoadFailed() {
		if (currentTab == tabAttention) {
			if (attentionFriends == null || attentionFriends.size() <= 0)
				errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
		} else if (currentTab == tabRecommend) {
			if (recommendFriends == null || recommendFriends.size() <= 0)
				errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
		}
		showErrorView();
	}

	/**
	 * Hides the current tab's list only if it is visible, then shows errorText if it was GONE.
	 */
	private void showErrorView() {
		if (currentTab == tabAttention && this.attentionListView != null && this.attentionListView.getVisibility() == View.VISIBLE) {
			this.attentionListView.setVisibility(View.GONE);
		} else if (currentTab == tabRecommend && this.recommendListView != null && this.recommendListView.getVisibility() == View.VISIBLE) {
			this.recommendListView.setVisibility(View.GONE);
		}
		if (this.errorText != null && this.errorText.getVisibility() == View.GONE) {
			this.errorText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 分享歌曲
	 */
	private void sendSharedSong(MessageItem messageItem) {
		// Called with the MessageItem built for the chosen friend. A new dialog replaces any
		// earlier one, and this activity receives its onSend and onCancel callbacks.
		shareController = new ShareSongDialog(this, this);
		String key = null;
		String url = null;
		// key is the song name the dialog shows, as ChatManager names the shared song.
		// If songInfo is neither type, key and url stay null and are passed to the dialog as they
		// are.
		if (songInfo instanceof CacheRecInfo) {
			key = ((CacheRecInfo) songInfo).getTitle();
            url = ((CacheRecInfo) songInfo).getUrl();
		} else if (songInfo instanceof SongFileInfo) {
			key = ((SongFileInfo) songInfo).getFileName();
            url = ((SongFileInfo) songInfo).getMp3Url();
		}
		// With a null item the dialog is created but never shown.
		if (messageItem != null) {
			shareController.bind(key, url, messageItem);
			shareController.show();
		}
	}

	/**
	 * Receives the share outcome: success leaves share-song mode, failure toasts the message
	 * given.
	 */
	@Override
	public void onStatusChanged(boolean isSuccess, String msg) {
		if (isSuccess) {
			ChatFriendPickAcitivity.shareSongMode = false;
		}else{
			ToastDialogHelper.showFailToast(msg);
		}
	}
	
	/**
	 * Only the footer's retry text reacts, and only while visible; it swaps back to the spinner
	 * and retries loadNextPage for the current tab.
	 */
	@Override
	public void onClick(View arg0) {
		if (moreText == arg0 && currentTab == tabAttention && moreText.getVisibility() == View.VISIBLE) {
			moreText.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			loadNextPage();
		} else if (moreText == arg0 && currentTab == tabRecommend && moreText.getVisibility() == View.VISIBLE) {
			moreText.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Intent extras and the user id are read before the views are bound and the first page is
	 * loaded, since loadFirstPage needs progressView and selfUserId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_friend_pick_layout);
		Intent intent = getIntent();
		msgType = intent.getIntExtra("INTENT_KEY_MSG_TYPE", 1);
		shareSongMode = intent.getBooleanExtra("shareSong", false);
		songInfo = intent.getSerializableExtra("songInfo");
		selfUserId = AccountDbManager.getInstance().getCurrentUserId();
		initTitleBar();
		bindListViews();
		bindSelectButton();
		loadFirstPage();
	}

	/**
	 * Clears ChatManager's share callback and releases adapters and friend lists. Late Handler
	 * messages are then ignored through the destroyed check in handleUiMessage.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		ChatManager.getInstance().shareCallback = null;
		if (attentionAdapter != null) {
			attentionAdapter.release();
			attentionAdapter = null;
		}
		if (recommendAdapter != null) {
			recommendAdapter.release();
			recommendAdapter = null;
		}
		if (attentionFriends != null) {
			attentionFriends.clear();
			attentionFriends = null;
		}
		if (recommendFriends != null) {
			recommendFriends.clear();
			recommendFriends = null;
		}
	}

	/**
	 * The refresh listener is registered only while this screen is in the foreground, between
	 * onResume and onPause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ChatManager.getInstance().setRefreshListener(null);
	}

	/**
	 * The share callback is set here and cleared only in onDestroy, so it stays registered while
	 * paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ChatManager.getInstance().setRefreshListener(this);
		ChatManager.getInstance().shareCallback = this;
	}

	/**
	 * Forwards the scroll state to the current tab's adapter, then starts the next page once the
	 * last position is visible and the spinner is shown. With 20 friends plus the footer, getCount
	 * is 21 and position 20 triggers the load.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (currentTab == tabAttention && attentionAdapter != null) {
			attentionAdapter.setScrollState(scrollState);
		}
		if (currentTab == tabRecommend && recommendAdapter != null) {
			recommendAdapter.setScrollState(scrollState);
		}
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
				loadNextPage();
			}
		}
	}

	/**
	 * A touch-down on the left half of the screen picks the attention tab and on the right half
	 * picks recommendations; re-touching the active tab or touching exactly the middle does
	 * nothing.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (arg0 == selectButton && arg1.getAction() == MotionEvent.ACTION_DOWN) {
			if (arg1.getX() < ScreenAdapter.screenWidth / 2 && currentTab != tabAttention) {
				resetListState();
				currentTab = tabAttention;
				if (attentionFriends != null && attentionFriends.size() > 0) {
					updateEmptyState();
					showList();
					// The adapter exists here because showList, just above, created it for a tab
					// that already had data.
					attentionAdapter.notifyDataSetChanged();
				} else {
					loadFirstPage();
				}
				updateTabButton();
			} else if (arg1.getX() > ScreenAdapter.screenWidth / 2 && currentTab != tabRecommend) {
				resetListState();
				currentTab = tabRecommend;
				if (recommendFriends != null && recommendFriends.size() > 0) {
					updateEmptyState();
					showList();
					recommendAdapter.notifyDataSetChanged();
				} else {

					loadFirstPage();
				}
				updateTabButton();
			}
		}
		// Returning false leaves the touch unconsumed, so the button's own handling still runs.
		return false;
	}

	/**
	 * Tapping a row opens the friend's profile, while the row action starts a message to them.
	 */
	@Override
	public void onItemSelected(String friendId) {
		UserSpaceInfoActivity.launch(this, friendId);
	}

	@Override
	public void onItemAction(String friendId, String nickName, String imagePath) {
		sendMessageTo(friendId, nickName, imagePath);
	}

	@Override
	public void onChatsUpdated() {
		AppUtils.postBottomTagUpdate(6, 0);
	}

	/**
	 * Sends only when a dialog was built: it closes the dialog and passes the friend, built item,
	 * stored song and typed text to ChatManager.shareMsg.
	 */
	@Override
	public void onSend(String friendId, MessageItem messageItem, String msg) {
		if (shareController != null) {
			shareController.dismiss();
			ChatManager.getInstance().shareMsg(this, friendId, messageItem, this.songInfo, msg);
		}
	}

	/**
	 * Cancelling the share dialog closes this whole screen, not just the dialog.
	 */
	@Override
	public void onCancel() {
		if (shareController != null) {
			shareController.dismiss();
			finish();
		}
	}

}
