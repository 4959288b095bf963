/*
 * An RxJava Observer whose three callbacks delegate to a supplied Consumer or Action. Callbacks
 * that are not supplied fall back to defaults: values are ignored, errors have their stack trace
 * printed, and completion does nothing. Each constructor overload replaces only the leading
 * callbacks it receives. An exception thrown by a callback is caught and printed rather than
 * passed on. onSubscribe keeps no Disposable, so the subscription cannot be cancelled through this
 * object.
 */
package com.galmetra.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 便捷的简单订阅者
 */
public class RxActionSubscriber<T> implements Observer<T> {
    private Consumer<? super T> onNextConsumer = new Consumer<T>() {
        @Override
        public void accept(T t) throws Exception {
            ignoreValue(t);
        }
    };
    private Consumer<Throwable> onErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable t) throws Exception {
            logError(t);
        }
    };
    private Action onCompleteAction = new Action() {
        @Override
        public void run() throws Exception {
            doNothing();
        }
    };

    public RxActionSubscriber() {
    }

    public RxActionSubscriber(Consumer<? super T> onNextConsumer) {
        this.onNextConsumer = onNextConsumer;
    }

    public RxActionSubscriber(Consumer<? super T> onNextConsumer, Consumer<Throwable> onErrorConsumer) {
        this.onNextConsumer = onNextConsumer;
        this.onErrorConsumer = onErrorConsumer;
    }

    public RxActionSubscriber(Consumer<? super T> onNextConsumer, Consumer<Throwable> onErrorConsumer, Action onCompleteAction) {
        this.onNextConsumer = onNextConsumer;
        this.onErrorConsumer = onErrorConsumer;
        this.onCompleteAction = onCompleteAction;
    }

    private static void logError(Throwable t) throws Exception {
        t.printStackTrace();
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    /**
     * An exception from the consumer is caught here, so it neither reaches upstream nor triggers
     * onError.
     */
    @Override
    public void onNext(T t) {
        try {
            onNextConsumer.accept(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        try {
            onErrorConsumer.accept(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        try {
            onCompleteAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void doNothing() throws Exception {
    }

    private static void ignoreValue(Object t) throws Exception {

    }

}
