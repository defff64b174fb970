/*
 * A single callback that hands over a ChorusInfo result.
 */
package app.room.callback;

import api.ChorusInfo;

public interface FollowListener {
    void onResult(ChorusInfo result);
}
