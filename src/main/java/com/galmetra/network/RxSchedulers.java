/*
 * Supplies ObservableTransformers and a Scheduler that choose between the shared pool scheduler
 * from ThreadPoolExecutorInstance and Schedulers.io(). The pool is used only when App.isCustomRom
 * is true and the SP2Util flag checked here, which defaults to true, is set; otherwise io is used.
 * mainThreadTransformer subscribes and unsubscribes on the chosen scheduler and delivers results
 * on the Android main thread. backgroundTransformer keeps delivery on that same background
 * scheduler.
 */
package com.galmetra.network;

import com.galmetra.App;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.ThreadPoolExecutorInstance;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    /**
     * The scheduler is chosen when the transformer is built, not per subscription. A change to the
     * flag affects only transformers created afterwards.
     */
    public static <T> ObservableTransformer<T, T> mainThreadTransformer() {
        if (App.isCustomRom && SP2Util.getBoolean("huawei_control_thread_process", true)) {
            return observable -> applyPoolToMain(observable);
        } else {
            return observable -> applyIoToMain(observable);
        }
    }

    private static ObservableSource applyPoolToMain(Observable observable) {
        return observable.subscribeOn(ThreadPoolExecutorInstance.getInstance().getScheduler())
                .unsubscribeOn(ThreadPoolExecutorInstance.getInstance().getScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource applyIoToMain(Observable observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> backgroundTransformer() {
        if (App.isCustomRom && SP2Util.getBoolean("huawei_control_thread_process", true)) {
            return observable -> applyPoolOnly(observable);
        } else {
            return observable -> applyIoOnly(observable);
        }
    }

    private static ObservableSource applyPoolOnly(Observable observable) {
        return observable.subscribeOn(ThreadPoolExecutorInstance.getInstance().getScheduler())
                .unsubscribeOn(ThreadPoolExecutorInstance.getInstance().getScheduler())
                .observeOn(ThreadPoolExecutorInstance.getInstance().getScheduler());
    }

    private static ObservableSource applyIoOnly(Observable observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Applies the same condition as the transformers, evaluated afresh on every call.
     */
    public static Scheduler getBackgroundScheduler() {
        if (App.isCustomRom && SP2Util.getBoolean("huawei_control_thread_process", true)) {
            return ThreadPoolExecutorInstance.getInstance().getScheduler();
        } else {
            return Schedulers.io();
        }

    }

}
