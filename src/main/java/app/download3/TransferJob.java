/*
 * Runs one transfer from a streamed HTTP response, reporting two Long values through the
 * suspending onTick callback and resuming with an Integer result.
 */
package app.download3;

import okhttp3.ResponseBody;

import java.io.IOException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

public interface TransferJob {
    public Object run(DownloadRequest req,retrofit2.Response<ResponseBody> res,Function3<? super Long,? super Long,? super Continuation<? super Unit>,? extends Object> onTick,Continuation<? super Integer> cont) throws IOException;
}
