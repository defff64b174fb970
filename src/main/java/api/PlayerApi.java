/*
 * Client calls for an online song player: each request method checks
 * NetworkClient.isNetworkAvailable, creates the shared NetworkClient on first use, sends one
 * request and turns the reply into app objects. Requests go out in three forms: GET query strings,
 * form text encrypted with KCryptor, and hand-built binary payloads. Replies are JSON with short
 * keys, and private parsers map them onto ShareDetail, SongDetail, RankedItem, ExportSongInfo and
 * mixed lists. Most failures are caught and logged, so callers usually get null or a default code.
 * A request method called offline throws NetworkException, and the chorus and comment getters turn
 * other failures into DataFetchException.
 */
package api;

import com.app.hero.ui.context.ScreenAdapter;
import com.welrafen.kcrypt.KCryptor;

import app.download2.AccountDbManager;
import app.emoji.bean.RawResponse;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.export.model.ExportSongInfo;
import app.model.RankedItem;
import app.model5.GridPosition;
import app.model5.PageSlice;
import app.model5.ShareDetail;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.order.SongDetail;
import app.overlay.PlayerManager;
import app.report.PlayProgressReport;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;
import model.Item;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerApi {
    /**
     * Created by whichever request method runs first on this instance, then reused by every later
     * request on it.
     */
    private NetworkClient httpClient = null;

    /**
     * Builds the form text userId=...&recordId=... and returns it as UTF-8 bytes, with both values
     * appended as given; it returns null when either id is null or only whitespace, so recordId "
     * " gives null.
     */
    private byte[] buildRecordQuery(String recordId, String userId) throws UnsupportedEncodingException {
        if (recordId == null || recordId.trim().length() <= 0 || userId == null || userId.trim().length() <= 0) {
            return null;
        }
        StringBuilder param = new StringBuilder();
        param.append("userId=").append(userId);
        param.append("&recordId=").append(recordId);
        return param.toString().getBytes("utf-8");
    }

    // Binary layout: length-prefixed record id, length-prefixed device id, user id, score, extra value
    private byte[] buildSupportPayload(String recordId, String deviceId, String userId, int supportScore, String raw) {
        // Only the record id and the user id are checked for blank text before any field is
        // encoded.
        if (recordId == null || recordId.trim().length() <= 0 || userId == null || userId.trim().length() <= 0) {
            return null;
        }
        // Each string field is preceded by its length as an int from ByteUtils.intToBytes, and
        // every int in this payload uses the same false flag, so all of them share one encoding.
        byte[] byteArray1 = ByteUtils.intToBytes(recordId.length(), false);
        byte[] recordData = recordId.getBytes();
        byte[] byteArray2 = ByteUtils.intToBytes(deviceId.length(), false);
        byte[] deviceData = deviceId.getBytes();
        // The user id and the raw value are sent as ints from AppUtils.parseIntSafe rather than as
        // text, so unlike the two ids before them they carry no length prefix.
        byte[] byteArray3 = ByteUtils.intToBytes(AppUtils.parseIntSafe(userId), false);
        // The score is the only field packed with intToOneByte instead of intToBytes.
        byte[] intArray = ByteUtils.intToOneByte(supportScore, false);
        byte[] rawArray = ByteUtils.intToBytes(AppUtils.parseIntSafe(raw), false);
        // The buffer size is the sum of all seven pieces, so a new field must be added to this sum
        // and also copied below at its place in the layout.
        byte[] payload = new byte[byteArray1.length + recordData.length + byteArray2.length + deviceData.length
                + byteArray3.length + intArray.length + rawArray.length];
        // Copies follow the fixed layout order; offset always points at the next free byte, and
        // the last copy needs no update after it.
        System.arraycopy(byteArray1, 0, payload, 0, byteArray1.length);
        int offset = byteArray1.length + 0;
        System.arraycopy(recordData, 0, payload, offset, recordData.length);
        offset += recordData.length;
        System.arraycopy(byteArray2, 0, payload, offset, byteArray2.length);
        offset += byteArray2.length;
        System.arraycopy(deviceData, 0, payload, offset, deviceData.length);
        offset += deviceData.length;
        System.arraycopy(byteArray3, 0, payload, offset, byteArray3.length);
        offset += byteArray3.length;
        System.arraycopy(intArray, 0, payload, offset, intArray.length);
        offset += intArray.length;
        System.arraycopy(rawArray, 0, payload, offset, rawArray.length);
        return payload;
    }


    // Binary layout of the play report followed by the device description
    private byte[] buildPlayerLogPayload(PlayProgressReport report, String recordId) {
        // The report, its id and the record id must all be non-blank. The record id is later read
        // with Integer.parseInt, so a non-numeric id throws NumberFormatException out of this
        // method.
        if (report == null || report.getId() == null || report.getId().trim().length() <= 0 || recordId == null || recordId.trim().length() <= 0) {
            return null;
        }
        // A constant int 1 opens the payload, ahead of every other field.
        byte[] byteArray1 = ByteUtils.intToBytes(1, false);
        // The report id goes out as a length prefix followed by its bytes, while the sub id right
        // after it is a bare int with no prefix.
        byte[] id1 = ByteUtils.intToBytes(report.getId().length(), false);
        byte[] idData1 = report.getId().getBytes();
        byte[] id2 = ByteUtils.intToBytes(report.getSubId(), false);
        byte[] recordArray = ByteUtils.intToBytes(Integer.parseInt(recordId), false);
        // DeviceInfo.getDeviceId() is called once for the prefix and once for the bytes, so both
        // calls must return the same value for the prefix to describe the data that follows.
        byte[] deviceLength = ByteUtils.intToBytes(DeviceInfo.getDeviceId().length(), false);
        byte[] deviceId = DeviceInfo.getDeviceId().getBytes();
        String playTimeStr = report.getPlayTime();
        byte[] playTime;
        // A blank or null play time is sent as 0 instead of failing, while a value such as "125"
        // becomes the int 125; non-numeric text still throws from parseInt.
        if (playTimeStr != null && playTimeStr.trim().length() > 0) {
            playTime = ByteUtils.intToBytes(Integer.parseInt(playTimeStr), false);
        } else {
            playTime = ByteUtils.intToBytes(0, false);
        }
        byte[] afterSalesId = ByteUtils.intToBytes(DeviceInfo.getChannelId(), false);
        // The model's length prefix is taken from its byte array after getBytes, not from the
        // string.
        byte[] phoneId = DeviceInfo.getHandsetModel().getBytes();
        byte[] phoneModeLength = ByteUtils.intToBytes(phoneId.length, false);
        byte[] systemPlatformId = ByteUtils.intToBytes(DeviceInfo.getPlatformType(), false);
        // The SDK version is sent as decimal text with a length prefix; a version of 28 would
        // become "28", so the prefix is 2 and two bytes follow.
        byte[] systemSDKIdLength = ByteUtils.intToBytes(("" + DeviceInfo.getSdkVersion()).length(), false);
        byte[] systemSDKId = ("" + DeviceInfo.getSdkVersion()).getBytes();
        byte[] versionIdLen = ByteUtils.intToBytes(DeviceInfo.getAppVersionName().length(), false);
        byte[] versionId = DeviceInfo.getAppVersionName().getBytes();
        byte[] isRingTone = ByteUtils.intToBytes(report.getRingTone(), false);
        // The size is the sum of all seventeen pieces. The terms here are listed in a different
        // order from the copies below, which does not matter for a sum, but any new field must
        // appear in both places.
        byte[] payload = new byte[byteArray1.length + id1.length + idData1.length + id2.length + recordArray.length
                + deviceLength.length + deviceId.length + playTime.length + afterSalesId.length + phoneModeLength.length
                + phoneId.length + systemPlatformId.length + systemSDKId.length + systemSDKIdLength.length
                + versionId.length + versionIdLen.length + isRingTone.length + 0];
        // The copy order defines the layout: constant 1, id length, id, sub id, record id, device
        // id length, device id, play time, channel id, model length, model, platform, SDK length,
        // SDK text, version length, version text, ring tone value.
        System.arraycopy(byteArray1, 0, payload, 0, byteArray1.length);
        int offset = byteArray1.length + 0;
        System.arraycopy(id1, 0, payload, offset, id1.length);
        offset += id1.length;
        System.arraycopy(idData1, 0, payload, offset, idData1.length);
        offset += idData1.length;
        System.arraycopy(id2, 0, payload, offset, id2.length);
        offset += id2.length;
        System.arraycopy(recordArray, 0, payload, offset, recordArray.length);
        offset += recordArray.length;
        System.arraycopy(deviceLength, 0, payload, offset, deviceLength.length);
        offset += deviceLength.length;
        System.arraycopy(deviceId, 0, payload, offset, deviceId.length);
        offset += deviceId.length;
        System.arraycopy(playTime, 0, payload, offset, playTime.length);
        offset += playTime.length;
        System.arraycopy(afterSalesId, 0, payload, offset, afterSalesId.length);
        offset += afterSalesId.length;
        System.arraycopy(phoneModeLength, 0, payload, offset, phoneModeLength.length);
        offset += phoneModeLength.length;
        System.arraycopy(phoneId, 0, payload, offset, phoneId.length);
        offset += phoneId.length;
        System.arraycopy(systemPlatformId, 0, payload, offset, systemPlatformId.length);
        offset += systemPlatformId.length;
        System.arraycopy(systemSDKIdLength, 0, payload, offset, systemSDKIdLength.length);
        offset += systemSDKIdLength.length;
        System.arraycopy(systemSDKId, 0, payload, offset, systemSDKId.length);
        offset += systemSDKId.length;
        System.arraycopy(versionIdLen, 0, payload, offset, versionIdLen.length);
        offset += versionIdLen.length;
        System.arraycopy(versionId, 0, payload, offset, versionId.length);
        offset += versionId.length;
        System.arraycopy(isRingTone, 0, payload, offset, isRingTone.length);
        return payload;
    }

    /**
     * Maps a status reply onto a RawResponse, with "o" read through optInt as the code and "m" as
     * the message. Only null or blank input gives null; a JSON error is swallowed, so malformed
     * text still returns a RawResponse whose fields were never set.
     */
    private RawResponse parseResult(String resultInfo) {
        if (resultInfo == null || resultInfo.trim().length() == 0) {
            return null;
        }
        RawResponse baseResultInfo = new RawResponse();
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            // Each key is applied only when it is present and non-null; otherwise code and message
            // keep RawResponse's defaults.
            if (!jsonObject.isNull("o")) {
                baseResultInfo.code = (jsonObject.optInt("o"));
            }
            if (!jsonObject.isNull("m")) {
                baseResultInfo.message = (jsonObject.optString("m"));
            }
        } catch (JSONException e) {
        }
        return baseResultInfo;
    }


    /**
     * Returns null for blank input, for a JSON error, or when the status "o" holds "1". A reply
     * without "d" gives an empty list rather than null.
     */
    private ArrayList<SongDetail> parseComments(String resultInfo) {
        if (resultInfo == null || resultInfo.trim().length() <= 0) {
            return null;
        }
        ArrayList<SongDetail> commentList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            // A status of "1" marks a failed reply; any other status, or none at all, goes on to
            // parse the list.
            if (!jsonObject.isNull("o") && String.valueOf(1).equals(jsonObject.getString("o"))) {
                return null;
            }
            // "a" is the prefix for each comment image and "b" the prefix for avatars; each is
            // joined to a per-item value below and stays null when the key is absent.
            String imgUrl = null;
            if (!jsonObject.isNull("a")) {
                imgUrl = jsonObject.getString("a");
            }
            String userImgUrl = null;
            if (!jsonObject.isNull("b")) {
                userImgUrl = jsonObject.getString("b");
            }
            if (!jsonObject.isNull("d")) {
                JSONArray commentArray = jsonObject.getJSONArray("d");
                for (int i = 0; i < commentArray.length(); i++) {
                    JSONObject item = commentArray.getJSONObject(i);
                    SongDetail comment = new SongDetail();
                    if (!item.isNull("d1")) {
                        comment.setCommentId(item.getString("d1"));
                    }
                    if (!item.isNull("d2")) {
                        comment.setUserId(item.getString("d2"));
                    }
                    if (!item.isNull("d3")) {
                        // The image is the shared prefix plus the item's "d3", so a prefix "p/"
                        // with "x.jpg" gives "p/x.jpg".
                        comment.setImageUrl((imgUrl + item.getString("d3")));
                    }
                    if (!item.isNull("d4")) {
                        comment.setUserName(item.getString("d4"));
                    }
                    if (!item.isNull("d5")) {
                        comment.setContent(item.getString("d5"));
                    }
                    if (!item.isNull("d6")) {
                        comment.setCreateTime(item.getString("d6"));
                    }
                    // The avatar is set for every comment, whether or not "d2" was present: a
                    // prefix "u/" with user id "42" gives "u/42".
                    comment.setAvatarUrl(userImgUrl + comment.getUserId());
                    commentList.add(comment);
                }
            }
        } catch (JSONException e) {
            // One bad item aborts the whole list, so the items already parsed are dropped and null
            // is returned.
            e.printStackTrace();
            return null;
        }
        return commentList;
    }

    /**
     * Builds the export image list from "a", with each item taking either the normal prefix "b" or
     * the VIP prefix "c". Unlike the comment parsers it returns null rather than an empty list
     * when "a" is absent, and on a JSON error it returns the items added so far.
     */
    private ArrayList<ExportSongInfo> parseRecordImages(String resultInfo) {
        if (resultInfo == null || resultInfo.trim().length() <= 0) {
            return null;
        }
        ArrayList<ExportSongInfo> exportList = null;
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            if (!jsonObject.isNull("o") && "1".equals(jsonObject.getString("o"))) {
                return null;
            }
            String normalPath = null;
            if (!jsonObject.isNull("b")) {
                normalPath = jsonObject.getString("b");
            }
            String vipPath = null;
            if (!jsonObject.isNull("c")) {
                vipPath = jsonObject.getString("c");
            }
            if (!jsonObject.isNull("a")) {
                JSONArray imgArray = jsonObject.getJSONArray("a");
                exportList = new ArrayList<>();
                for (int i = 0; i < imgArray.length(); i++) {
                    JSONObject item = imgArray.getJSONObject(i);
                    ExportSongInfo info = new ExportSongInfo();
                    if (!item.isNull("a3")) {
                        // "a3" must be read before "a1" and "a4", because the isNormal flag it
                        // sets decides which prefix and which info field they use. "1" means
                        // normal and any other number means VIP, while non-numeric text throws
                        // NumberFormatException, which the JSONException handler below does not
                        // catch.
                        info.setNormal(Integer.parseInt(item.getString("a3")) == 1);
                    }
                    // the image's address, which the player downloads and caches as the artist name
                    if (!item.isNull("a1")) {
                        if (info.isNormal()) {
                            info.setArtistName(normalPath + item.getString("a1"));
                        } else {
                            info.setArtistName(vipPath + item.getString("a1"));
                        }
                    }
                    if (!item.isNull("a2")) {
                        info.setName(item.getString("a2"));
                    }
                    if (!item.isNull("a4")) {
                        if (info.isNormal()) {
                            info.setNormalInfo(item.getString("a4"));
                        } else {
                            info.setVipInfo(item.getString("a4"));
                        }
                    }
                    exportList.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exportList;
    }

    /**
     * Maps the play info reply onto one ShareDetail that already holds the given record id. "o" is
     * read twice, first as the result code and then as an image prefix for the title and the
     * comment avatars. Numeric fields mostly arrive as strings and go through Integer.parseInt. A
     * JSONException anywhere discards the object and returns null, while a NumberFormatException
     * propagates to the caller.
     */
    private ShareDetail parseSongInfo(String resultInfo, String recordId) {
        if (resultInfo == null || resultInfo.trim().length() <= 0) {
            return null;
        }
        ShareDetail playInfo = new ShareDetail();
        playInfo.setRecordId(recordId);
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            if (!jsonObject.isNull("o")) {
                String value = jsonObject.getString("o");
                // A blank code is skipped, so the result code keeps its default; "0" gives result
                // code 0.
                if (value != null && value.trim().length() > 0) {
                    playInfo.setResultCode(Integer.parseInt(value));
                }
            }
            if (!jsonObject.isNull("a")) {
                playInfo.setSongId(jsonObject.getString("a"));
            }
            if (!jsonObject.isNull("b")) {
                playInfo.setSongName(jsonObject.getString("b"));
                // the song's name, which the player, its playing list and its history read as the content
                playInfo.setContent(jsonObject.getString("b"));
            }
            // "c" is the prefix shared by the user image, the comment images and the chorus user
            // image, so it must be read before "h", "p" and "u".
            String recImgTiny = null;
            if (!jsonObject.isNull("c")) {
                recImgTiny = jsonObject.getString("c");
            }
            if (!jsonObject.isNull("d")) {
                // the player reads the singer's id as the avatar id (its space, its owner check)
                playInfo.setAvatarUrl(jsonObject.getString("d"));
            }
            if (!jsonObject.isNull("e")) {
                playInfo.setUserName(jsonObject.getString("e"));
                // the singer's name, which the player's singer line and the playing list read as the cover
                playInfo.setCover(jsonObject.getString("e"));
            }
            if (!jsonObject.isNull("f")) {
                playInfo.setRecordTime(jsonObject.getString("f"));
            }
            if (!jsonObject.isNull("g")) {
                playInfo.setRecordDesc(jsonObject.getString("g"));
            }
            if (!jsonObject.isNull("h")) {
                // A prefix "c" of "p/" with "h" of "a.jpg" gives "p/a.jpg".
                playInfo.setUserImageUrl((recImgTiny + jsonObject.getString("h")));
            }
            if (!jsonObject.isNull("i")) {
                playInfo.setRecordName(jsonObject.getString("i"));
            }
            if (!jsonObject.isNull("j")) {
                String value = jsonObject.getString("j");
                if (value != null && value.trim().length() > 0) {
                    playInfo.setListenCount(Integer.parseInt(value));
                }
            }
            if (!jsonObject.isNull("k")) {
                String value = jsonObject.getString("k");
                if (value != null && value.trim().length() > 0) {
                    playInfo.setFlowerCount(Integer.parseInt(value));
                }
            }
            if (!jsonObject.isNull("l")) {
                String value = jsonObject.getString("l");
                if (value != null && value.trim().length() > 0) {
                    playInfo.setPraiseCount(Integer.parseInt(value));
                }
            }
            if (!jsonObject.isNull("m")) {
                playInfo.setRecordUrl(jsonObject.getString("m"));
            }
            if (!jsonObject.isNull("n")) {
                String value = jsonObject.getString("n");
                if (value != null && value.trim().length() > 0) {
                    playInfo.setOrderNum(Integer.parseInt(value));
                }
            }
            String recommendedImgTiny = null;
            // This second read of "o" treats it as an image prefix. The title joins it to the
            // avatar id set from "d" earlier, so "d" has to be parsed before this block.
            if (!jsonObject.isNull("o")) {
                recommendedImgTiny = jsonObject.getString("o");
                // the singer's image, which the player's cover view loads as the title
                playInfo.setTitle((recommendedImgTiny + playInfo.getAvatarUrl()));
            }
            // Embedded comments use keys p1 to p6, mapped the same way as in parseComments. Images
            // take the "c" prefix and avatars the "o" value read just above, and setComments is
            // called only when "p" is present.
            if (!jsonObject.isNull("p")) {
                JSONArray commentArray = jsonObject.getJSONArray("p");
                ArrayList<SongDetail> commentList = new ArrayList<SongDetail>();
                for (int i = 0; i < commentArray.length(); i++) {
                    JSONObject item = commentArray.getJSONObject(i);
                    SongDetail comment = new SongDetail();
                    if (!item.isNull("p1")) {
                        comment.setCommentId(item.getString("p1"));
                    }
                    if (!item.isNull("p2")) {
                        comment.setUserId(item.getString("p2"));
                    }
                    if (!item.isNull("p3")) {
                        comment.setImageUrl((recImgTiny + item.getString("p3")));
                    }
                    if (!item.isNull("p4")) {
                        comment.setUserName(item.getString("p4"));
                    }
                    if (!item.isNull("p5")) {
                        comment.setContent(item.getString("p5"));
                    }
                    if (!item.isNull("p6")) {
                        comment.setCreateTime(item.getString("p6"));
                    }
                    comment.setAvatarUrl((recommendedImgTiny + comment.getUserId()));
                    commentList.add(comment);
                }
                playInfo.setComments(commentList);
            }
            if (!jsonObject.isNull("q")) {
                playInfo.setLyricPath(jsonObject.getString("q"));
            }
            if (!jsonObject.isNull("r")) {
            }
            if (!jsonObject.isNull("s")) {
                String value = jsonObject.getString("s");
                if (value != null && value.trim().length() > 0) {
                    playInfo.setSongLength(Integer.parseInt(value));
                }
            }
            if (!jsonObject.isNull("t")) {
                playInfo.setChorusUserId(jsonObject.getString("t"));
            }
            if (!jsonObject.isNull("u")) {
                playInfo.setChorusUserImageUrl((recImgTiny + jsonObject.getString("u")));
            }
            if (!jsonObject.isNull("v")) {
                playInfo.setChorusUserName(jsonObject.getString("v"));
            }
            if (!jsonObject.isNull("x")) {
                playInfo.setChorusRecordId(jsonObject.getString("x"));
            }
            if (!jsonObject.isNull("y")) {
                playInfo.setChorusTime(jsonObject.getString("y"));
            }
            if (!jsonObject.isNull("w")) {
                playInfo.setChorusDesc(jsonObject.getString("w"));
            }
            if (!jsonObject.isNull("z")) {
                playInfo.setChorusSongName(jsonObject.getString("z"));
            }
            if (!jsonObject.isNull("aa")) {
                String value = jsonObject.getString("aa");
                if (value != null && value.trim().length() > 0) {
                    playInfo.setChorusCount(Integer.parseInt(value));
                }
            }
            if (!jsonObject.isNull("ab")) {
                playInfo.setChorusPath(jsonObject.getString("ab"));
            }
            if (!jsonObject.isNull("ac")) {
                playInfo.setChorusSinger(jsonObject.getString("ac"));
            }
            if (!jsonObject.isNull("ad")) {
                playInfo.setUserLevel(Integer.parseInt(jsonObject.getString("ad")));
            }
            if (!jsonObject.isNull("ae")) {
                int value = jsonObject.getInt("ae");
                // Record type 5 is stored as 2, and every other value is kept as sent, so 3 stays
                // 3.
                if (value == 5) {
                    playInfo.setRecordType(2);
                } else {
                    playInfo.setRecordType(value);
                }
            }
            if (!jsonObject.isNull("af")) {
                playInfo.setAlbumId(jsonObject.getString("af"));
            }
            if (!jsonObject.isNull("ag")) {
                playInfo.setAccompanyType(jsonObject.getInt("ag"));
            }
            if (!jsonObject.isNull("song_source")) {
                playInfo.setSongSource(jsonObject.getString("song_source"));
            }
            if (!jsonObject.isNull("singer")) {
                playInfo.setSinger(jsonObject.getString("singer"));
            }
            if (!jsonObject.isNull("accompany_path")) {
                playInfo.setAccompanyPath(jsonObject.getString("accompany_path"));
            }
            if (!jsonObject.isNull("accompany_size")) {
                playInfo.setAccompanySize(Integer.parseInt(jsonObject.getString("accompany_size")));
            }
            if (!jsonObject.isNull("lrc_size")) {
                playInfo.setLrcSize(Integer.parseInt(jsonObject.getString("lrc_size")));
            }
            if (!jsonObject.isNull("top")) {
                playInfo.setTop(jsonObject.getString("top"));
            }
            if (!jsonObject.isNull("sing")) {
                String value = jsonObject.getString("sing");
                // The two flags are read in opposite ways: "sing" is singable only for "0",
                // whereas "is" enables only for "1"; any other text gives false for both.
                if (value != null && "0".equals(value)) {
                    playInfo.setSingable(true);
                } else {
                    playInfo.setSingable(false);
                }
            }
            if (!jsonObject.isNull("is")) {
                String flag = jsonObject.getString("is");
                if (flag != null && "1".equals(flag)) {
                    playInfo.setEnabled(true);
                } else {
                    playInfo.setEnabled(false);
                }
            }
            if (!jsonObject.isNull("url")) {
                playInfo.setUrl(jsonObject.getString("url"));
            }
            if (!jsonObject.isNull("share_content")) {
                playInfo.setShareContent(jsonObject.getString("share_content"));
            }
            if (!jsonObject.isNull("share_time")) {
                playInfo.setShareTime(jsonObject.getString("share_time"));
            }
            if (!jsonObject.isNull("gender")) {
                playInfo.setGender(jsonObject.getString("gender"));
            }
            if (!jsonObject.isNull("chorus_gender")) {
                playInfo.setChorusGender(jsonObject.getString("chorus_gender"));
            }
            if (!jsonObject.isNull("msg")) {
                playInfo.setMessage(jsonObject.optString("msg"));
            }
            if (!jsonObject.isNull("favorite")) {
                // favorite is true only for 1, and optInt turns non-numeric text into 0, which
                // gives false.
                playInfo.favorite = jsonObject.optInt("favorite") == 1;
            }
            if (!jsonObject.isNull("ak")) {
                playInfo.shareKey = jsonObject.optString("ak");
            }
            // the viewer's follow state of the singer, which the player reads as the public rank
            if (!jsonObject.isNull("aj")) {
                playInfo.publicRank = jsonObject.optInt("aj");
            }
            // These pet fields and songHeadUrl are read through JsonUtil helpers without a
            // presence check, so they are set on every parse that gets this far.
            playInfo.setPetCount(JsonUtil.getJsonInt(jsonObject, "petc"));
            playInfo.setPetLevel(JsonUtil.getJsonInt(jsonObject, "petl"));
            playInfo.setPetImageUrl(JsonUtil.getJsonString(jsonObject, "peti"));
            playInfo.songHeadUrl = JsonUtil.getJsonString(jsonObject, "songHeadUrl");
            if (!jsonObject.isNull("songType")) {
                playInfo.setSongType(jsonObject.getInt("songType"));
            }
            if (!jsonObject.isNull("offset")) {
                // seconds to milliseconds
                playInfo.setOffset((int) (Double.parseDouble(jsonObject.getString("offset")) * 1000));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return playInfo;
    }

    /**
     * Returns null for blank input, when the status "o" holds "1", or on any JSON error, including a
     * non-numeric "d9" through "dc". A reply without "d" gives an empty list.
     */
    private ArrayList<RankedItem> parseChorusList(String resultInfo) {
        if (resultInfo == null || resultInfo.trim().length() <= 0) {
            return null;
        }
        ArrayList<RankedItem> chorusList = new ArrayList<RankedItem>();
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            // The same status rule as in parseComments applies: a "1" in "o" aborts with null.
            if (!jsonObject.isNull("o") && String.valueOf(1).equals(jsonObject.getString("o"))) {
                return null;
            }
            // "a" prefixes item images, "b" prefixes avatars, and "e" prefixes both the
            // accompaniment and the recording URLs.
            String imgUrl = null;
            if (!jsonObject.isNull("a")) {
                imgUrl = jsonObject.getString("a");
            }
            String userImgUrl = null;
            if (!jsonObject.isNull("b")) {
                userImgUrl = jsonObject.getString("b");
            }
            String songUrl = null;
            if (!jsonObject.isNull("e")) {
                songUrl = jsonObject.getString("e");
            }
            if (!jsonObject.isNull("c")) {
            }
            if (!jsonObject.isNull("d")) {
                JSONArray commentArray = jsonObject.getJSONArray("d");
                for (int i = 0; i < commentArray.length(); i++) {
                    JSONObject item = commentArray.getJSONObject(i);
                    RankedItem comment = new RankedItem();
                    if (!item.isNull("d1")) {
                        comment.setChorusId(item.getString("d1"));
                    }
                    if (!item.isNull("d2")) {
                        comment.setUserId(item.getString("d2"));
                    }
                    if (!item.isNull("d3")) {
                        comment.setImageUrl((imgUrl + item.getString("d3")));
                    }
                    if (!item.isNull("d4")) {
                        comment.setUserName(item.getString("d4"));
                    }
                    if (!item.isNull("d5")) {
                        comment.setContent(item.getString("d5"));
                    }
                    if (!item.isNull("d6")) {
                        comment.setCreateTime(item.getString("d6"));
                    }
                    if (!item.isNull("d7")) {
                        // A prefix "e" of "s/" with "d7" of "acc.mp3" gives "s/acc.mp3", and "d8"
                        // takes the same prefix.
                        comment.setAccompanyUrl((songUrl + item.getString("d7")));
                    }
                    if (!item.isNull("d8")) {
                        comment.setRecordUrl((songUrl + item.getString("d8")));
                    }
                    if (!item.isNull("d9")) {
                        comment.setListenCount(item.getInt("d9"));
                    }
                    if (!item.isNull("da")) {
                        comment.setPraiseCount(item.getInt("da"));
                    }
                    if (!item.isNull("db")) {
                        comment.setCommentCount(item.getInt("db"));
                    }
                    if (!item.isNull("dc")) {
                        comment.setGender(item.getInt("dc"));
                    }
                    // As with comments, the avatar is the "b" prefix plus the user id and is set
                    // on every item.
                    comment.setAvatarUrl((userImgUrl + comment.getUserId()));
                    chorusList.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return chorusList;
    }

    /**
     * Sends a support score for a record. The binary payload from buildSupportPayload, built with
     * this device's id, is encrypted with KCryptor and posted, and the text reply goes to
     * parseResult. A failed send is logged and leaves the response null, so the method returns
     * null instead of throwing.
     */
    public RawResponse addSupport(String recordId, String userId, int supportScore, String raw) throws NetworkException {
        if (NetworkClient.isNetworkAvailable()) {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            String response = null;
            try {
                response = this.httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.ADD_SUPPORT), KCryptor.encrypt(buildSupportPayload(recordId, DeviceInfo.getDeviceId(), userId, supportScore, raw)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parseResult(response);
        }
        throw new NetworkException();
    }

    /**
     * Fetches the export image list with a GET whose ids are appended to the query string as
     * given. It returns null on any failure, including a NumberFormatException raised inside the
     * parser.
     */
    public ArrayList<ExportSongInfo> getRecordImages(String userId, String recordId) throws NetworkException {
        if (NetworkClient.isNetworkAvailable()) {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            ArrayList<ExportSongInfo> recordImageList = null;
            String resultInfo;
            StringBuilder builder = new StringBuilder();
            builder.append(UrlConfig.resolveUrl(ApiEndpoint.GET_RECORD_IMG_LIST));
            builder.append("?user_id=").append(userId);
            builder.append("&record_id=").append(recordId);
            try {
                resultInfo = this.httpClient.sendGet2(builder.toString());
                recordImageList = parseRecordImages(resultInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return recordImageList;
        }
        throw new NetworkException();
    }

    /**
     * Posts the encrypted record query and reads the reply as the user's VIP state. Status 0 means
     * VIP, with level "a", remaining count "b", total "c" and expiry "d"; status 1 means not VIP
     * and sets a fixed prompt; any other status carries "m" as the error message. A missing
     * status, an empty reply or any exception gives null.
     */
    public Item getVipInfo(String recordId, String userId) throws NetworkException {
        if (NetworkClient.isNetworkAvailable()) {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }

            try {
                byte[] resultData = this.httpClient.sendPostForBytes(UrlConfig.resolveUrl(ApiEndpoint.EXPORT_RECORD_INFO), KCryptor.encrypt(buildRecordQuery(recordId, userId)));
                // A null or empty body returns null before any decoding is tried.
                if (resultData == null || resultData.length < 1) {
                    return null;
                }

                String resultStr;
                // The body may arrive encrypted or plain, so KCryptor.isEncrypted decides whether
                // to decrypt it through AppUtils or read it as UTF-8.
                if (KCryptor.isEncrypted(resultData)) {
                    resultStr = AppUtils.decryptToString(resultData);
                } else {
                    resultStr = new String(resultData, "UTF-8");
                }
                if (resultStr == null || resultStr.trim().length() == 0) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(resultStr);
                // A reply without the status "o" is treated as unusable and gives null, even when
                // other keys are present.
                if (jsonObject.isNull("o")) {
                    return null;
                }
                Item vipInfo = new Item();
                int value = jsonObject.optInt("o");
                if (value != 0) {
                    vipInfo.isVip = false;
                    if (value == 1) {
                        vipInfo.vipText = ("您当前非VIP，开通VIP享受特权\n本月无导出歌曲次数");
                    } else if (!jsonObject.isNull("m")) {
                        vipInfo.errorMessage = (jsonObject.optString("m"));
                    }
                } else {
                    vipInfo.isVip = true;
                    // A level "a" of 3 gives vipText "VIP3".
                    vipInfo.vipText = ("VIP" + jsonObject.optInt("a"));
                    vipInfo.remainCount = (jsonObject.optInt("b"));
                    vipInfo.totalCount = (jsonObject.optInt("c"));
                    vipInfo.expireDate = (jsonObject.optString("d"));
                }
                // Every non-null result carries the current account's stored user info, looked up
                // through AccountDbManager.
                vipInfo.userInfo = (AccountDbManager.getInstance().findUserInfo(AccountDbManager.getInstance().getCurrentUserId()));
                return vipInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        throw new NetworkException();
    }

    /**
     * Asks the server to export a record, sending and decoding the same way as getVipInfo. Status
     * 0 returns the value of "a". A non-zero status with "m" returns that message text, a non-zero
     * status without "m" returns null, and so does any other failure.
     */
    public String exportRecord(String recordId, String userId) throws NetworkException {
        if (NetworkClient.isNetworkAvailable()) {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            String message = null;

            try {
                byte[] resultData = this.httpClient.sendPostForBytes(UrlConfig.resolveUrl(ApiEndpoint.EXPORT_RECORD), KCryptor.encrypt(buildRecordQuery(recordId, userId)));
                if (resultData == null || resultData.length < 1) {
                    return null;
                }
                String resultStr;
                if (KCryptor.isEncrypted(resultData)) {
                    resultStr = AppUtils.decryptToString(resultData);
                } else {
                    resultStr = new String(resultData, "UTF-8");
                }
                if (resultStr == null || resultStr.trim().length() == 0) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(resultStr);
                if (jsonObject.isNull("o")) {
                    return null;
                } else if (jsonObject.optInt("o") == 0) {
                    return jsonObject.optString("a");
                } else if (!jsonObject.isNull("m")) {
                    message = jsonObject.optString("m");
                    // Throwing here jumps to the catch below, which only logs it; control then
                    // reaches the final return with message still set.
                    throw new Exception(message);
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // on a server error the message itself is returned
            return message;
        }
        throw new NetworkException();
    }

    /**
     * GETs the full play info for a record, sending the platform, the channel, the screen width as
     * size and the app version. The raw reply is logged and then parsed by parseSongInfo, and any
     * exception, including a NumberFormatException from parsing, is logged and gives null.
     */
    public ShareDetail getPlayInfo(String recordId, String userId) throws NetworkException {
        if (NetworkClient.isNetworkAvailable()) {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            ShareDetail playInfo = null;
            String resultInfo;
            StringBuilder builder = new StringBuilder();
            builder.append(UrlConfig.resolveUrl(ApiEndpoint.GET_PLAER_INFO));
            builder.append("?rec_id=").append(recordId);
            builder.append("&cur_user_id=").append(userId);
            builder.append("&platform=").append(DeviceInfo.getPlatformType());
            builder.append("&channel_id=").append(DeviceInfo.getChannelId());
            // The size parameter is read from ScreenAdapter's static screenWidth field at the time
            // of the call.
            builder.append("&size=").append(ScreenAdapter.screenWidth);
            builder.append("&version=").append(DeviceInfo.getAppVersionName());
            try {
                resultInfo = this.httpClient.sendGet2(builder.toString());
                AppLog.logKlog("online player--->>> GetPlayInfo5: " + resultInfo);
                playInfo = parseSongInfo(resultInfo, recordId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return playInfo;
        }
        throw new NetworkException();
    }

    /**
     * Failures here reach the caller: any exception from the request or the parser becomes
     * DataFetchException. A reply the parser rejects, such as blank text, status "1" or bad JSON,
     * still comes back as null.
     */
    public ArrayList<RankedItem> getChorusList(String recordId, String chorusId, String userId, int page, int size) throws NetworkException, DataFetchException {
        if (NetworkClient.isNetworkAvailable()) {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            String resultInfo;
            StringBuilder builder = new StringBuilder();
            builder.append(UrlConfig.resolveUrl(ApiEndpoint.GET_CHORUS_INFO));
            builder.append("?rec_id=").append(recordId);
            builder.append("&chorus_id=").append(chorusId);
            builder.append("&cur_user_id=").append(userId);
            builder.append("&page=").append(page);
            builder.append("&page_size=").append(size);
            try {
                resultInfo = this.httpClient.sendGet2(builder.toString());
                return parseChorusList(resultInfo);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataFetchException();
            }
        }
        throw new NetworkException();
    }

    /**
     * Fetches the pet info and saves any non-blank reply under cacheKey through DataCacheUtil
     * before parsing it with parseLyricLists. The cache is written even when the text later fails
     * to parse, while a failed fetch returns null and leaves the cache unchanged.
     */
    public ArrayList<Object> getPetInfo(String cacheKey) throws NetworkException {
        if (NetworkClient.isNetworkAvailable()) {
            ArrayList<Object> lyricInfo = null;
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            String resullt ;
            try {
                resullt = this.httpClient.sendGet2(UrlConfig.resolveUrl(ApiEndpoint.GET_PET_INFO));
                if (resullt != null && resullt.trim().length() > 0) {
                    DataCacheUtil.INSTANCE.saveText(cacheKey, resullt);
                }
                lyricInfo = parseLyricLists(resullt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lyricInfo;
        }
        throw new NetworkException();
    }

    /**
     * Pages through the comments of a record: lastId and isUp are passed through unchanged, and
     * the page parameter is filled from itemCount. A failed request becomes DataFetchException.
     */
    public ArrayList<SongDetail> getSongComments(String recordId, String lastId, int isUp, int itemCount, int pageSize) throws NetworkException, DataFetchException {
        if (NetworkClient.isNetworkAvailable()) {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            String resultInfo;

            StringBuilder builder = new StringBuilder();
            builder.append(UrlConfig.resolveUrl(ApiEndpoint.GET_SONG_COMMENTS));
            builder.append("?record_id=").append(recordId);
            builder.append("&last_id=").append(lastId);
            builder.append("&is_up=").append(isUp);
            builder.append("&page=").append(itemCount);
            builder.append("&page_size=").append(pageSize);
            try {
                resultInfo = this.httpClient.sendGet2(builder.toString());
                return parseComments(resultInfo);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataFetchException();
            }
        }
        throw new NetworkException();
    }

    /**
     * Returns a mixed list. When "t" is present, its first element is a list of PageSlice, and
     * when "l" is present the next element is a list of GridPosition. Either may be missing, so
     * callers must check element types: a reply holding only "l" gives a one-element list with the
     * GridPosition list. A JSON error returns whatever was added so far, possibly an empty list.
     */
    public ArrayList<Object> parseLyricLists(String resultInfo) {
        String urlTranslate = null;
        if (resultInfo == null || resultInfo.trim().length() <= 0) {
            return null;
        }

        ArrayList<Object> lyricInfo = new ArrayList<Object>();
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            // "peti" is read once and set as the image base on every PageSlice.
            urlTranslate = JsonUtil.getJsonString(jsonObject, "peti");
            if (!jsonObject.isNull("t")) {
                JSONArray translates = jsonObject.getJSONArray("t");

                ArrayList<PageSlice> translateLyricList = new ArrayList<>();
                for (int i = 0; i < translates.length(); i++) {
                    JSONObject item = translates.getJSONObject(i);
                    PageSlice translateLyric = new PageSlice();
                    // The item's int "t" is stored as text, so 7 becomes "7".
                    translateLyric.setTitle(String.valueOf(JsonUtil.getJsonInt(item, "t")));
                    translateLyric.setEndIndex(JsonUtil.getJsonInt(item, "c"));
                    translateLyric.setTotal(JsonUtil.getJsonInt(item, "p"));
                    translateLyric.setImageBaseUrl(urlTranslate);
                    translateLyricList.add(translateLyric);
                }
                lyricInfo.add(translateLyricList);
            }
            if (!jsonObject.isNull("l")) {
                JSONArray lyrics = jsonObject.getJSONArray("l");
                ArrayList<GridPosition> lyricArticleList = new ArrayList<>();
                for (int i = 0; i < lyrics.length(); i++) {
                    JSONObject lyric = lyrics.getJSONObject(i);
                    GridPosition oldLyricArticle = new GridPosition();
                    oldLyricArticle.setCount(JsonUtil.getJsonInt(lyric, "c"));
                    oldLyricArticle.setLevel(JsonUtil.getJsonInt(lyric, "l"));
                    lyricArticleList.add(oldLyricArticle);
                }
                lyricInfo.add(lyricArticleList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lyricInfo;
    }

    /**
     * Posts the binary play report to a URL stored in preferences, or to the configured endpoint
     * when none is stored or it is blank. It returns the reply read as an int, and 1 stands for a
     * null report, a blank reply or any failure.
     */
    public int uploadPlayerLog(PlayProgressReport report, String recordId) throws NetworkException {
        // The network is checked before the report, so an offline call throws even when the report
        // is null.
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        } else if (report == null) {
            return 1;
        } else {
            if (this.httpClient == null) {
                this.httpClient = new NetworkClient();
            }
            int code = 1;
            try {
                String uploadLogUrl = PrefsHelper.getStringPref(" KURO_OK_ONLINE_PLAER_LOG_URL", null);
                if (uploadLogUrl == null || uploadLogUrl.trim().length() <= 0) {
                    uploadLogUrl = UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_PLAYER_LOG);
                }
                // buildPlayerLogPayload can throw NumberFormatException for a non-numeric record
                // id; the catch below logs it and the code stays 1.
                String upResult = this.httpClient.sendPostForString(uploadLogUrl, buildPlayerLogPayload(report, recordId));
                if (upResult != null && upResult.trim().length() > 0) {
                    // A reply of "0" gives 0, while "ok" throws NumberFormatException, which is
                    // caught below and leaves code at 1.
                    code = Integer.parseInt(upResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return code;
        }
    }

    /**
     * Deletes the comment of that id through the share comment service; its status, 0 when done.
     */
    public int submitEntry(String commentId) throws NetworkException {
        // Hands the call straight to the SocialApi singleton and does no network check of its own.
        return SocialApi.getInstance().delComments(commentId);
    }

    public int getPlayerState(String recordId) throws NetworkException {
        // Reads the state from the PlayerManager singleton without sending any request or checking
        // the network; the meaning of the returned value is set by PlayerManager.
        return PlayerManager.getInstance().getState(recordId);
    }
}
