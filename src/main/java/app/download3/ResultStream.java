/*
 * Exposes download states as a shared flow per parameter set, a one-shot suspending fetch, and a
 * reset by token.
 */
package app.download3;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.SharedFlow;

public interface ResultStream {
    SharedFlow<DownloadState> stream(DownloadParam req);
    void reset(Object token);
    Object fetchOnce(DownloadParam req, Continuation<? super DownloadResult> cont);
}
