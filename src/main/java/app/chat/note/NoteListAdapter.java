/*
 * Binds a list of MessageInfo chat items to rows of one shared layout. Each row goes to the right
 * side when the sender name equals the current user id and to the left side otherwise, then
 * branches on the message type: text with an optional link, gift, voice, picture or emoticon,
 * shared song, relation request, file, or plain system text. Relation-request rows read an
 * "id|type" pair or JSON from the decrypted content and show a result label, accept/reject
 * buttons, or a background RelationApi call through submitRequest, whose result refreshes the
 * list. One adapter-wide refreshTimer drives a pending request's countdown, and release() stops it
 * and the image loader. Taps and long presses are forwarded to the ChatActionListener.
 */
package app.chat.note;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.chat.AudioQueue;
import app.chat.ChatManager;
import app.emoji.data.Emoji;
import app.emoji.entity.MessageInfo;
import app.net.UrlConfig;
import app.overlay.PlayerManager;
import app.relation.RelationApi;
import app.model5.SongRequest;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageLoader;
import app.util2.ImageUtils;
import app.util2.Md5Util;
import app.util2.PrefsHelper;
import app.util2.TextRange;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;
import api.NotifyManager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyCircleImageView;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All rows come from one layout, so any recycled view can serve any message and each binder must
 * reset the views it uses.
 */
public class NoteListAdapter extends BaseAdapter {
    private final int viewTypeCount = 2;
    /**
     * The caller's list itself is kept rather than a copy; getCount, getItem and getView read it
     * directly.
     */
    private ArrayList<MessageInfo> messages = null;
    /**
     * Package-visible so CountdownTask and ExpireTask can post UI updates through runOnUiThread.
     */
    Activity activity = null;

    /**
     * One timer for the whole adapter, package-visible so ExpireTask can cancel it; the bind code
     * schedules a countdown only while it is null, so at most one request row counts down at a
     * time, and release() cancels and clears it.
     */
    Timer refreshTimer = null;
    private Map<String, Timer> timers = new LinkedHashMap<>();

    /**
     * Read once at construction; a note whose getName() equals it is bound by bindMyMessage.
     */
    private String selfId = null;

    /**
     * May be null; every click, long-press and song handler checks it before forwarding.
     */
    private ChatActionListener listener = null;

    /**
     * Reads the user id and avatar url from AccountDbManager and the emoticon bubble size from
     * preferences (default "120", scaled by ScreenAdapter). A non-numeric preference throws inside
     * the try, which leaves that size, and any size after it, at 0.
     */
    public NoteListAdapter(ArrayList<MessageInfo> messages, Activity activity, ListView listView, ChatActionListener listener) {
        this.messages = messages;
        this.activity = activity;
        this.listView = listView;
        this.listener = listener;

        selfId = AccountDbManager.getInstance().getCurrentUserId();
        selfAvatar = AccountDbManager.getInstance().getHeadUrl(selfId);

        try {
            bubbleWidth = ScreenAdapter.scaleIntToPx(Integer.parseInt(PrefsHelper.getStringPref("emoticonsWidth", "120")));
            bubbleHeight = ScreenAdapter.scaleIntToPx(Integer.parseInt(PrefsHelper.getStringPref("emoticonsHeight", "120")));
        } catch (Exception e) {
        }
    }

    /**
     * Splits a count of seconds into h:m:s; e.g. 3725 gives 3725/3600 = 1, (3725 % 3600)/60 = 2,
     * 3725 % 60 = 5, printed "01:02:05". Hours do not wrap, so 90000 prints "25:00:00", and -5
     * prints "00:00:-5". Locale.US keeps ASCII digits.
     */
    final String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs));
    }

    /**
     * Background work for mode 3. The invitation id is the raw content unless the content map
     * carries an "id". handleInvite is called with 1 and the request's infoType; a reply whose
     * what is 0 marks the map with status "1", stores it on the note and resets the unread count,
     * and any other reply returns null, which onRequestResult shows as a failure. An exception
     * while updating the map still returns the reply.
     */
    private Message acceptRequest(MessageInfo note, int infoType) {
        RelationApi invitationApi = new RelationApi();
        Message message = null;
        String id = null;
        HashMap<Object, Object> contentMap = null;
        try {
            id = note.getContent();
            contentMap = note.getContentMap();
            if (contentMap != null && !contentMap.isEmpty() && contentMap.containsKey("id")) {
                id = contentMap.get("id").toString();
            }

            // Nothing is sent for a null or empty id; the null result reaches onRequestResult as a
            // failed accept.
            if (id == null || id.length() <= 0) return null;

            // The second argument is 1 here and 2 in rejectRequest; the third passes the request's
            // infoType through.
            message = invitationApi.handleInvite(id, 1, infoType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (message.what == 0) {
                // The id actually used is written back, so the map stays keyed even when the id
                // came from the raw content.
                contentMap.put("id", id);
                contentMap.put("status", "1");
                note.setContentMap(contentMap);
                ChatManager.getInstance().resetUnread(note.getContent(), note.getStatus(), 2);
                return message;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return message;
        }
    }

    /**
     * Background work for mode 2, the same as acceptRequest except that handleInvite gets 2 and
     * success writes status "2" into the map.
     */
    private Message rejectRequest(MessageInfo note, int mode) {
        RelationApi invitationApi = new RelationApi();
        Message message = null;
        String id = null;
        HashMap<Object, Object> contentMap = null;

        try {
            id = note.getContent();
            contentMap = note.getContentMap();
            if (contentMap != null && !contentMap.isEmpty() && contentMap.containsKey("id")) {
                id = contentMap.get("id").toString();
            }

            // As in acceptRequest, an empty id returns null and onRequestResult shows the
            // reject-failed toast.
            if (id == null || id.length() <= 0) return null;

            message = invitationApi.handleInvite(id, 2, mode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            AppLog.logChunked("MsgContentAdapter", "message    " + message.obj);
            if (message.what == 0) {
                contentMap.put("id", id);
                contentMap.put("status", "2");
                note.setContentMap(contentMap);
                ChatManager.getInstance().resetUnread(note.getContent(), note.getStatus(), 2);
                return message;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return message;
        }
    }

    /**
     * Background work for mode 1 that rebuilds a request note's content map from the server. The
     * id and infoType come, in rising priority, from the raw content, the map's "id"/"infoType"
     * entries, an "id|type" pair in that id, and a JSON object in it with a non-empty "id". The
     * getInvitationNotice reply is copied into string entries, including postTime as the local
     * clock in milliseconds. A null reply or any exception returns null.
     */
    private Message loadNoteInfo(MessageInfo note) {
        RelationApi invitationApi = new RelationApi();
        Message m = null;
        String id = null;
        HashMap<Object, Object> contentMap = null;
        int infoType = 0;
        try {
            id = note.getContent();
            contentMap = note.getContentMap();

            // A note without a content map throws here, which ends in the catch and returns null.
            if (!contentMap.isEmpty()) {
                if (contentMap.containsKey("id")) {
                    id = contentMap.get("id").toString();
                }
                if (contentMap.containsKey("infoType")) {
                    infoType = AppUtilsKt.parseIntValue(contentMap.get("infoType"));
                }
            }

            // Both parses run on the same id; e.g. "123|1" splits into two parts, giving id from
            // extractNumber of the first and infoType from the second, and a JSON form replaces
            // both below.
            String[] ids = id.split("\\|");
            JSONObject jo = AppUtilsKt.parseJson(id);

            if (ids.length >= 2) {
                infoType = Integer.parseInt(AppUtilsKt.extractNumber(ids[1]));
                id = AppUtilsKt.extractNumber(ids[0]);
            }

            // The JSON form wins only when its "id" is non-empty.
            if (jo.length() > 0 && AppUtilsKt.optStringValue(jo, "id").length() > 0) {
                id = AppUtilsKt.optStringValue(jo, "id");
                infoType = AppUtilsKt.optInt(jo, "infoType");
            }
            AppLog.logChunked("MsgContentAdapter", "messageInfo.infoType    " + infoType);
            if (AppUtilsKt.isNotEmptyValue(id)) {

                Map<String, String> resMap = invitationApi.getInvitationNotice(id, infoType);
                if (resMap != null) {
                    m = new Message();

                    String alert = "";
                    int mStatus = 0;
                    int mType = 0;
                    int surplusTime = 0;
                    // Stored as postTime so a later bind can divide it by 1000 and subtract it
                    // from the current second to age the server's lastTime.
                    long currTime = System.currentTimeMillis();
                    alert = resMap.containsKey("tipOne") ? resMap.get("tipOne") : null;
                    alert = alert == null ? "" : alert;
                    // A non-numeric value makes parseInt throw, which abandons the rebuild and
                    // returns null.
                    mStatus = resMap.containsKey("status") ? Integer.parseInt(resMap.get("status")) : 0;
                    mType = resMap.containsKey("type") ? Integer.parseInt(resMap.get("type")) : 0;
                    surplusTime = resMap.containsKey("surplusTime") ? Integer.parseInt(resMap.get("surplusTime")) : 0;

                    // The note's map is cleared in place before refilling, so any key not written
                    // below is dropped.
                    contentMap.clear();
                    AppLog.logChunked("MsgContentAdapter", "resMap      " + resMap);
                    contentMap.put("id", id);
                    contentMap.put("alert", alert);
                    contentMap.put("type", String.format("%d", mType));
                    contentMap.put("lastTime", String.format("%d", surplusTime));
                    contentMap.put("status", String.format("%d", mStatus));
                    contentMap.put("postTime", String.format("%d", currTime));
                    contentMap.put("infoType", String.format("%d", infoType));

                    note.setContentMap(contentMap);
                    // The map doubles as the message payload; onRequestResult refreshes the list
                    // only for a non-null message.
                    m.obj = contentMap;
                    ChatManager.getInstance().resetUnread(note.getContent(), note.getStatus(), 2);
                    return m;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point for request actions: mode 1 reloads the notice, 2 rejects and 3 accepts (see
     * loadByMode). It derives id and infoType from the decrypted content and returns early on an
     * empty id, then runs a WeakAsyncTask: showRequestDialog before, the RelationApi call in the
     * background, onRequestResult after. It is called from the request binders, the two buttons
     * and ExpireTask's timer thread.
     */
    final void submitRequest(MessageInfo msg, final int mode) {
        int infoType;
        String id;
        String content = msg.getDecryptedContent();
        // A null decrypted content throws here; content without a pipe splits into one element, so
        // id stays the whole content.
        String[] ids = content.split("\\|");
        JSONObject jo = AppUtilsKt.parseJson(content);
        infoType = 0;
        id = content;
        if (ids.length >= 2) {
            infoType = Integer.parseInt(AppUtilsKt.extractNumber(ids[1]));
            id = AppUtilsKt.extractNumber(ids[0]);
        }

        // Unlike loadNoteInfo, any non-empty JSON object replaces id with its "id" value, and an
        // empty result is caught by the check below.
        if (jo.length() > 0) {
            id = AppUtilsKt.optStringValue(jo, "id");
            infoType = AppUtilsKt.optInt(jo, "infoType");
        }

        if (AppUtilsKt.isEmptyValue(id)) return;

        // A fresh final local is needed because infoType is assigned more than once and the
        // lambdas can capture only effectively final values.
        final int requestInfoType = infoType;
        WeakAsyncTask.factory.<NoteListAdapter, Message>create(this)
                .preExecute(target -> showRequestDialog(mode, target))
                .doInBackground(target -> loadByMode(mode, msg, requestInfoType, target))
                .onPostExecute((target, message) -> onRequestResult(mode, msg, target, message))
                .execute();
    }

    /**
     * Fills the left half of a row for a message from someone else. It resets the shared layouts,
     * branches on type (1 text, 2 gift, 3 voice, 4/6 picture or emoticon, 5 song, 7 relation
     * request, 9 file), then attaches the head, picture, voice and long-press listeners every type
     * gets. Rows are recycled, so a view a branch leaves alone keeps whatever an earlier message
     * set.
     */
    private void bindOtherMessage(MessageInfo note, ViewHolder holder, int position) {
        holder.otherLayout.setVisibility(View.VISIBLE);
        holder.meLayout.setVisibility(View.GONE);

        holder.otherDisplayLayout.setVisibility(View.VISIBLE);
        holder.otherSongLayout.setVisibility(View.GONE);
        // A note count of 3 shows the nickname line; LongPressListener uses the same test to allow
        // a head long press.
        if (note.getCount() == 3) {
            holder.otherNickText.setVisibility(View.VISIBLE);
        } else {
            holder.otherNickText.setVisibility(View.GONE);
        }
        holder.otherNickText.setText(note.getSummary());
        // Cleared so a recycled row does not keep a file row's detail listener; only the type 9
        // branch sets it again.
        holder.otherMsgLayout.setOnClickListener(null);

        if (note.getType() == 1) {
            // text
            holder.otherGiftIcon.setVisibility(View.GONE);
            holder.otherVoiceLayout.setVisibility(View.GONE);
            holder.otherPicture.setVisibility(View.GONE);
            holder.otherGiftLayout.setVisibility(View.VISIBLE);
            holder.otherNoteText.setVisibility(View.VISIBLE);
            holder.otherVoiceTimeText.setText("");

            // The blank check uses the raw content while the text shown comes from the decrypted
            // content.
            if (note.getContent() != null && note.getContent().trim().length() > 0) {
                String content = note.getDecryptedContent();
                // Matches a span wrapped in ≤ and ≥ with no marker inside; only the first match
                // becomes a link.
                Pattern urlPattern = Pattern.compile("≤[^≤≥]+≥");
                Matcher matcher = urlPattern.matcher(content);

                if (matcher.find()) {
                    String urlString = matcher.group();
                    // Markers are stripped and, for a "text|target" form, only the part before the
                    // pipe is shown; e.g. "see ≤docs|x≥" displays "see docs", while onClick hands
                    // the full match, markers included, to WebViewController.openLink.
                    String showLinkText = urlString.replace("≤", "");
                    showLinkText = showLinkText.replace("≥", "");
                    String[] urls = showLinkText.split("\\|");

                    if (urls.length >= 2) {
                        showLinkText = urls[0];
                    }

                    String bspMsg = content.replace(urlString, showLinkText);
                    SpannableString spannableString = new SpannableString(bspMsg);
                    // findRange locates the shown text in the rewritten message; when its length
                    // is 0 no span is set and the text is plain.
                    TextRange range = AppUtilsKt.findRange(bspMsg, showLinkText);
                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(util.AppUtilsKt.argbColor(11, 139, 255, 1));
                        }

                        @Override
                        public void onClick(View widget) {
                            WebViewController.openLink(urlString, null);
                        }

                    };

                    if (range.getLength() > 0) {
                        spannableString.setSpan(clickableSpan, range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // LinkMovementMethod is what lets the ClickableSpan receive taps inside the
                    // TextView.
                    holder.otherNoteText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.otherNoteText.setText(spannableString);
                } else {
                    // Text without a marked span goes through Emoji.replaceWithEmojis instead.
                    holder.otherNoteText.setText(Emoji.replaceWithEmojis(activity, holder.otherNoteText, content));

                }
            }
        } else if (note.getType() == 2) {
            // gift
            holder.otherVoiceLayout.setVisibility(View.GONE);
            holder.otherPicture.setVisibility(View.GONE);
            holder.otherGiftLayout.setVisibility(View.VISIBLE);
            holder.otherGiftIcon.setVisibility(View.VISIBLE);
            holder.otherNoteText.setVisibility(View.VISIBLE);
            holder.otherVoiceTimeText.setText("");

            // A relative gift name is joined to giftImageBase with a slash; an absolute URL is
            // used as is.
            String url = note.getContent();
            if (!UrlConfig.isAbsoluteUrl(url)) {
                url = UrlConfig.getInstance().giftImageBase + "/" + url;
            }

            app.image.ImageLoader.loadWithPlaceholder(holder.otherGiftIcon, url,
                    DataCacheUtil.INSTANCE.getGiftIconPath(url), R.drawable.user_default_icon);

            // Gift rows show the note's preview text beside the icon rather than its content.
            holder.otherNoteText.setText(Emoji.replaceWithEmojis(activity, holder.otherNoteText, note.getPreview()));
        } else if (note.getType() == 3) {
            // voice
            holder.otherGiftIcon.setVisibility(View.GONE);
            holder.otherPicture.setVisibility(View.GONE);
            holder.otherNoteText.setVisibility(View.GONE);
            holder.otherGiftLayout.setVisibility(View.VISIBLE);
            holder.otherVoiceLayout.setVisibility(View.VISIBLE);
            holder.otherVoiceIcon.setImageResource(R.drawable.anim_voice_other);

            // Both "min" and "sec" must be in the content map; a missing key makes toString throw.
            HashMap<Object, Object> data = note.getContentMap();
            String min = data.get("min").toString();
            String sec = data.get("sec").toString();
            float min1 = Float.valueOf(min);
            float sec1 = Float.valueOf(sec);

            int min_int = (int) min1;
            int sec_int = (int) sec1;

            float voiceBaseWidth = ScreenAdapter.scaleIntToPx(55);
            float voiceMaxWidth = ScreenAdapter.scaleIntToPx(200);

            // The bubble grows linearly up to 200 scaled px at 60 s on top of a 55 px base; e.g.
            // 30 s gives 55 + 0.5 × 200 = 155, and 90 s is capped at 55 + 200.
            float tmpVoiceWidth = (min_int * 60 + sec_int) / 60.0f * voiceMaxWidth;
            voiceMaxWidth = tmpVoiceWidth > voiceMaxWidth ? voiceMaxWidth : tmpVoiceWidth;

            ViewGroup.LayoutParams voiceLp = holder.otherVoiceLayout.getLayoutParams();
            voiceLp.width = (int) (voiceBaseWidth + voiceMaxWidth);

            holder.otherVoiceLayout.setLayoutParams(voiceLp);

            // Under a minute shows only seconds, e.g. 45''; otherwise minutes and seconds, e.g.
            // 1'5''.
            if (min_int == 0) {
                holder.otherVoiceTimeText.setText(sec_int + "''");
            } else {
                holder.otherVoiceTimeText.setText(min_int + "'" + sec_int + "''");
            }

            // chatState 1 shows the unread marker; getView hides it before every bind, so only
            // this branch turns it on.
            if (data.containsKey("chatState") && Integer.parseInt(data.get("chatState").toString()) == 1) {
                holder.otherUnreadText.setVisibility(View.VISIBLE);
            }

        } else if (note.getType() == 4 || note.getType() == 6) {
            // picture or emoticon
            holder.otherGiftLayout.setVisibility(View.GONE);
            holder.otherPicture.setVisibility(View.VISIBLE);
            holder.otherVoiceTimeText.setText("");
            HashMap<Object, Object> extra = note.getContentMap();
            // Width and height are stored as strings; fitSize returns the scaled pair used as the
            // view's layout size.
            int width = Integer.parseInt((String) extra.get("width"));
            int height = Integer.parseInt((String) extra.get("height"));
            float[] scale = {width, height};
            scale = note.fitSize(scale);
            width = (int) scale[0];
            height = (int) scale[1];

            ViewGroup.LayoutParams picLp = holder.otherPicture.getLayoutParams();
            picLp.height = height;
            picLp.width = width;

            holder.otherPicture.setLayoutParams(picLp);
            String url = (String) extra.get("url");
            // Relative picture paths are appended to picImageBase without a slash, unlike gift
            // paths.
            if (!UrlConfig.isAbsoluteUrl(url)) {
                url = UrlConfig.getInstance().picImageBase + url;
            }

            if (imageLoader != null) {
                // The local cache path is keyed on the MD5 of the full URL, which is also passed
                // so the loader can fetch it.
                imageLoader.displayImageWithBorder(position, R.drawable.app_chat_msg_no_img_bg, AppUtils.getChatImagePath(Md5Util.stringMd5(url), imageQuality), url, holder.otherPicture, true, false);
            }
        } else if (note.getType() == 5) {
            // shared song
            holder.otherPicture.setVisibility(View.GONE);
            holder.otherDisplayLayout.setVisibility(View.GONE);
            holder.otherSongLayout.setVisibility(View.VISIBLE);
            holder.otherVoiceTimeText.setText("");


            HashMap<Object, Object> data = note.getContentMap();

            // The left side expects recordingId as an Integer and turns it into the song id with +
            // "".
            Integer recordingId = (Integer) data.get("recordingId");
            String userName = (String) data.get("userName");
            String songName = (String) data.get("songName");
            String songIconUrl = (String) data.get("songIconUrl");

            holder.otherSongNameText.setText(songName);
            holder.otherUserNameText.setText(userName);

            if (!UrlConfig.isAbsoluteUrl(songIconUrl)) {
                songIconUrl = UrlConfig.getInstance().picImageBase + songIconUrl;
            }
            loadAvatar(position, holder.otherUserIcon, songIconUrl, false);

            updateSongIcon(holder.otherPlayIcon, recordingId + "");


            // The recording id travels as the SongRequest name: the play icon hands the whole
            // request to onSongClick, while a tap on the card plays by that name with autoPlay
            // false.
            SongRequest song = new SongRequest();
            song.setName("" + recordingId);
            song.setRemark(null);
            song.setPriorityValue(1);
            song.setArtistNameValue(songName);
            song.setLabel(songIconUrl);
            holder.otherPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSongClick(song);
                    }
                }
            });
            holder.otherSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.playSong(song.getName(), false);
                    }
                }
            });

        } else if (note.getType() == 7) {
            // relation request
            String content = note.getDecryptedContent();
            // The decrypted content is either an "id|type" pair or a JSON object carrying alert,
            // status, infoType, lastTime and postTime.
            String[] ids = content.split("\\|");
            JSONObject jo = AppUtilsKt.parseJson(content);
            int status = 0;
            int infoType = 0;


            if (ids.length >= 2) {
                infoType = Integer.parseInt(AppUtilsKt.extractNumber(ids[1]));
                ids[0] = AppUtilsKt.extractNumber(ids[0]);
            }

            if (jo.length() > 0) {
                String alert = AppUtilsKt.optStringValue(jo, "alert");
                if (AppUtilsKt.isNotEmptyValue(alert)) {
                    // A non-empty alert becomes note.url, which the rest of this branch uses as
                    // the request title.
                    note.url = alert;
                }

                status = AppUtilsKt.optInt(jo, "status");
                infoType = AppUtilsKt.optInt(jo, "infoType");
            }

            // The request card replaces the normal left row; getView restores both before the next
            // bind.
            holder.miyouLayout.setVisibility(View.VISIBLE);
            holder.otherRootLayout.setVisibility(View.GONE);
            View reqOptionLayout = holder.miyouLayout.findViewById(R.id.reqOptionLayout);
            reqOptionLayout.setVisibility(View.GONE);
            TextView reqResultTxt = (TextView) holder.miyouLayout.findViewById(R.id.reqResultTxt);
            reqResultTxt.setVisibility(View.GONE);
            TextView reqTitleTxt = (TextView) holder.miyouLayout.findViewById(R.id.reqTitleTxt);
            ProgressBar reqProgress = (ProgressBar) holder.miyouLayout.findViewById(R.id.reqProgress);

            // note.pinned is set by a finished mode-1 load (see onRequestResult). A note that is
            // neither pinned nor past status 0, or has no title, shows the progress bar and starts
            // a load; a load that returns null clears pinned again, so the row loads again on its
            // next bind.
            if (note.pinned || status != 0) {
                if (note.url != null && note.url.length() != 0) {
                    // The countdown runs only for a pending JSON request whose sender equals the
                    // current session id.
                    if (AppUtilsKt.isEqualValue(note.getName(), AppUtilsKt.getCurrentSessionId())
                            && status == 0 && jo.length() > 0) {
                        long lastTime = AppUtilsKt.optLong(jo, "lastTime");
                        long postTime = AppUtilsKt.optLong(jo, "postTime") / 1000;
                        long currTime = System.currentTimeMillis() / 1000;

                        // Remaining seconds are lastTime minus the seconds since postTime; e.g.
                        // lastTime 600 posted 100 s ago gives 500, shown as 00:08:20.
                        note.timeMillis = lastTime - (currTime - postTime);
                        AppLog.logChunked("MsgContentAdapter", "lastTime    " + lastTime
                                + "    postTime    " + postTime
                                + "     currTime   " + currTime);
                        // Only a row bound while no timer exists gets one; the task keeps this
                        // row's title view and note.
                        if (refreshTimer == null) {
                            reqTitleTxt.setText(AppUtilsKt.joinValues(note.url, " (倒计时", formatDuration(note.timeMillis), ")"));

                            refreshTimer = new Timer();
                            refreshTimer.schedule(new CountdownTask(this, note, reqTitleTxt), 0, 1000);
                        }
                    }

                    // Buttons show when the content is not JSON, or the request is pending and
                    // came from someone else; reject submits mode 2 and accept mode 3.
                    if (jo.length() == 0 ||
                            (status == 0 && !AppUtilsKt.isEqualValue(note.getName(), AppUtilsKt.getCurrentSessionId()))) {
                        reqProgress.setVisibility(View.GONE);
                        reqOptionLayout.setVisibility(View.VISIBLE);

                        View reqRejectBtn = reqOptionLayout.findViewById(R.id.reqRejectBtn);
                        View reqAcceptBtn = reqOptionLayout.findViewById(R.id.reqAcceptBtn);
                        reqRejectBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRequest(note, 2);
                            }
                        });
                        reqAcceptBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRequest(note, 3);
                            }
                        });
                    } else if (status >= 0) {
                        reqProgress.setVisibility(View.GONE);
                        reqResultTxt.setVisibility(View.VISIBLE);

                        boolean isSelf = AppUtilsKt.isEqualValue(note.getName(), AppUtilsKt.getCurrentSessionId());
                        AppLog.logChunked("MsgContentAdapter",
                                "infoType     " + infoType
                                        + "     status   " + status
                                        + "    isSelf   " + isSelf
                        );

                        // infoType 1 has its own wording plus a cancelled state for status 4;
                        // other types treat status 0 and 4 upward alike, shown to the sender as
                        // waiting for the other side and to the receiver as expired.
                        String resultStr = "等待对方同意";
                        if (infoType == 1) {
                            if (status == 1) {
                                resultStr = "已同意";
                            } else if (status == 2) {//拒绝
                                resultStr = "已拒绝";
                            } else if (status == 3) {//过期
                                resultStr = "已过期";
                            } else if (status == 4) {//取消
                                resultStr = "已取消";
                            } else {
                                resultStr = isSelf ? "等待对方同意" : "";
                            }
                        } else {
                            if (status == 1) {
                                resultStr = "已同意关系建立";
                            } else if (status == 2) {//拒绝
                                resultStr = isSelf ? "对方已拒绝" : "已拒绝";
                            } else if (status == 3) {//过期
                                resultStr = "已过期";
                            } else {
                                resultStr = isSelf ? "等待对方同意" : "已过期";
                            }
                        }

                        reqResultTxt.setText(resultStr);
                    }
                } else {
                    reqProgress.setVisibility(View.VISIBLE);
                    submitRequest(note, 1);
                }
            } else {
                reqProgress.setVisibility(View.VISIBLE);
                submitRequest(note, 1);
            }

            // When no title came from the content, a pinned note gets a default title chosen by
            // whether infoType is 1.
            if (AppUtilsKt.isEmptyValue(note.url)) {
                if (note.pinned) {
                    note.url = (infoType == 1) ? "我修改了对你的蜜友称呼" : "我申请成为你的蜜友";
                }
            }

            // The countdown task posts its first update through runOnUiThread, so this plain title
            // shows until that update runs after the bind.
            reqTitleTxt.setText(note.url);
        } else if (note.getType() == 9) {
            // file

            holder.otherPicture.setVisibility(View.GONE);
            holder.otherVoiceLayout.setVisibility(View.GONE);
            holder.otherGiftIcon.setVisibility(View.GONE);
            holder.otherNoteText.setVisibility(View.GONE);
            holder.otherVoiceTimeText.setText("");

            holder.otherFileLayout.setVisibility(View.VISIBLE);


            HashMap<Object, Object> data = note.getContentMap();
            // Keys "a", "c" and "d" hold the file name, extension and byte size; the extension
            // defaults to mp3 and a missing name shows a generic label.
            Object nameObj = data.get("a");
            String fileName = nameObj != null ? nameObj.toString() : null;

            if (fileName != null && !fileName.isEmpty()) {
                Object nameObj1 = data.get("c");
                String name = nameObj1 != null ? nameObj1.toString() : null;
                name = name == null || name.isEmpty() ? "mp3" : name;
                fileName += "." + name;
            } else {
                fileName = "文件";
            }
            ((TextView) holder.otherFileLayout.findViewById(R.id.other_file_name_tv)).setText(fileName);

            Object sizeStr = data.get("d");
            float fileSize = 0;
            try {
                if (sizeStr != null) {
                    fileSize = Float.parseFloat(sizeStr.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String fileSizeText;
            // Sizes step by 1024; e.g. 1536 gives 1.50KB, 3145728 gives 3.00MB, 500 gives 500
            // bytes, and 0 or an unparsable size shows 0MB.
            if (fileSize >= 1024 * 1024 * 1024) {
                fileSizeText = String.format("%.2fGB", fileSize / (1024 * 1024 * 1024));  // 格式化为GB，保留两位小数
            } else if (fileSize >= 1024 * 1024) {
                fileSizeText = String.format("%.2fMB", fileSize / (1024 * 1024));  // 格式化为MB，保留两位小数
            } else if (fileSize >= 1024) {
                fileSizeText = String.format("%.2fKB", fileSize / 1024);  // 格式化为KB，保留两位小数
            } else if (fileSize > 0) {
                fileSizeText = String.format("%.0f字节", fileSize);  // 如果小于KB，按字节处理
            } else {
                fileSizeText = "0MB";
            }
            ((TextView) holder.otherFileLayout.findViewById(R.id.other_file_sub_tv)).setText(fileSizeText);

            // A tap on a file message goes to onNoteDetail.
            ContentClickListener listener = new ContentClickListener(note, null, ContentClickListener.MODE_DETAIL, note.getName(), null);
            holder.otherMsgLayout.setOnClickListener(listener);
        }

        ContentClickListener fl = null;
        // A head tap calls onLinkClick with the note's name; a head long press passes the head
        // view so LongPressListener can test its id.
        holder.otherHead.setOnClickListener(new ContentClickListener(note, null, ContentClickListener.MODE_LINK, note.getName(), null));
        holder.otherHead.setOnLongClickListener(new LongPressListener(holder.otherHead, note));

        // Emoticons (type 6) get no picture tap; other types send taps to onImageClick with the
        // note's status.
        if (note.getType() == 6) {
            holder.otherPicture.setOnClickListener(null);
        } else {
            holder.otherPicture.setOnClickListener(new ContentClickListener(note, holder.otherPicture, ContentClickListener.MODE_IMAGE, null, null));
        }
        // The cast runs for every message type, so the voice icon's drawable must be null or an
        // AnimationDrawable even when the row is not a voice note.
        fl = new ContentClickListener(note, null, ContentClickListener.MODE_VOICE, null, (AnimationDrawable) holder.otherVoiceIcon.getDrawable());
        // Lets a voice tap hide the unread marker that the voice branch may have shown.
        fl.hintText = holder.otherUnreadText;

        holder.otherVoiceLayout.setOnClickListener(fl);

        // The avatar URL is headImageBase, a slash and the note's nickname field.
        String url = UrlConfig.getInstance().headImageBase + "/" + note.getNickname();

        loadAvatar(position, holder.otherHead, url, false);


        holder.otherMsgLayout.setOnLongClickListener(new LongPressListener(note));
        holder.otherPicture.setOnLongClickListener(new LongPressListener(note));

        holder.otherVoiceLayout.setOnLongClickListener(new LongPressListener(note));


        // Pressed-state feedback: the layout behind the voice bubble switches background on down
        // and switches back on up or cancel.
        holder.otherVoiceLayout.setOnTouchListener(new TouchHighlightListener(holder.otherGiftLayout, false));

    }

    /**
     * Stops work that outlives the list: shuts down the image loader, cancels and clears the
     * countdown timer, then notifies the "stopDisTimer" key that each ViewHolder subscribes to in
     * findViews and removes that key.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.shutdown();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        NotifyManager.getInstance().notifyKey("stopDisTimer", null);
        NotifyManager.getInstance().removeKey("stopDisTimer");
    }

    public int getCount() {
        // A null list counts as empty.
        return messages != null ? messages.size() : 0;
    }

    /**
     * Swaps the list without redrawing; rows change only after notifyDataSetChanged.
     */
    public void setMessages(ArrayList<MessageInfo> messages) {
        this.messages = messages;
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list shifts.
        return position;
    }

    public String sessionId = null;
    /**
     * Passed to AppUtils.getChatImagePath when building picture and voice paths.
     */
    public String imageQuality = "0";

    /**
     * When null, getView treats every voice note as not playing.
     */
    public AudioQueue audioCache = null;

    /**
     * Emoticon bubble size in px for own type-6 messages; stays 0 when the preference fails to
     * parse.
     */
    private int bubbleWidth = 0;
    private int bubbleHeight = 0;

    /**
     * messageType is used as the row position. The method reuses the recycled view's holder or
     * inflates a new row, resets the views branches may leave on, shows the time header, hands the
     * row to the left or right binder, syncs the voice icon animation with audioCache and pads the
     * last row.
     */
    public View getView(final int messageType, View view, ViewGroup viewgroup) {

        ViewHolder holder = null;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled view whose holder has no time view is replaced by a newly inflated row.
        if (view == null || holder == null || holder.timeText == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);

            view = inflater.inflate(R.layout.msg_super_note_list_item, null);
            holder.findViews(view);

            view.setTag(holder);
        }


        final MessageInfo note = messages.get(messageType);

        holder.note = note;

        // A null note skips all binding, but the view is still padded and returned.
        if (note != null) {

            // type 0 is a system message
            if (note.getType() == 0) {
                holder.setSystemMessage(true);
            } else {

                holder.setSystemMessage(false);
            }
            // These start hidden on each bind because setSystemMessage turns them on and only the
            // file, voice and request branches need them.
            holder.meFileLayout.setVisibility(View.GONE);
            holder.otherFileLayout.setVisibility(View.GONE);
            holder.otherUnreadText.setVisibility(View.GONE);
            holder.miyouLayout.setVisibility(View.GONE);
            holder.otherRootLayout.setVisibility(View.VISIBLE);
            holder.rightMiyouLayout.setVisibility(View.GONE);

            boolean isMe = (selfId != null && selfId.equals(note.getName()));

            String time = note.getTime();

            // The first row always shows its time; otherwise it shows only when isWithinMinutes
            // with the previous message and a span of 2 is false, and a time of "0" never shows.
            boolean minChanged = true;
            if (messageType > 0) {
                minChanged = !TimeUtils.isWithinMinutes(messages.get(messageType - 1).getTime(), time, 2);
            }

            if (!minChanged || "0".equals(time)) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                // The relative label is computed against the current time formatted as "yyyy-MM-dd
                // HH:mm:ss".
                holder.timeText.setText(TimeUtils.formatRelativeTime(time, TimeUtils.formatTimestamp("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()), true));
            }


            AppLog.logChunked("");
            if (note.getType() != 0) {
                if (isMe) {
                    bindMyMessage(note, holder, messageType);
                } else {
                    bindOtherMessage(note, holder, messageType);
                }
                // Own voice notes are keyed by their stored url and others by the MD5 of
                // recImageBase plus url; getChatImagePath of that key is the path audioCache is
                // asked about.
                if (note.getType() == 3) {
                    HashMap<Object, Object> content = note.getContentMap();
                    //播放录音
                    String url = null;
                    if (isMe) {
                        url = (String) content.get("url");
                    } else {
                        url = Md5Util.stringMd5(UrlConfig.getInstance().recImageBase + (String) content.get("url"));
                    }
                    String path = AppUtils.getChatImagePath(url, imageQuality);
                    AnimationDrawable anim = null;
                    if (isMe) {
                        anim = (AnimationDrawable) holder.meVoiceIcon.getDrawable();
                    } else {
                        anim = (AnimationDrawable) holder.otherVoiceIcon.getDrawable();
                    }
                    // 正在播放
                    if (audioCache != null && audioCache.isPlaying(path)) {
                        anim.start();
                    }
                    // 停止播放
                    else {
                        if (anim.isRunning()) {
                            anim.stop();
                            // Selecting frame 0 after stop puts the icon back on its first frame.
                            anim.selectDrawable(0);
                        }
                    }
                }
            } else {
                // System rows show the raw content, not the decrypted form.
                holder.systemText.setText(note.getContent());
            }
        }

        // The last row gets 100 px bottom padding; the others set it back to 0 because views are
        // recycled.
        if (messageType == getCount() - 1) {
            view.setPadding(0, 0, 0, 100);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    /**
     * Shows the pause icon only when this id matches the player's pendingPlaylistId, or else the
     * current song's name, and the play state is 2; every other case shows the play icon.
     */
    private void updateSongIcon(ImageView ivPlay, String id) {
        String curr_song_id = PlayerManager.getInstance().pendingPlaylistId;
        SongRequest currSong = null;
        if (id != null && id.equals(curr_song_id)) {
            if (PlayerManager.getInstance().getPlayState() == 2) {
                ivPlay.setBackgroundResource(R.drawable.song_pause);
            } else {
                ivPlay.setBackgroundResource(R.drawable.song_play);
            }
        } else {
            currSong = PlayerManager.getInstance().getCurrentSong();
            if (currSong != null && id != null && id.equals(currSong.getName())) {
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    ivPlay.setBackgroundResource(R.drawable.song_pause);
                } else {
                    ivPlay.setBackgroundResource(R.drawable.song_play);
                }
            } else {
                ivPlay.setBackgroundResource(R.drawable.song_play);
            }
        }
    }

    /**
     * Right-side counterpart of bindOtherMessage for the user's own messages, with the same type
     * branches plus emoticons read from local files, send-state markers and a retry tap.
     */
    private void bindMyMessage(MessageInfo note, ViewHolder holder, int position) {
        holder.otherLayout.setVisibility(View.GONE);
        holder.meLayout.setVisibility(View.VISIBLE);

        holder.meDisplayLayout.setVisibility(View.VISIBLE);
        holder.meSongLayout.setVisibility(View.GONE);

        holder.meMsgLayout.setVisibility(View.VISIBLE);
        if (note.getType() == 1) {
            // text
            holder.meGiftIcon.setVisibility(View.GONE);
            holder.mePicture.setVisibility(View.GONE);
            holder.meVoiceLayout.setVisibility(View.GONE);
            holder.meGiftLayout.setVisibility(View.VISIBLE);
            holder.meNoteText.setVisibility(View.VISIBLE);
            holder.meVoiceTimeText.setText("");

            if (note.getContent() != null && !note.getContent().trim().isEmpty()) {
                String content = note.getDecryptedContent();
                Pattern urlPattern = Pattern.compile("≤[^≤≥]+≥");
                Matcher matcher = urlPattern.matcher(content);

                if (matcher.find()) {
                    String urlString = matcher.group();
                    String showLinkText = urlString.replace("≤", "");
                    showLinkText = showLinkText.replace("≥", "");
                    String[] urls = showLinkText.split("\\|");

                    if (urls.length >= 2) {
                        showLinkText = urls[0];
                    }

                    String bspMsg = content.replace(urlString, showLinkText);
                    SpannableString spannableString = new SpannableString(bspMsg);
                    TextRange range = AppUtilsKt.findRange(bspMsg, showLinkText);
                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(util.AppUtilsKt.argbColor(11, 139, 255, 1));
                        }

                        @Override
                        public void onClick(View widget) {
                            WebViewController.openLink(urlString, null);
                        }

                    };

                    if (range.getLength() > 0) {
                        spannableString.setSpan(clickableSpan, range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.meNoteText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.meNoteText.setText(spannableString);
                } else {
                    holder.meNoteText.setText(Emoji.replaceWithEmojis(activity, holder.meNoteText, content));
                }
            }

        } else if (note.getType() == 2) {
            // gift
            holder.meVoiceLayout.setVisibility(View.GONE);
            holder.mePicture.setVisibility(View.GONE);
            holder.meGiftLayout.setVisibility(View.VISIBLE);
            holder.meGiftIcon.setVisibility(View.VISIBLE);
            holder.meNoteText.setVisibility(View.VISIBLE);
            holder.meVoiceTimeText.setText("");

            String url = note.getContent();
            if (!UrlConfig.isAbsoluteUrl(url)) {
                url = UrlConfig.getInstance().giftImageBase + "/" + url;
            }

            app.image.ImageLoader.loadWithPlaceholder(holder.meGiftIcon, url,
                    DataCacheUtil.INSTANCE.getGiftIconPath(url), R.drawable.user_default_icon);

            holder.meNoteText.setText(Emoji.replaceWithEmojis(activity, holder.meNoteText, note.getPreview()));
        } else if (note.getType() == 3) {
            // voice
            holder.mePicture.setVisibility(View.GONE);
            holder.meGiftIcon.setVisibility(View.GONE);
            holder.meNoteText.setVisibility(View.GONE);
            holder.meGiftLayout.setVisibility(View.VISIBLE);
            holder.meVoiceLayout.setVisibility(View.VISIBLE);
            holder.meVoiceIcon.setImageResource(R.drawable.anim_voice_me);

            HashMap<Object, Object> data = note.getContentMap();
            String min = data.get("min").toString();
            String sec = data.get("sec").toString();
            // Here min and sec are parsed as whole numbers, and the time label uses the raw
            // strings.
            int min_int = Integer.valueOf(min);
            int sec_int = Integer.valueOf(sec);

            float voiceBaseWidth = ScreenAdapter.scaleIntToPx(55);
            float voiceMaxWidth = ScreenAdapter.scaleIntToPx(200);

            float tmpVoiceWidth = (min_int * 60 + sec_int) / 60.0f * voiceMaxWidth;
            voiceMaxWidth = tmpVoiceWidth > voiceMaxWidth ? voiceMaxWidth : tmpVoiceWidth;

            ViewGroup.LayoutParams voiceLp = holder.meVoiceLayout.getLayoutParams();
            voiceLp.width = (int) (voiceBaseWidth + voiceMaxWidth);
            holder.meVoiceLayout.setLayoutParams(voiceLp);

            if (min_int == 0) {
                holder.meVoiceTimeText.setText(sec + "''");
            } else {
                holder.meVoiceTimeText.setText(min + "'" + sec + "''");
            }

        } else if (note.getType() == 4 || note.getType() == 6) {
            // picture or emoticon
            holder.meGiftLayout.setVisibility(View.GONE);
            holder.mePicture.setVisibility(View.VISIBLE);
            holder.meVoiceTimeText.setText("");

            if (note.getType() == 6) {
                // Content "pack,file" names a PNG under the emoji directory, e.g. "p1,smile" gives
                // emojiDir/p1/smile.png; anything without exactly one comma leaves both parts
                // empty.
                String content = note.getContent();
                String[] fs;
                String name = "";
                String file = "";
                if (content != null && (fs = content.split(",")) != null && fs.length == 2) {
                    name = fs[0];
                    file = fs[1];
                }
                String path = CacheKeys.getEmojiDir();
                path = path + "/" + name + "/" + file + ".png";

                ViewGroup.LayoutParams picLp = holder.mePicture.getLayoutParams();
                picLp.height = bubbleHeight;
                picLp.width = bubbleWidth;
                holder.mePicture.setLayoutParams(picLp);

                // The decode uses the preference bubble size; when it returns null the view keeps
                // whatever bitmap it already had.
                Bitmap bitmap = ImageUtils.loadScaledFile(path, bubbleWidth, bubbleHeight);
                if (bitmap != null) {
                    holder.mePicture.setImageBitmap(bitmap);
                }
            } else {
                HashMap<Object, Object> extra = note.getContentMap();

                String url = (String) extra.get("url");
                int width = Integer.parseInt((String) extra.get("width"));
                int height = Integer.parseInt((String) extra.get("height"));

                float[] scale = {width, height};
                scale = note.fitSize(scale);
                width = (int) scale[0];
                height = (int) scale[1];

                ViewGroup.LayoutParams picLp = holder.mePicture.getLayoutParams();
                picLp.height = height;
                picLp.width = width;
                holder.mePicture.setLayoutParams(picLp);

                if (imageLoader != null) {
                    // Own pictures load from the local path of the stored url, with no remote URL
                    // passed.
                    imageLoader.displayImageWithBorder(position, R.drawable.app_chat_msg_no_img_bg, AppUtils.getChatImagePath(url, imageQuality), null, holder.mePicture, true, true);
                }
            }
        } else if (note.getType() == 5) {
            // shared song

            holder.meDisplayLayout.setVisibility(View.GONE);
            holder.mePicture.setVisibility(View.GONE);
            holder.meSongLayout.setVisibility(View.VISIBLE);
            holder.meVoiceTimeText.setText("");

            HashMap<Object, Object> data = note.getContentMap();
            String id = (String) data.get("recordingId");
            String userName = (String) data.get("userName");
            String songName = (String) data.get("songName");
            String songIcon = (String) data.get("songIconUrl");

            holder.meSongNameText.setText(songName);
            holder.meUserNameText.setText(userName);

            if (!UrlConfig.isAbsoluteUrl(songIcon)) {
                songIcon = UrlConfig.getInstance().picImageBase + songIcon;
            }
            loadAvatar(position, holder.meUserIcon, songIcon, false);

            updateSongIcon(holder.mePlayIcon, id);

            SongRequest song = new SongRequest();
            song.setName(id);
            song.setRemark(null);
            song.setPriorityValue(1);
            song.setArtistNameValue(songName);
            song.setLabel(songIcon);
            holder.mePlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSongClick(song);
                    }
                }
            });

            holder.meSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.playSong(song.getName(), false);
                    }
                }
            });
        } else if (note.getType() == 7) {
            // relation request

            String content = note.getDecryptedContent();
            String[] ids = content.split("\\|");
            JSONObject jo = AppUtilsKt.parseJson(content);
            int status = 0;
            int infoType = 0;

            if (ids.length >= 2) {//邀请中，非历史消息
                infoType = Integer.parseInt(AppUtilsKt.extractNumber(ids[1]));
                ids[0] = AppUtilsKt.extractNumber(ids[0]);
            }

            if (jo.length() > 0) {//邀请中，非历史消息
                String alert = AppUtilsKt.optStringValue(jo, "alert");
                if (AppUtilsKt.isNotEmptyValue(alert)) {
                    note.url = alert;
                }

                status = AppUtilsKt.optInt(jo, "status");
                infoType = AppUtilsKt.optInt(jo, "infoType");
            }

            holder.meMsgLayout.setVisibility(View.GONE);
            holder.rightMiyouLayout.setVisibility(View.VISIBLE);

            TextView reqResultTxt = (TextView) holder.rightMiyouLayout.findViewById(R.id.rightReqResultTxt);
            reqResultTxt.setVisibility(View.GONE);
            TextView reqTitleTxt = (TextView) holder.rightMiyouLayout.findViewById(R.id.rightReqTitleTxt);
            ProgressBar reqProgress = (ProgressBar) holder.rightMiyouLayout.findViewById(R.id.rightReqProgress);

            View reqOptionLayout = holder.miyouLayout.findViewById(R.id.reqOptionLayout);
            reqOptionLayout.setVisibility(View.GONE);
            // The same decision tree as the left side, except that the countdown uses ExpireTask,
            // which reloads the request when time runs out.
            if (note.pinned || status != 0) {
                if (note.url != null && note.url.length() != 0) {
                    if (AppUtilsKt.isEqualValue(note.getName(), AppUtilsKt.getCurrentSessionId())
                            && status == 0 && jo.length() > 0) {
                        long lastTime = AppUtilsKt.optLong(jo, "lastTime");
                        long postTime = AppUtilsKt.optLong(jo, "postTime") / 1000;
                        long currTime = System.currentTimeMillis() / 1000;

                        note.timeMillis = lastTime - (currTime - postTime);
                        if (refreshTimer == null) {
                            reqTitleTxt.setText(AppUtilsKt.joinValues(note.url, " (倒计时", formatDuration(note.timeMillis), ")"));

                            refreshTimer = new Timer();
                            refreshTimer.schedule(new ExpireTask(this, note, reqTitleTxt, reqProgress), 0, 1000);
                        }
                    }

                    if (jo.length() == 0 ||
                            (status == 0 && !AppUtilsKt.isEqualValue(note.getName(), AppUtilsKt.getCurrentSessionId()))) {
                        reqProgress.setVisibility(View.GONE);
                        reqOptionLayout.setVisibility(View.VISIBLE);

                        View reqRejectBtn = reqOptionLayout.findViewById(R.id.reqRejectBtn);
                        View reqAcceptBtn = reqOptionLayout.findViewById(R.id.reqAcceptBtn);
                        reqRejectBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRequest(note, 2);
                            }
                        });
                        reqAcceptBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRequest(note, 3);
                            }
                        });
                    } else if (status >= 0) {
                        reqProgress.setVisibility(View.GONE);
                        reqResultTxt.setVisibility(View.VISIBLE);

                        boolean isSelf = AppUtilsKt.isEqualValue(note.getName(), AppUtilsKt.getCurrentSessionId());
                        String resultStr = "等待对方同意";
                        if (infoType == 1) {
                            if (status == 1) {
                                resultStr = "已同意";
                            } else if (status == 2) {//拒绝
                                resultStr = "已拒绝";
                            } else if (status == 3) {//过期
                                resultStr = "已过期";
                            } else if (status == 4) {//取消
                                resultStr = "已取消";
                            } else {
                                resultStr = isSelf ? "等待对方同意" : "";
                            }
                        } else {
                            if (status == 1) {
                                resultStr = "已同意关系建立";
                            } else if (status == 2) {//拒绝
                                resultStr = isSelf ? "对方已拒绝" : "已拒绝";
                            } else if (status == 3) {//过期
                                resultStr = "已过期";
                            } else {
                                resultStr = isSelf ? "等待对方同意" : "已过期";
                            }
                        }

                        reqResultTxt.setText(resultStr);
                    }
                } else {
                    reqProgress.setVisibility(View.VISIBLE);
                    submitRequest(note, 1);
                }
            } else {
                reqProgress.setVisibility(View.VISIBLE);
                submitRequest(note, 1);
            }

            if (AppUtilsKt.isEmptyValue(note.url)) {
                if (note.pinned) {
                    note.url = (infoType == 1) ? "我修改了对你的蜜友称呼" : "我申请成为你的蜜友";
                }
            }

            reqTitleTxt.setText(note.url);
        } else if (note.getType() == 9) {
            // file

            holder.mePicture.setVisibility(View.GONE);
            holder.meVoiceLayout.setVisibility(View.GONE);
            holder.meGiftIcon.setVisibility(View.GONE);
            holder.meNoteText.setVisibility(View.GONE);
            holder.meVoiceTimeText.setText("");

            holder.meFileLayout.setVisibility(View.VISIBLE);


            HashMap<Object, Object> data = note.getContentMap();
            Object nameObj = data.get("a");
            String fileName = nameObj != null ? nameObj.toString() : null;

            if (fileName != null && !fileName.isEmpty()) {
                Object nameObj1 = data.get("c");
                String name = nameObj1 != null ? nameObj1.toString() : null;
                name = name == null || name.isEmpty() ? "mp3" : name;
                fileName += "." + name;
            } else {
                fileName = "文件";
            }
            ((TextView) holder.meFileLayout.findViewById(R.id.me_file_name_tv)).setText(fileName);

            Object sizeStr = data.get("d");
            float fileSize = 0;
            try {
                if (sizeStr != null) {
                    fileSize = Float.parseFloat(sizeStr.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String fileSizeText;
            if (fileSize >= 1024 * 1024 * 1024) {
                fileSizeText = String.format("%.2fGB", fileSize / (1024 * 1024 * 1024));  // 格式化为GB，保留两位小数
            } else if (fileSize >= 1024 * 1024) {
                fileSizeText = String.format("%.2fMB", fileSize / (1024 * 1024));  // 格式化为MB，保留两位小数
            } else if (fileSize >= 1024) {
                fileSizeText = String.format("%.2fKB", fileSize / 1024);  // 格式化为KB，保留两位小数
            } else if (fileSize > 0) {
                fileSizeText = String.format("%.0f字节", fileSize);  // 如果小于KB，按字节处理
            } else {
                fileSizeText = "0MB";
            }
            ((TextView) holder.meFileLayout.findViewById(R.id.me_file_sub_tv)).setText(fileSizeText);
        }

        if (note.isFlagged()) {//这里要根据 发送的状态 去显示
            holder.meStatusText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the status view's space, so the bubble does not shift when the
            // marker is off.
            holder.meStatusText.setVisibility(View.INVISIBLE);
        }

        if (note.isSent()) {
            // The icon shown here is tied to the retry listener set below, which calls onRetry
            // with the note's status.
            holder.meFailIcon.setVisibility(View.VISIBLE);
        } else {
            holder.meFailIcon.setVisibility(View.GONE);
        }

        ContentClickListener fl = null;

        // The own head tap passes selfId to onLinkClick.
        holder.meHead.setOnClickListener(new ContentClickListener(note, null, ContentClickListener.MODE_LINK, selfId, null));
        if (note.getType() == 6) {
            holder.mePicture.setOnClickListener(null);
        } else {
            holder.mePicture.setOnClickListener(new ContentClickListener(note, holder.mePicture, ContentClickListener.MODE_IMAGE, null, null));
        }
        fl = new ContentClickListener(note, null, ContentClickListener.MODE_VOICE, null, (AnimationDrawable) holder.meVoiceIcon.getDrawable());
        holder.meVoiceLayout.setOnClickListener(fl);
        fl = new ContentClickListener(note, null, ContentClickListener.MODE_RETRY, null, null);
        holder.meFailIcon.setOnClickListener(fl);

        loadAvatar(position, holder.meHead, null, true);

        holder.meMsgLayout.setOnLongClickListener(new LongPressListener(note));
        holder.mePicture.setOnLongClickListener(new LongPressListener(note));

        holder.meVoiceLayout.setOnLongClickListener(new LongPressListener(note));

        holder.meVoiceLayout.setOnTouchListener(new TouchHighlightListener(holder.meGiftLayout, true));
    }

    /**
     * Maps mode to the background call: 1 loads, 2 rejects, 3 accepts, anything else returns null.
     */
    private Message loadByMode(int mode, MessageInfo msg, int infoType, NoteListAdapter adapter) {
       return mode == 1 ? loadNoteInfo(msg) : mode==2 ? rejectRequest(msg, infoType) : mode==3 ?  acceptRequest(msg, infoType) : null;
    }

    /**
     * Mode 1 sets pinned before checking the result, so a successful load keeps it and the rebind
     * shows the loaded state, while a null result reverts it so the next bind loads again. Modes 2
     * and 3 close the dialog opened by showRequestDialog and toast a failure on null.
     */
    private void onRequestResult(int mode, MessageInfo note, NoteListAdapter adapter, Message m) {
        if (mode == 1) {
            note.pinned = true;
        }
        if (mode == 2 /*拒绝*/ || mode == 3 /*同意*/) {
            ToastDialogHelper.dismissProgressDialog();
        }
        AppLog.logChunked("MsgContentAdapter", "message    " + m + "    mode    " + mode);
        if (m != null) {
            notifyDataSetChanged();
        } else {
            if (mode == 1) {
                note.pinned = false;
            } else if (mode == 2) {
                ToastDialogHelper.showFailToast("拒绝邀请失败");
            } else if (mode == 3) {
                ToastDialogHelper.showFailToast("同意邀请失败");
            }
        }
    }

    /**
     * For the user, a locally cached avatar file wins and the account's avatar url is the
     * fallback; others load the given url. Both use the default icon as placeholder, and a null
     * view is ignored.
     */
    private void loadAvatar(int position, ImageView avatarView, String url, boolean isMe) {
        if (avatarView == null) {
            return;
        }
        if (isMe) {
            Drawable drawable = ImageUtils.loadDrawableFile(CacheKeys.AccountInfo.getAvatarCachePath());
            if (drawable != null) {
                avatarView.setImageDrawable(drawable);
            } else {
                app.image.ImageLoader.loadWithPlaceholder(avatarView, selfAvatar,
                        DataCacheUtil.INSTANCE.getAppImagePath(selfAvatar), R.drawable.user_default_icon);
            }
        } else {
            app.image.ImageLoader.loadWithPlaceholder(avatarView, url,
                    DataCacheUtil.INSTANCE.getAppImagePath(url), R.drawable.user_default_icon);
        }
    }

    /**
     * Safe to call from any thread: off the main thread it posts to the main thread, where
     * notifySuper calls the base implementation.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                notifySuper();
            });
        }
    }

    private void showRequestDialog(int mode, NoteListAdapter adapter) {
        // Only reject and accept show a blocking dialog; silent loads (mode 1) do not.
        if (mode == 2 || mode == 3) {
            ToastDialogHelper.showLoadingDialog(activity, null);
        }
    }

    /**
     * Gives the posted lambda a way to reach BaseAdapter's implementation directly.
     */
    private void notifySuper() {
        super.notifyDataSetChanged();
    }

    /**
     * Always consumes the long press. A long press on the left head (ivHeadOther) of a note with
     * count 3 goes to onHeadLongClick, and every other one to onItemLongClick.
     */
    private class LongPressListener implements View.OnLongClickListener {
        private MessageInfo note;
        private View view = null;

        public LongPressListener(MessageInfo note) {
            super();
            this.note = note;
        }

        public LongPressListener(View view, MessageInfo note) {
            super();
            this.note = note;
            this.view = view;
        }

        @Override
        public boolean onLongClick(View v) {
            // 这里长按头像与文本区别

            if (v != null && v.getId() == R.id.ivHeadOther && note.getCount() == 3) {
                if (listener != null) {
                    listener.onHeadLongClick(note);
                }
                return true;
            }
            if (listener != null) {
                listener.onItemLongClick(note);
            }
            return true;
        }
    }

    /**
     * One click handler whose mode picks the listener call; nothing happens while the adapter has
     * no listener, and exceptions from onLinkClick are swallowed.
     */
    private class ContentClickListener implements View.OnClickListener {
        static final int MODE_LINK = 0;
        static final int MODE_RETRY = 1;
        static final int MODE_IMAGE = 2;
        static final int MODE_VOICE = 3;
        static final int MODE_DETAIL = 4;

        private MessageInfo note;
        private ImageView icon;
        private int mode;
        private String userId;
        private AnimationDrawable animation;

        public ContentClickListener(MessageInfo note, ImageView icon, int mode, String userId, AnimationDrawable animation) {
            super();
            this.note = note;
            this.icon = icon;
            this.mode = mode;
            this.userId = userId;
            this.animation = animation;
        }


        /**
         * Set after construction only for the left voice layout, so a tap can hide the unread
         * marker.
         */
        public TextView hintText = null;

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (mode == MODE_LINK) {
                    try {
                        listener.onLinkClick(userId);
                    } catch (Exception e) {

                    }
                } else if (mode == MODE_RETRY) {
                    listener.onRetry(note.getStatus());
                    //重发消息
                } else if (mode == MODE_IMAGE) {
                    listener.onImageClick(note.getStatus(), icon);
                } else if (mode == MODE_VOICE) {
                    // The animation starts before onVoiceClick; getView stops it on a later bind
                    // once audioCache no longer reports the path as playing.
                    if (hintText != null) {
                        hintText.setVisibility(View.GONE);
                    }
                    if (animation != null) {
                        animation.start();
                    }
                    listener.onVoiceClick(note);
                } else if (mode == MODE_DETAIL) {
                    listener.onNoteDetail(note);
                }
            }
        }
    }

    /**
     * Returns false so the view's click and long-click listeners still get the events.
     */
    private class TouchHighlightListener implements View.OnTouchListener {

        private LinearLayout layout;
        private boolean isMe;

        public TouchHighlightListener(LinearLayout layout, boolean isMe) {
            this.layout = layout;
            this.isMe = isMe;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (layout != null) {
                    if (isMe) {
                        layout.setBackgroundResource(R.drawable.chat_border_blued);
                    } else {
                        layout.setBackgroundResource(R.drawable.chat_border_whited);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                if (layout != null) {
                    if (isMe) {
                        layout.setBackgroundResource(R.drawable.chat_border_blue);
                    } else {
                        layout.setBackgroundResource(R.drawable.chat_border_white);
                    }
                }
            }
            return false;
        }
    }

    public void setListener(ChatActionListener listener) {
        // Replaces the listener that all row handlers read when they fire, including handlers
        // already attached.
        this.listener = listener;
    }

    private ListView listView = null;

    /**
     * Callbacks the adapter forwards user actions to; onRetry and onImageClick receive the note's
     * status as their int argument.
     */
    public static abstract interface ChatActionListener {
        public abstract void onLinkClick(String owner);

        public abstract void onHeadLongClick(MessageInfo note);

        public abstract void onItemLongClick(MessageInfo note);

        public abstract void onImageClick(int column, ImageView imageView);

        public abstract void onVoiceClick(MessageInfo note);

        public abstract void onRetry(int column);

        public abstract void onNoteDetail(MessageInfo note);

        public abstract void onSongClick(SongRequest songRequest);

        public abstract void playSong(String id, boolean autoPlay);
    }

    /**
     * Created with the adapter for chat pictures and shut down by release().
     */
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * Avatar url from the account database, used when no cached avatar file exists.
     */
    private String selfAvatar = null;

    /**
     * Caches a row's view lookups and is stored as the view tag; note is updated on each bind so
     * stopTimer can restore that note's title.
     */
    class ViewHolder {

        TextView timeText;
        RelativeLayout otherLayout;
        RelativeLayout meLayout;

        LinearLayout meDisplayLayout;//显示内容
        LinearLayout otherDisplayLayout;
        LinearLayout meSongLayout;//显示分享

        LinearLayout otherSongLayout;

        LinearLayout meMsgLayout;
        LinearLayout otherMsgLayout;

        MyCircleImageView otherHead;
        MyCircleImageView meHead;
        ImageView meFailIcon;
        ImageView otherGiftIcon;
        ImageView meGiftIcon;
        TextView meNoteText;
        TextView otherNoteText;
        TextView meVoiceTimeText;
        TextView otherVoiceTimeText;

        LinearLayout meGiftLayout;
        LinearLayout otherGiftLayout;

        ImageView mePicture;
        ImageView otherPicture;
        ImageView meVoiceIcon;
        ImageView otherVoiceIcon;

        RelativeLayout meVoiceLayout;
        RelativeLayout otherVoiceLayout;

        TextView meStatusText;
        TextView otherNickText;

        TextView otherUnreadText;

        TextView systemText;

        ImageView meUserIcon;//右侧歌曲分享
        ImageView otherUserIcon;
        ImageView mePlayIcon;
        ImageView otherPlayIcon;
        TextView meUserNameText;
        TextView otherUserNameText;
        TextView meSongNameText;
        TextView otherSongNameText;

        private CountDownTimer countDownTimer = null;

        LinearLayout otherRootLayout;//邀请 左侧外部
        LinearLayout miyouLayout;//邀请 左侧内部

        LinearLayout rightMiyouLayout;//邀请 右侧部

        RelativeLayout otherFileLayout;//接收的文件
        RelativeLayout meFileLayout;//发送的文件

        MessageInfo note;

        private ViewHolder() {
        }

        /**
         * Cancels any countdown and writes the bound note's plain title back into the right-side
         * request title.
         */
        public void stopTimer() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (rightMiyouLayout != null) {
                TextView reqTitleTxt = (TextView)
                        rightMiyouLayout.findViewById(R.id.rightReqTitleTxt);
                if (reqTitleTxt != null) {
                    reqTitleTxt.setText(note.url);
                }
            }
        }


        public void findViews(View view) {
            this.timeText = (TextView) view.findViewById(R.id.tvSuperTime);
            this.otherNickText = (TextView) view.findViewById(R.id.other_user_nike_name_tv);

            this.otherLayout = (RelativeLayout) view.findViewById(R.id.rlOther);
            this.meLayout = (RelativeLayout) view.findViewById(R.id.rlMe);

            this.otherHead = (MyCircleImageView) view.findViewById(R.id.ivHeadOther);
            this.meHead = (MyCircleImageView) view.findViewById(R.id.ivHeadMe);
            this.meStatusText = (TextView) view.findViewById(R.id.tvStatusMe);

            this.otherNoteText = (TextView) view.findViewById(R.id.tvNoteOther);
            this.meNoteText = (TextView) view.findViewById(R.id.tvNoteMe);
            this.meFailIcon = (ImageView) view.findViewById(R.id.ivFailMe);

            this.meGiftIcon = (ImageView) view.findViewById(R.id.ivGiftMe);
            this.otherGiftIcon = (ImageView) view.findViewById(R.id.ivGiftOther);

            this.meMsgLayout = (LinearLayout) view.findViewById(R.id.llMyMsg);
            this.otherMsgLayout = (LinearLayout) view.findViewById(R.id.llOtherMsg);
            this.meFileLayout = (RelativeLayout) view.findViewById(R.id.me_file);
            this.otherFileLayout = (RelativeLayout) view.findViewById(R.id.other_file);

            this.mePicture = (ImageView) view.findViewById(R.id.ivPictureMe);
            this.otherPicture = (ImageView) view.findViewById(R.id.ivPictureOther);

            this.meVoiceIcon = (ImageView) view.findViewById(R.id.ivVoiceMe);
            this.otherVoiceIcon = (ImageView) view.findViewById(R.id.ivVoiceOther);

            this.meVoiceLayout = (RelativeLayout) view.findViewById(R.id.rel_voice_me);
            this.otherVoiceLayout = (RelativeLayout) view.findViewById(R.id.rel_voice_other);

            this.meVoiceTimeText = (TextView) view.findViewById(R.id.me_voice_time_tv);
            this.otherVoiceTimeText = (TextView) view.findViewById(R.id.other_voice_time_tv);

            this.meGiftLayout = (LinearLayout) view.findViewById(R.id.llMyGift);
            this.otherGiftLayout = (LinearLayout) view.findViewById(R.id.llOtherGift);

            this.otherUnreadText = (TextView) view.findViewById(R.id.other_voice_tv_no_read);

            this.systemText = (TextView) view.findViewById(R.id.tv_sys_msg_info);

            this.meDisplayLayout = (LinearLayout) view.findViewById(R.id.me_msg_display_layout);//显示内容
            meSongLayout = (LinearLayout) view.findViewById(R.id.me_song_share_display_layout);
            otherSongLayout = (LinearLayout) view.findViewById(R.id.other_song_share_display_layout);
            this.otherDisplayLayout = (LinearLayout) view.findViewById(R.id.other_msg_display_layout);

            meUserIcon = (ImageView) view.findViewById(R.id.me_user_icom_iv);
            this.otherUserIcon = (ImageView) view.findViewById(R.id.other_user_icon_iv);
            this.mePlayIcon = (ImageView) view.findViewById(R.id.me_song_play_iv);
            this.otherPlayIcon = (ImageView) view.findViewById(R.id.other_song_play_iv);

            meUserNameText = (TextView) view.findViewById(R.id.me_user_name_tv);
            this.otherUserNameText = (TextView) view.findViewById(R.id.other_user_name_tv);
            meSongNameText = (TextView) view.findViewById(R.id.me_song_name_tv);
            otherSongNameText = (TextView) view.findViewById(R.id.other_song_name_tv);

            otherRootLayout = (LinearLayout) view.findViewById(R.id.leftOtherRootLinearLayout);
            miyouLayout = (LinearLayout) view.findViewById(R.id.miyouRelativeLayout);

            rightMiyouLayout = (LinearLayout) view.findViewById(R.id.rightMiyouRelativeLayout);

            // Subscribes this holder to the "stopDisTimer" key, naming its stopTimer method;
            // release() notifies and then removes that key.
            NotifyManager.getInstance().addListener(this, "stopTimer", "stopDisTimer");
        }

        /**
         * Toggles every content view together, and a system row shows only systemText. Non-system
         * rows turn them all on, which is why getView hides the file, unread and request views
         * right after this call and the type binders hide the rest.
         */
        public void setSystemMessage(boolean isSystem) {
            this.timeText.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherHead.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meHead.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meStatusText.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherNoteText.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meNoteText.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meFailIcon.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherGiftIcon.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meGiftIcon.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meMsgLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherMsgLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meGiftLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherGiftLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.mePicture.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherPicture.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meVoiceIcon.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherVoiceIcon.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meVoiceLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherVoiceLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.meVoiceTimeText.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            this.otherVoiceTimeText.setVisibility(isSystem ? View.GONE : View.VISIBLE);

            otherUnreadText.setVisibility(isSystem ? View.GONE : View.VISIBLE);

            miyouLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            rightMiyouLayout.setVisibility(isSystem ? View.GONE : View.VISIBLE);

            systemText.setVisibility(isSystem ? View.VISIBLE : View.GONE);
        }
    }

}
