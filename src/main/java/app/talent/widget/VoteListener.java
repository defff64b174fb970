/*
 * Callback that VoteSuccessView invokes after its thumbnail finishes the second pulse.
 */
package app.talent.widget;

public interface VoteListener {

    void onVoteFinished();
}
