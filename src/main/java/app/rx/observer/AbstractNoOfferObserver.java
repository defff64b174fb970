/*
 * Base for SimpleQueue implementations that reject offer: it is final and always throws, leaving
 * the other methods to subclasses.
 */
package app.rx.observer;

import io.reactivex.internal.fuseable.SimpleQueue;

/**
 * <p>文件名称: AbstractNoOfferObserver</p>
 * <p>文件描述: 不支持 offer 的基类</p>
 */
public abstract class AbstractNoOfferObserver<T> implements SimpleQueue<T> {
    @Override
    public final boolean offer(T e) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
