/*
 * Drives LambdaObserver with RxJava's Observable.just and records each callback in a list. It
 * checks the order of calls, and that the observer ends disposed both after normal completion and
 * after its onNext callback throws.
 */
package app.rx.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LambdaObserverTest {

    @Test
    public void passesItemsOnAndEndsWithCompletion() {
        List<String> seen = new ArrayList<>();
        LambdaObserver<Integer> observer = new LambdaObserver<>(
                i -> seen.add("next " + i), e -> seen.add("error"), () -> seen.add("complete"), d -> { });

        Observable.just(1, 2).subscribe(observer);

        assertEquals(List.of("next 1", "next 2", "complete"), seen);
        assertTrue(observer.isDisposed());
    }

    @Test
    public void aFailingOnNextDisposesTheSourceAndGoesToOnError() {
        List<String> seen = new ArrayList<>();
        LambdaObserver<Integer> observer = new LambdaObserver<>(
                i -> { throw new IllegalStateException("bad " + i); },
                e -> seen.add(e.getMessage()), () -> seen.add("complete"), d -> { });

        Observable.just(1, 2, 3).subscribe(observer);

        // Only the first item's failure reaches onError: the throw disposes the upstream, so items
        // 2 and 3 are never delivered and onComplete never runs.
        assertEquals(List.of("bad 1"), seen);
        assertTrue(observer.isDisposed());
    }
}
