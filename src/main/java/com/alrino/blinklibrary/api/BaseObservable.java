package com.alrino.blinklibrary.api;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import java.util.Objects;

/**
 * Base class for observable sources; subclasses do the actual work in {@link #subscribeActual}.
 *
 * @param <T>
 *            the type of item emitted
 */
public abstract class BaseObservable<T> implements ObservableSource<T> {

    public abstract void subscribeActual(Observer<? super T> observer);

    @Override
    public final void subscribe(Observer<? super T> observer) {
        // A null observer fails immediately with this message, before subscribeActual runs.
        Objects.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            // A NullPointerException is rethrown unchanged, without being passed to the calls
            // below.
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            // only NullPointerException may leave this method, so any other failure is wrapped in one
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }
}
