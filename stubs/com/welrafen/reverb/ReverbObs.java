// Stand-in for the native reverb engine's callback (no registry serves it): the members the app implements.
package com.welrafen.reverb;

/**
 * Told how a reverb run goes: progress in percent, completion, or an error code.
 */
public interface ReverbObs {
    void onReverbProgress(int percent);

    void onReverbComplete();

    void onReverbFailed(int errorCode);
}
