/*
 * Runs a Callable on whatever thread calls run(), then posts the value to the Handler, so the
 * ResultConsumer receives it on that Handler's thread; an exception from the call is swallowed and
 * null is delivered instead.
 */
package com.alrino.blinklibrary.api;

import android.os.Handler;

import java.util.concurrent.Callable;

public class CallableHandlerTask<T> implements Runnable {
    public Handler handler;
    public Callable<T> task;
    public ResultConsumer<T> consumer;

    public CallableHandlerTask(Handler handler, Callable<T> task, ResultConsumer<T> consumer) {
        this.task = task;
        this.consumer = consumer;
        this.handler = handler;
    }

    @Override
    public void run() {
        T value = null;
        try {
            value = task.call();
        } catch (Exception e) { /* a failed call delivers null */ }
        // Copied into final locals so the anonymous Runnable can capture them.
        final T result = value;
        final ResultConsumer<T> resultConsumer = consumer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultConsumer.accept(result);
            }
        });
    }
}
