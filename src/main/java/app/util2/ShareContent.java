/*
 * Builds the share text for songs, K-game results, choruses, pictures and random duets. Most
 * builders read a template from PrefsHelper under a fixed key; when it is non-blank they fill its
 * $...$ placeholders and set $client$ to "Android", otherwise they concatenate localized string
 * resources around the arguments. kGameShareContent takes its template from the caller instead,
 * while picShareContent and randomShareContent use resources only.
 */
package app.util2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

/**
 * 歌曲分享内容类
 */
public class ShareContent {

    /********************::分享内容相关：：******************************/

    /**
     * 普通歌曲分享
     *
     * @param song_name
     */
    public static String songShareContent(String song_name) {

        // A null default sends an unset key to the resource text; a blank template counts as unset
        // because of the trim check.
        String songShareContentFormat = PrefsHelper.getStringPref("KURO_OK_EXTEND_SONG_SHARE_CONTENT", null);
        String content;

        if (songShareContentFormat != null && songShareContentFormat.trim().length() > 0) {
            // String.replace throws NullPointerException for a null replacement, so song_name must
            // be non-null whenever a template is stored; the fallback would insert the text "null"
            // instead.
            songShareContentFormat = songShareContentFormat.replace("$song_name$", song_name);
            // Example: template "Sing $song_name$ on $client$" with song_name "Hello" gives "Sing
            // Hello on Android"; placeholders absent from the template are simply not filled.
            content = songShareContentFormat.replace("$client$", "Android");
        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_content_head) + song_name + HeroApplication.getInstance().getResources().getString(R.string.share_extend_content_last);
        }


        return content;

    }

    /**
     * K歌分享
     *
     * @param share_content
     * @param song_name
     * @param score
     */
    public static final String kGameShareContent(String share_content, String song_name, int score) {
        String content;
        if (share_content != null) {
            // Fills #song_name# (hash-delimited, unlike the $ placeholders elsewhere) and replaces
            // the text of song_score_content_str with the score; an empty but non-null
            // share_content yields an empty string.
            content = share_content.replace("#song_name#", song_name).replace(HeroApplication.getInstance().getResources().getString(R.string.song_score_content_str), (score + ""));
        } else {
            // The fallback carries only the song name; score is not used here.
            content = HeroApplication.getInstance().getResources().getString(R.string.share_kgame_content_head) + song_name + HeroApplication.getInstance().getResources().getString(R.string.share_kgame_content_last);
        }
        return content;
    }

    /**
     * 普通歌曲分享
     *
     * @param song_name
     * @param score
     */
    public static String normalShareContent(String song_name, int score) {
        String originalSongShareContentFormat = PrefsHelper.getStringPref("KURO_OK_NORMAL_SHARE_CONTENT", null);
        String content;

        if (originalSongShareContentFormat != null && originalSongShareContentFormat.trim().length() > 0) {
            originalSongShareContentFormat = originalSongShareContentFormat.replace("$song_name$", song_name);
            // score + "" renders the int in decimal, so 95 becomes "95".
            originalSongShareContentFormat = originalSongShareContentFormat.replace("$score$", score + "");
            content = originalSongShareContentFormat.replace("$client$", "Android");
        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_content_head) + song_name + HeroApplication.getInstance().getResources().getString(R.string.share_normal_content_mid) + score + HeroApplication.getInstance().getResources().getString(R.string.share_normal_content_last);
        }

        return content;
    }

    /**
     * 原创歌曲合唱分享
     *
     * @param song_name
     */
    public static String chorusShareContent(String song_name) {
        String partinChorusShareContentFormat = PrefsHelper.getStringPref("KURO_OK_ORIGINAL_CHORUS_SHARE_CONTENT", null);
        String content;

        if (partinChorusShareContentFormat != null && partinChorusShareContentFormat.trim().length() > 0) {
            partinChorusShareContentFormat = partinChorusShareContentFormat.replace("$song_name$", song_name);
            content = partinChorusShareContentFormat.replace("$client$", "Android");
        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_chorus_content_head) + song_name + HeroApplication.getInstance().getResources().getString(R.string.share_chorus_content_last);
        }

        return content;
    }

    /**
     * 加入某人创建的合唱分享内容
     *
     * @param chorusUserName
     * @param songName
     */
    public static String partInChorusShareContent(String chorusUserName, String songName) {
        String partinChorusShareContentFormat = PrefsHelper.getStringPref("KURO_OK_PARTIN_CHORUS_SHARE_CONTENT", null);
        String content;

        if (partinChorusShareContentFormat != null && partinChorusShareContentFormat.trim().length() > 0) {
            // The user name is substituted first, so a literal $song_name$ inside chorusUserName
            // is replaced by the song name as well.
            partinChorusShareContentFormat = partinChorusShareContentFormat.replace("$chorus_user_name$", chorusUserName);
            partinChorusShareContentFormat = partinChorusShareContentFormat.replace("$song_name$", songName);
            content = partinChorusShareContentFormat.replace("$client$", "Android");
        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_part_chorus_content_head) + chorusUserName + HeroApplication.getInstance().getResources().getString(R.string.share_part_chorus_content_mid) + songName + HeroApplication.getInstance().getResources().getString(R.string.share_part_chorus_content_last);
        }

        return content;
    }

    /**
     * 分享图片
     */
    public static String picShareContent() {
        return HeroApplication.getInstance().getResources().getString(R.string.share_pic_content);
    }

    /**
     * 随机重唱
     */
    public static String randomShareContent(String username, String song_name, boolean userflag) {
        // A null or blank username leaves the mention text empty.
        String usernameStr = "";
        if (username != null && username.trim().length() > 0) {
            // Example: "amy,bob" gives "@amy @bob "; split drops trailing empty parts, so "amy,"
            // yields one part and takes the single-name branch as "@amy, ".
            String[] uName = username.split(",");
            if (uName != null && uName.length >= 2) {
                for (int i = 0; i < uName.length; i++) {
                    usernameStr = usernameStr + "@" + uName[i] + " ";
                }
            } else {
                usernameStr = "@" + username + " ";
            }
        }

        String content;
        // Only when userflag is true are the @-mentions used; otherwise the raw username is
        // inserted, which reads "null" when username is null.
        if (userflag) {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_random_content_head) + usernameStr + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_mid) + song_name + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_last);
        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_random_content_head) + username + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_mid) + song_name + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_last);
        }
        return content;
    }
}
