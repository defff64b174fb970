/*
 * Fetches one page of a room's reward results and returns a three-element array: the title string,
 * a list of RewardEntry rows and a Boolean saying whether another page exists. The request is a
 * GET carrying the user id, reward id, page and a fixed page size of 25. With no network it throws
 * NetworkException before any request. Transport or parse errors are swallowed and leave whatever
 * was parsed so far.
 */
package app.reward;

import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.error.NetworkException;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import app.util2.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardResultFetcher {

    /**
     * Created on demand and reset to null after every request, so each call starts with a new
     * client.
     */
    private NetworkClient service = null;

    public Object[] fetchPage(String rewardId, int page) throws Exception {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (service == null) {
            service = new NetworkClient();
        }
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        // For example, rewardId "r1" and page 2 append "?userId=<current
        // id>&rewardId=r1&page=2&pageSize=25" to the resolved endpoint.
        String url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_REWARD_RESULT)
                + "?userId=" + userId + "&rewardId=" + rewardId + "&page=" + page + "&pageSize=25";
        String title = null;
        boolean hasMore = false;
        ArrayList<RewardEntry> entries = new ArrayList();
        try {
            try {
                String response = service.sendGet2(url);
                JSONObject json = new JSONObject(response);
                // A nonzero "o" status leaves the title null and the list empty. Only status 0 is
                // parsed.
                if (JsonUtil.getJsonInt(json, "o") != 0) {
                } else {
                    title = JsonUtil.getJsonString(json, "title");
                    // "np" equal to 1 means more pages exist. Any other value gives false.
                    hasMore = JsonUtil.getJsonInt(json, "np") == 1;
                    // A null or absent "a" array yields an empty entry list with the title still
                    // set.
                    if (!json.isNull("a")) {
                        JSONArray arr = json.getJSONArray("a");
                        for (int i = 0; i < arr.length(); ++i) {
                            JSONObject item = arr.getJSONObject(i);
                            RewardEntry entry = new RewardEntry();
                            entry.name = JsonUtil.getJsonString(item, "a1");
                            entry.avatarUrl = JsonUtil.getJsonString(item, "a2");
                            entry.detail = JsonUtil.getJsonString(item, "a3");
                            entry.amount = JsonUtil.getJsonInt(item, "a5");
                            entry.time = JsonUtil.getJsonString(item, "a4");
                            entries.add(entry);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Reached after success or after a swallowed Exception. The outer handler only
            // rethrows Throwables that are not Exceptions, after clearing the client.
            service = null;
        } catch (Throwable throwable) {
            service = null;
            throw throwable;
        }
        // A missing title becomes "", so element 0 is never null.
        if (title == null) {
            title = "";
        }
        return new Object[]{title, entries, hasMore};
    }
}
