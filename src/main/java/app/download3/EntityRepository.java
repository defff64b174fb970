/*
 * Coroutine store for DownloadRequest records: load one by key, save or delete one, and wrap a raw
 * response into a request.
 */
package app.download3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EntityRepository {

    public DownloadRequest wrap(Object response);

    public Object load(Object key,Continuation<? super DownloadRequest> cont);

    public Object save(DownloadRequest task,Continuation<? super Unit> cont);

    public Object delete(DownloadRequest task,Continuation<? super Unit> cont);
}
