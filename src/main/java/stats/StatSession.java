package stats;

import org.json.JSONObject;

/**
 * Package-private session record holding a type, JSON payload, id and event count.
 */
class StatSession {
   public StatSession(int sessionType) {this.type = sessionType;}
   JSONObject payload = new JSONObject();
   String sessionId = "";
   int eventCount = 0;
   int type;
}
