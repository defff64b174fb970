/*
 * Handles the public-chat system message switches: local on/off state is read and written through
 * RoomMsgSet. loadOptions asks the server which switches to show and builds an OptionItem for each
 * one it enables, carrying the current local state as its value. readOption keeps a separate
 * integer store in preferences keyed by prefKey plus the option number.
 */
package app.live2;

import java.util.ArrayList;

import org.json.JSONObject;

import app.emoji.bean.OptionItem;
import app.error.NetworkException;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;

import com.app.hero.ui.page.live.utils.RoomMsgSet;

/**
 * 公聊系统消息设置
 *
 */
public class PublicSysMsgSettings {

    /**
     * Prefix for readOption keys, e.g. option 2 reads livePublicSysMsgSet2.
     */
    private static String prefKey = "livePublicSysMsgSet";

    /**
     * Created on the first loadOptions call and reused afterwards.
     */
    private NetworkClient requester = null;


    /**
     * Returns 1 or 0 so the state fits the string value of a OptionItem.
     */
    public static int isOptionEnabled(int option) {
        return RoomMsgSet.Companion.read(option) ? 1 : 0;
    }

    public static void saveOption(int option, int enable) {
        // Only 1 means enabled; any other value writes false.
        RoomMsgSet.Companion.write(option, enable == 1 ? true : false);
    }

    /**
     * The template comes from the HonorSysDes preference, with a built-in default, and each
     * placeholder is replaced by the given names; loadOptions passes xxx for both to show a
     * sample.
     */
    public static String buildHonorDesc(String name_send, String name_rev) {
        String desc = PrefsHelper.getStringPref("HonorSysDes", "${name_send}为${name_rev}开启了尊享模式,尊享模式期间麦序优先,礼物积分翻倍。");
        desc = desc.replace("${name_send}", name_send);
        desc = desc.replace("${name_rev}", name_rev);

        return desc;
    }


    /**
     * Option 1 defaults to 0 (off) and every other option defaults to 1 when no value is stored.
     */
    public static int readOption(int option) {
        if (option == 1) {
            return PrefsHelper.getIntPref(prefKey + option, 0);
        } else {
            return PrefsHelper.getIntPref(prefKey + option, 1);
        }
    }


    public ArrayList<OptionItem> loadOptions() throws Exception {

        // Offline calls fail fast with NetworkException before any request is built.
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (requester == null) {
            requester = new NetworkClient();
        }

        String url = UrlConfig.resolveApiUrl(ApiEndpoint.PUBLIC_MSG_SHOW_OPTION);
        String result = requester.sendGet2(url);

        String errText = "获取信息失败";

        if (result == null) {
            throw new Exception(errText);
        }

        JSONObject jobj = new JSONObject(result);

        // Stays -1 when the response has no o field, which is then handled as an error below.
        int o = -1;
		
		/*
		 * o:错误编号,0无错误
		 * m:描述
		 * a:开关设置状态
		 */

        if (!jobj.isNull("o")) {
            o = JsonUtil.getJsonInt(jobj, "o");
        }

        if (o == 0) {
            ArrayList<OptionItem> options = new ArrayList<OptionItem>();

            String temp = JsonUtil.getJsonString(jobj, "a");

            if (temp != null) {
                // a is a pipe-separated list of flags by position: position k set to 1 adds the
                // option of type k. Example: 1|0|1 adds types 0 and 2, and positions past the end
                // are skipped by the length checks.
                String[] tokens = temp.split("\\|");
                if (tokens != null) {
                    if (tokens.length > 0 && tokens[0].equals("1")) {
                        OptionItem item = new OptionItem();
                        item.title = "欢迎用户进入K歌房系统消息";
                        item.description = "关闭后,将不再公聊中显示(系统消息:欢迎xxx进入房间。)";
                        item.type = 0;
                        item.value = "" + isOptionEnabled(item.type);
                        options.add(item);
                    }
                    if (tokens.length > 1 && tokens[1].equals("1")) {
                        OptionItem item = new OptionItem();
                        item.title = "开启尊享模式系统消息";
                        item.description = "关闭后,将不再公聊中显示与自己无关的(" + buildHonorDesc("xxx", "xxx") + ")";
                        item.type = 1;
                        item.value = "" + isOptionEnabled(item.type);
                        options.add(item);
                    }
                    if (tokens.length > 2 && tokens[2].equals("1")) {
                        OptionItem item = new OptionItem();
                        item.title = "获得幸运星系统消息";
                        item.description = "关闭后,将不再公聊中显示与自己无关的(系统消息:xxx获得x个幸运星。)";
                        item.type = 2;
                        item.value = "" + isOptionEnabled(item.type);
                        options.add(item);
                    }
                    if (tokens.length > 3 && tokens[3].equals("1")) {
                        OptionItem item = new OptionItem();
                        item.title = "收到红包奖励系统消息";
                        item.description = "关闭后,将不再公聊中显示与自己无关的(系统消息:xxx收到xxx送的红包,内含x个金币/钻石。)";
                        item.type = 3;
                        item.value = "" + isOptionEnabled(item.type);
                        options.add(item);
                    }
                }
            }

            return options;
        } else {
            // A non-empty server message replaces the default error text.
            String m = JsonUtil.getJsonString(jobj, "m");
            if (m != null && m.length() != 0) {
                errText = m;
            }
            throw new Exception(errText);
        }

    }

}
