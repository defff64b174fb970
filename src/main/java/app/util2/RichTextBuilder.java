/*
 * Builds styled Android text (SpannableString) for chat and status messages by scanning the text
 * with regex patterns and key lists, then layering color, size, image and clickable spans at the
 * matched offsets. The public build methods create spans from the inner TextLinkSpan and
 * ActionLinkSpan subclasses; at click time those spans read this builder's listener fields and
 * forward the captured text to them. Listeners and the emoticon provider are set through setters,
 * and buildMessageText records currentUser for later LinkSpan clicks. Every span click sets the
 * static linkClicked flag, which all instances share.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;

import app.emoji.data.EmojiManager;
import app.gift2.GiftMessage;
import app.listener.HashtagListener;
import app.listener.TextCallback;
import app.live2.LevelManager;
import app.room.callback.GestureListener;
import app.room.callback.TextListener;
import app.talent.widget.ClickSpan;
import ui.WeakDrawableImageSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本富文本构建类
 */

public class RichTextBuilder {
    /**
     * Created lazily on the first openWebView call, bound to whatever activity is on top of the
     * stack at that moment, and reused for every later call.
     */
    private WebViewController webView;

    /**
     * Overwritten by each buildMessageText call and read by LinkSpan only when it is clicked, so a
     * click reports the user from the most recent build, not necessarily the build that made the
     * span.
     */
    private String currentUser = null;
    private TextCallback linkListener = null;
    private HashtagListener hashtagListener = null;
    private GestureListener actionListener = null;

    //可点击关键词事件
    private TextListener keywordListener = null;
    //表情符号提供者
    private LevelManager emoticonProvider = null;

    /**
     * Static, so it is shared by every builder and span; each span click sets it to true, and
     * nothing in this class sets it back to false.
     */
    public static boolean linkClicked = false;

    /**
     * Later calls reuse the first controller even if a different activity is now on top; the title
     * may be null, as UserSpan passes.
     */
    private void openWebView(String url, String title) {
        if (webView == null) {
            webView = new WebViewController(ActivityStackManager.getInstance().getTopActivity());
            webView.setReady(false);
        }
        webView.handleOrder(url, title);
    }

    /**
     * 根据匹配模板设置不同颜色
     *
     * @param sourceString 需要设置的原文本
     * @param color        需要设置的颜色
     * @return 返回原文本
     */
    private SpannableString colorMatches(String sourceString, int color) {
        // Null input returns null; an empty string returns an empty spannable with no spans.
        if (sourceString == null)
            return null;
        SpannableString spannableString = new SpannableString(sourceString);
        Matcher messageMatcher = LinkPatterns.HIGHLIGHT_PATTERN.matcher(sourceString);
        // Each non-overlapping HIGHLIGHT_PATTERN match gets its own color span over the exact
        // match range.
        while (messageMatcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(color), messageMatcher.start(),
                    messageMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * 标签
     */
    public SpannableString buildHashtags(String originString) {
        // The HashtagSpan carries the whole matched text, including any marker characters the
        // pattern matches.
        SpannableString spannable = new SpannableString(originString);

        Matcher matcher = LinkPatterns.HASHTAG_PATTERN.matcher(originString);
        while (matcher.find()) {
            String matched = matcher.group();
            spannable.setSpan(new HashtagSpan(matched), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }


    /**
     * Returns null for a null message or blank content; otherwise it normalizes the text and then
     * runs four passes over the same offsets: message keys, numbered emoticon images, optional
     * font size after the first colon, and emoji bitmaps. The TextView is only read for its text
     * size.
     */
    public SpannableString buildStatusText(Context context, TextView status, GiftMessage giftMessage, boolean isOtherSmaller) {
        if (giftMessage == null) {
            return null;
        }
        String originString = giftMessage.getMsgContent();
        if (originString == null || originString.trim().length() <= 0)
            return null;
        // Conversion runs before any offset is computed, so every span index refers to the
        // converted (and possibly space-merged) text, not the raw content.
        originString = AppUtils.toHalfWidth(originString);

        //合并原文中相邻的多个空格
        if (giftMessage.getType() ==1) {
            originString = AppUtils.mergeSpaces(originString);
        }

        ArrayList<String> matchKeys = giftMessage.getKeyArrays();
        ArrayList<Integer> matchKeyColors = giftMessage.getKeyColorArrays();
        ArrayList<String> linkKeys = giftMessage.getLinkKeyArrays();

        SpannableString spannable = new SpannableString(originString);
        //关键字高亮颜色处理
        if (matchKeys != null && matchKeys.size() > 0) {
            // Search cursor: each key is searched only from the end of the previous successful
            // match, so keys must appear in list order; for content "A gave B" with keys
            // ["B","A"], B matches 7..8, then A is searched from 8, is not found, and is skipped.
            int matchIndex = 0;
            for (int i = 0; i < matchKeys.size(); i++) {
                String eachKey = matchKeys.get(i);
                if (originString == null || eachKey == null) {
                    continue;
                }
                if (eachKey.length() <= 0) {
                    continue;
                }
                int matchStart = originString.indexOf(eachKey, matchIndex);
                if (matchStart < 0) {
                    continue;
                }
                int matchEnd = matchStart + eachKey.length();
                if (matchEnd <= originString.length()) {
                    // Without link keys, every matched key opens the sender's user id; with link
                    // keys, key i uses linkKeys[i], and a key past the end of that list or with a
                    // null entry gets no click span.
                    if (linkKeys == null) {
                        String userId = giftMessage.getSendUserId();
                        spannable.setSpan(new StatusActionSpan(userId, giftMessage), matchStart, matchEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (i < linkKeys.size()) {
                        String eachLinkKey = linkKeys.get(i);
                        if (eachLinkKey != null) {
                            spannable.setSpan(new StatusActionSpan(eachLinkKey, giftMessage), matchStart, matchEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    if (matchKeyColors == null) {
                        // The fixed color is used only when no color list exists and the content
                        // contains the literal 系统消息 or the message type is 0.
                        if (giftMessage.getMsgContent().contains("系统消息") || giftMessage.getType() == 0) {
                            int color = Color.parseColor("#ffb5b5b5");
                            spannable.setSpan(new ForegroundColorSpan(color), matchStart,
                                    matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Colors pair with keys by index, so a color list shorter than the key list
                    // leaves the later keys with no explicit color.
                    if (matchKeyColors != null && i < matchKeyColors.size()) {
                        int color = matchKeyColors.get(i);
                        spannable.setSpan(new ForegroundColorSpan(color), matchStart,
                                matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The cursor advances only after a key is found, so a missing key does not
                    // move later searches forward.
                    matchIndex = matchEnd;
                }
            }
        }

        //表情处理
        Matcher matcher = LinkPatterns.EMOTICON_PATTERN.matcher(originString);
        // Each emoticon match must contain '[' after its first character and a later ']'; the
        // digits between them are the level, as in match "x[12]" giving fromIndex 1, endIndex 4
        // and level 12. Integer.parseInt throws NumberFormatException if that text is not a
        // decimal integer.
        while (matcher.find()) {
            String matched = matcher.group();
            int fromIndex = matched.indexOf("[");
            int endIndex = matched.lastIndexOf("]");
            if (fromIndex <= 0 || endIndex <= 0)
                continue;
            if (endIndex <= fromIndex)
                continue;
            String emoticonNumber = matched.substring(fromIndex + 1, endIndex);
            if (emoticonNumber == null)
                continue;
            int level = Integer.parseInt(emoticonNumber);
            String levelName = emoticonProvider != null ? emoticonProvider.getLevelNameById(level) : null;
            // With no provider or no name for the level, a zero-size drawable replaces the marker
            // so it takes no visible space.
            if (levelName == null || levelName.length() <= 0) {
                Drawable emptyDrawable = new BitmapDrawable();
                emptyDrawable.setBounds(0, 0, 0, 0);

                ImageSpan span = new ImageSpan(emptyDrawable, ImageSpan.ALIGN_BOTTOM);

                spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                continue;
            }

            // -1 means no size from the provider; those sides fall back to the drawable's minimum
            // width and height below.
            int w = -1, h = -1;
            if (emoticonProvider != null) {
                Point size = emoticonProvider.getLevelSize(level);
                w = size.x;
                h = size.y;
            }

            // Lookup order is the shared BitmapCache, then the file loader; a loaded drawable is
            // cached for later builds. On a miss the provider is asked to cache the image, while
            // this build still shows an empty span.
            Drawable drawable = BitmapCache.getInstance().getDrawable(levelName);
            if (drawable == null) {
                drawable = ImageUtils.loadDrawableFile(levelName);

                if (drawable != null) {
                    BitmapCache.getInstance().putDrawable(levelName, drawable);
                } else if (emoticonProvider != null) {
                    emoticonProvider.cacheLevelImage(level);
                }
            }

            if (drawable != null) {
                if (w == -1)
                    w = drawable.getMinimumWidth();

                if (h == -1)
                    h = drawable.getMinimumHeight();

                drawable.setBounds(0, 0, w, h);

                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

                spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                drawable = new BitmapDrawable();
                drawable.setBounds(0, 0, 0, 0);

                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

                spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

        }
        //":"之后的文字改为17sp字号
        if (isOtherSmaller) {
            int fromIndex = originString.indexOf(":");
            int text1End = originString.length();
            if (fromIndex > 0 && (fromIndex + 1) < text1End) {
                AbsoluteSizeSpan size = new AbsoluteSizeSpan(17, true);
                spannable.setSpan(size, fromIndex + 1, text1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //新表情实现效果
        context.getResources();
        // Matches a bracketed run of CJK ideographs or word characters, and the whole bracketed
        // code, brackets included, is the key into codeToPath. Bitmaps are scaled to
        // textSize*13/11 pixels, so a 33px text size gives 39px.
        String regex = "\\[([一-龥\\w])+\\]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(spannable);
        while (m.find()) {
            String faceText = m.group();
            int start = m.start();
            String path = null;
            if (EmojiManager.getInstance(context).codeToPath.get(faceText) != null) {
                path = EmojiManager.getInstance(context).codeToPath.get(faceText);
            }
            if (path != null) {
                Bitmap bitmap = EmojiManager.getInstance(context).getScaledBitmap(path, context, (int) (status.getTextSize() * 13.0F / 11.0));
                if (bitmap != null) {
                    WeakDrawableImageSpan imageSpan = new WeakDrawableImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                    spannable.setSpan(imageSpan, start, start + faceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    /**
     * 消息类型富文本生成分类
     *
     * @param startTextColor  活动链接起始字符显示颜色
     * @param linkColor       活动url连接颜色
     */
    public SpannableString buildMessageText(String sourceString, boolean addLinks, String userName, int messageType,
                                            ArrayList<String> keys, int startTextColor, int linkColor,
                                            ArrayList<String> followedUserIds) {
        // Blank input returns null. Types 2 and 4 merge spaces, and all later offsets refer to
        // that normalized text.
        if (sourceString == null || sourceString.trim().length() <= 0)
            return null;
        sourceString = AppUtils.toHalfWidth(sourceString);

        //合并原文中相邻的多个空格
        if(messageType ==2 || messageType ==4) {
            sourceString = AppUtils.mergeSpaces(sourceString);
        }
        // Stored for LinkSpan clicks on any spannable, including ones built earlier.
        this.currentUser = userName;
        SpannableString spannable = new SpannableString(sourceString);
        // 关键字提取
        Matcher messageMatcher = LinkPatterns.KEYWORD_PATTERN.matcher(sourceString);
        while (messageMatcher.find()) {
            String string = messageMatcher.group();
            if (string == null || string.length() <= 0)
                continue;
            // The payload is the text after the first colon in the match, so "ab:cd" yields "cd";
            // a match with no colon gives start 0 and is skipped.
            int start = string.indexOf(":") + 1;
            if (start > 0) {
                String newString = string.substring(start);
                spannable.setSpan(new KeywordSpan(newString), messageMatcher.start(),
                        messageMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.status_family_content_key_word));
                spannable.setSpan(foregroundColorSpan, messageMatcher.start(),
                        messageMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //用户ID匹配处理
        if (messageType == 2
                || messageType == 4
                || messageType == 5)
        {
            // The id-list path runs only when keys and ids are both non-empty and the same size,
            // pairing key i with id i; otherwise the nickname-prefix path below is used.
            if (keys != null && followedUserIds != null && followedUserIds.size() > 0 && keys.size() > 0 && (keys.size() == followedUserIds.size())) {//根据用户昵称ID判断
                for (int i = 0; i < keys.size(); i++) {
                    String eachKey = keys.get(i);
                    if (eachKey != null && eachKey.trim().length() > 0) {
                        String userId = followedUserIds.get(i);
                        UserSpan userSpan = new UserSpan(userId);
                        // Each key is searched from the start of the text, so duplicate keys all
                        // land on the first occurrence. The end uses the trimmed length, so key
                        // "Bob " found at 6 spans 6..9.
                        int idIndex = sourceString.indexOf(eachKey);
                        int idEnd = eachKey.trim().length() + idIndex;
                        if (idIndex != -1) {
                            spannable.setSpan(userSpan, idIndex, idEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            ForegroundColorSpan foregroundColorSpan;
                            //类型4使用在线用户名颜色
                            if (messageType == 4) {
                                foregroundColorSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.onlineplayer_username_key_word));
                            } else {
                                foregroundColorSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.family_status_usrname_key_word));
                            }
                            spannable.setSpan(foregroundColorSpan, idIndex,
                                    idEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } else {//根据文本用户昵称判断
                // Fallback: the prefix before the first colon counts as a nickname only if the
                // colon is at index 1 through 14, type is not 5, the prefix does not begin with
                // the reply or repost strings, and it contains no mention match; "Alice:hello"
                // gives a span over 0..5.
                int fromIndex = sourceString.indexOf(":");
                //长度不小于15的不算是用户昵称
                if (fromIndex > 0 && messageType != 5 && messageType != 6) {
                    String nickName = sourceString.substring(0, fromIndex);
                    Matcher atSymbolMatcher = LinkPatterns.MENTION_PATTERN.matcher(nickName);
                    if (fromIndex < 15 && nickName != null
                            && !nickName.startsWith(HeroApplication.getInstance().getResources().getString(R.string.reply_me))
                            && !nickName.startsWith(HeroApplication.getInstance().getResources().getString(R.string.repost_me))
                            && !atSymbolMatcher.find()) {
                        NicknameSpan linkSpan = new NicknameSpan(nickName);
                        spannable.setSpan(linkSpan, 0, sourceString.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.status_family_content_key_word));
                        spannable.setSpan(foregroundColorSpan, 0,
                                sourceString.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        //@用户名处理
        if (addLinks) {
            // The first character of each mention match is dropped, and the rest is the payload
            // passed to the title callback.
            messageMatcher = LinkPatterns.MENTION_PATTERN.matcher(sourceString);
            while (messageMatcher.find()) {
                String mentionNick = messageMatcher.group();
                String newString = mentionNick.substring(1, mentionNick.length());
                MentionSpan mentionSpan = new MentionSpan(newString);
                spannable.setSpan(mentionSpan, messageMatcher.start(), messageMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //带http url生成
        Matcher messageWebMatcher = LinkPatterns.URL_PATTERN.matcher(sourceString);
        // URLs are linked whether or not addLinks is set.
        while (messageWebMatcher.find()) {
            String string = messageWebMatcher.group();
            if (startTextColor != 0 && linkColor != 0) {
                LinkSpan linkSpan = new LinkSpan(string);
                spannable.setSpan(linkSpan, messageWebMatcher.start(),
                        messageWebMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //网址之前文字的颜色
                ForegroundColorSpan colorSpanText = new ForegroundColorSpan(startTextColor);
                if (sourceString.indexOf("http:") - 1 != -1) {
                    spannable.setSpan(colorSpanText, 0, sourceString.indexOf("http:") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //需要显示的url格式颜色
                ForegroundColorSpan colorSpanUrl = new ForegroundColorSpan(linkColor);
                if (messageWebMatcher.start() >= 0) {
                    // EXCLUSIVE_INCLUSIVE lets text inserted at the URL's end take on the URL
                    // color.
                    spannable.setSpan(colorSpanUrl, messageWebMatcher.start(), messageWebMatcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                LinkSpan linkSpan = new LinkSpan(string);
                spannable.setSpan(linkSpan, messageWebMatcher.start(),
                        messageWebMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //需要显示的url格式颜色
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.status_family_content_key_word));
                if (messageWebMatcher.start() >= 0) {
                    spannable.setSpan(colorSpan, messageWebMatcher.start(), messageWebMatcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        return spannable;
    }

    /**
     * 文字颜色高亮处理
     *
     * @param originString        原文
     * @param stringWithColorText 需要高亮的文本
     * @param bgColor             高亮颜色
     */
    public SpannableString highlightText(String originString, String stringWithColorText, int bgColor) {
        // Only the first occurrence is colored, and the color is applied as a foreground color; a
        // null or blank highlight string returns null instead of the plain text.
        if (originString == null || originString.trim().length() < 0)
            return null;
        if (stringWithColorText == null || stringWithColorText.trim().length() <= 0)
            return null;
        SpannableString spannableString = new SpannableString(originString);
        int highlightStart = originString.indexOf(stringWithColorText);
        if (highlightStart >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(bgColor),
                    highlightStart,
                    highlightStart + stringWithColorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 文字颜色的处理
     */
    public SpannableString colorHighlights(String highlightText, int color) {
        if (highlightText == null) {
            return null;
        }
        SpannableString spannableString = new SpannableString(highlightText);
        // Same per-match coloring as colorMatches, but driven by COLOR_MARK_PATTERN.
        Matcher messageMatcher = LinkPatterns.COLOR_MARK_PATTERN.matcher(highlightText);
        while (messageMatcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(color), messageMatcher.start(),
                    messageMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * 关键词高亮
     */
    public SpannableString highlightKeywords(String sourceString) {
        // Delegates to colorMatches with a fixed ARGB color, so only HIGHLIGHT_PATTERN matches
        // change color.
        return colorMatches(sourceString, -224705);
    }

    /**
     * 设置关键字回调事件
     */
    public void setHashtagListener(HashtagListener listener) {
        // Spans read listener fields when clicked, not when built, so setting or clearing a
        // listener also affects spans that already exist; a null listener makes those clicks do
        // nothing beyond setting linkClicked.
        this.hashtagListener = listener;
    }

    /**
     * 设置链接回调事件
     */
    public void setLinkListener(TextCallback listener) {
        this.linkListener = listener;
    }

    /**
     * 设置表情对象分类
     */
    public void setEmoticonProvider(LevelManager provider) {
        // Read only while buildStatusText runs, so it must be set before building for emoticon
        // levels to resolve; spans already built keep their images.
        this.emoticonProvider = provider;
    }

    /**
     * 关键字设置事件
     */
    public void setKeywordListener(TextListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    /**
     * 设置动作回调事件
     */
    public void setActionListener(GestureListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 关键字事件
     */
    private class HashtagSpan extends TextLinkSpan {
        public HashtagSpan(String text) {
            super(text);
        }

        /**
         * Forwards the hashtag text captured at construction to the hashtag listener.
         */
        void onLinkClick(View view, String eachText) {
            if (hashtagListener != null) {
                linkClicked = true;//关键字点击
                hashtagListener.onHashtagClick(eachText);
            }
        }
    }

    /**
     * 用户名点击事件
     */
    private class NicknameSpan extends TextLinkSpan {
        private String nickname = null;

        public NicknameSpan(String text) {
            super(text);
        }

        /**
         * Reports nickname when it is non-blank, otherwise the constructor text, which is the
         * prefix before the colon.
         */
        void onLinkClick(View view, String eachText) {
            if (linkListener != null) {
                if (nickname != null && nickname.trim().length() > 0) {
                    linkListener.onUrlChanged(nickname);
                } else {
                    linkListener.onUrlChanged(eachText);
                }
            }
        }
    }

    /**
     * 用户ID点击打开网页
     */
    private class UserSpan extends TextLinkSpan {
        public UserSpan(String text) {
            super(text);
        }

        /**
         * The text is the user id from followedUserIds, passed to the web view as its URL with no
         * title.
         */
        void onLinkClick(View view, String eachText) {
            if (eachText != null && eachText.trim().length() > 0) {
                openWebView(eachText, null);
            }
        }
    }

    /**
     * 链接点击事件
     */
    private class LinkSpan extends TextLinkSpan {

        public LinkSpan(String text) {
            super(text);
        }

        void onLinkClick(View view, String eachText) {
            if (linkListener != null) {
                // Passes currentUser as read at click time along with the URL text from the match.
                linkListener.onNameChanged(currentUser, eachText);
            }
        }
    }

    /**
     * 提及用户名点击事件
     */
    public class MentionSpan extends TextLinkSpan {
        public MentionSpan(String text) {
            super(text);
        }

        void onLinkClick(View view, String eachText) {
            if (linkListener != null) {
                linkListener.onTitleChanged(eachText);
            }
        }
    }

    /**
     * 关键词高亮显示事件
     */
    public class KeywordSpan extends TextLinkSpan {

        public KeywordSpan(final String text) {
            super(text);
        }

        void onLinkClick(View view, String eachText) {
            if (keywordListener != null) {
                keywordListener.onRoomLinkClick(eachText);
            }
        }
    }

    /**
     * 文本连接
     */
    public abstract class TextLinkSpan extends ClickableSpan {
        /**
         * Payload captured at construction and handed to onLinkClick on each click.
         */
        String text;

        public TextLinkSpan(String text) {
            this.text = text;
        }

        /**
         * The shared flag is set before the subclass runs, even when the subclass finds no
         * listener.
         */
        public void onClick(View view) {
            linkClicked = true;
            onLinkClick(view, text);
        }

        public void updateDrawState(TextPaint ds) {
            // Draws in the paint's link color with no underline, so it can show over a
            // ForegroundColorSpan on the same range, depending on the order in which the spans are
            // drawn.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        abstract void onLinkClick(View view, String text);
    }

    /**
     * 带消息对象的可点击文字
     */
    public abstract class ActionLinkSpan extends ClickSpan {

        /**
         * Target string plus the message the span was built from, both handed back on click.
         */
        String target;
        GiftMessage status;

        public ActionLinkSpan(String target, GiftMessage status) {
            this.target = target;
            this.status = status;
        }

        @Override
        public void onSecondaryClick(View view) {
            // A secondary click passes only the target, while a primary click passes both the
            // target and the message.
            linkClicked = true;
            onTargetClick(view, target);
        }

        @Override
        public void onClick(View view) {
            linkClicked = true;
            onActionClick(view, target, status);
        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        abstract void onActionClick(View view, String target, GiftMessage status);

        abstract void onTargetClick(View view, String target);
    }

    /**
     * 礼物文字点击处理
     */
    private class StatusActionSpan extends ActionLinkSpan {
        public StatusActionSpan(String target, GiftMessage status) {
            super(target, status);
        }

        @Override
        void onActionClick(View view, String target, GiftMessage status) {
            // A primary click goes to actionListener.onNameChanged with the target and message,
            // and a secondary click goes to onTitleChanged with the target only; with no listener,
            // only the flag changes.
            linkClicked = true;
            if (actionListener != null) {
                actionListener.onNameChanged(target, status);
            }
        }

        @Override
        void onTargetClick(View view, String target) {
            linkClicked = true;
            if (actionListener != null) {
                actionListener.onTitleChanged(target);
            }
        }
    }
}
