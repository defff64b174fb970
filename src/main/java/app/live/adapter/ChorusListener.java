/*
 * Callback interface for chorus events on a queued song: a requester asks for a chorus, a
 * respondent accepts it, and the chorus ends.
 */
package app.live.adapter;

import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

public interface ChorusListener {
    public void onReqChorus(final QueueSong qs,final QueueUser requester);
    public void onAcceptChorus(final QueueSong qs,final QueueUser requester,final QueueUser respondent);
    public void onExitChorus(final QueueSong qs,final QueueUser requester,final QueueUser respondent);
}
