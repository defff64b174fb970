/*
 * Turns bracketed tokens in text into emoji images or counts them, using EmojiManager's
 * token-to-asset map. All three methods scan with the same pattern: a "[", one or more characters
 * that are word characters or in the pattern's range, then "]". Each full match, brackets
 * included, is looked up in codeToPath, and tokens with no entry are left alone. replaceWithEmojis
 * fetches a bitmap for each known token and puts a span over it. countEmojis counts known tokens,
 * and countEmojiChars adds up their lengths.
 */
package app.emoji.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.WeakDrawableImageSpan;

public class Emoji {

    /**
     * Lookup key for this emoji; EmojiManager maps this field, not keyTraditional, to the asset
     * path.
     */
    public String keyChinese;
    public String keyTraditional;
    /**
     * Asset path, stored by EmojiManager with an "emoji_icon/" prefix.
     */
    public String value;

    /**
     * If text is already a SpannableString, valueOf returns that same object, so the spans are
     * added to the caller's text.
     */
    public static SpannableString replaceWithEmojis(Context mContext, TextView editText, CharSequence text) {
        SpannableString spannableString = SpannableString.valueOf(text);
        mContext.getResources();
        String regex = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableString);
        // Each find() continues after the previous match, so tokens are processed left to right
        // and never overlap.
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            String value = null;
            // Tokens with no entry get no span and stay as plain text.
            if (EmojiManager.getInstance(mContext).codeToPath.get(key) != null) {
                value = EmojiManager.getInstance(mContext).codeToPath.get(key);
            }
            if (value != null) {
                // Image side is 13/11 of the view's text size, truncated: a 33px text size gives
                // 33*13/11.0 = 39.0, so a 39x39 bitmap.
                Bitmap emojiAsset = EmojiManager.getInstance(mContext).getScaledBitmap(value, mContext, (int) ((editText.getTextSize() * 13 / 11.0)));
                if (emojiAsset != null) {
                    WeakDrawableImageSpan imageSpan = new WeakDrawableImageSpan(mContext, emojiAsset, ImageSpan.ALIGN_BASELINE);
                    // The span covers the whole token, brackets included, so the image replaces
                    // all of it on screen.
                    spannableString.setSpan(imageSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * For "[ab]x[cd]" with both tokens known this returns 2; countEmojiChars returns 8.
     */
    public static int countEmojis(Context mContext, String text) {
        SpannableString spannableString = new SpannableString(text);
        mContext.getResources();
        String regex = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableString);
        int count = 0;
        while (matcher.find()) {
            String key = matcher.group();
            String value = null;
            if (EmojiManager.getInstance(mContext).codeToPath.get(key) != null) {
                value = EmojiManager.getInstance(mContext).codeToPath.get(key);
            }
            if (value != null) {
                count += 1;
            }
        }
        return count;
    }

    public static int countEmojiChars(Context mContext, String text) {
        SpannableString spannableString = new SpannableString(text);
        String regex = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableString);
        int count = 0;
        while (matcher.find()) {
            String key = matcher.group();
            String value = null;
            if (EmojiManager.getInstance(mContext).codeToPath.get(key) != null) {
                value = EmojiManager.getInstance(mContext).codeToPath.get(key);
            }
            if (value != null) {
                // Adds the token's full length with brackets, for example 4 for "[ab]".
                count += key.length();
            }
        }
        return count;
    }
}
