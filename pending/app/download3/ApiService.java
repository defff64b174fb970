package app.download3;

import fk.d0_2;
import fk.f0_2;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmSuppressWildcards;

/**
 * Keeps Kotlin from adding wildcards to the generic parameter types in the generated signatures,
 * so the Map and continuation types appear exactly as written.
 */
@JvmSuppressWildcards
public interface ApiService {
    @ll.o_2 @ll.w_2
    public Object submit(@ll.y_2 String path,@ll.a_2 d0_2 body,Continuation<il.r_2<f0_2>> cont);
    @ll.f_2 @ll.w_2
    public Object query(@ll.y_2 String path,@ll.j_2 Map<String,String> query,Continuation<il.r_2<f0_2>> cont);
}
