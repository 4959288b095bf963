/*
 * Builds a StateListDrawable from two image URLs and delivers it to an Rx subscriber. The selected
 * image is used for state_selected and the other image for the not-selected state. Both images are
 * fetched synchronously with Glide inside Observable.create. RxSchedulers.mainThreadTransformer
 * decides which threads run the work and the delivery.
 */
package com.galmetra.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.bumptech.glide.Glide;
import com.galmetra.App;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.network.RxActionSubscriber;
import com.galmetra.network.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.concurrent.ExecutionException;

/**
 * @description 生成两张图片的选择器
 * <p>
 **/

public class SelectorUtil {
    public static void loadSelectorDrawable(String normalUrl, String selectedUrl, RxActionSubscriber<StateListDrawable> subscriber){
        Observable.<StateListDrawable>create(emitter -> emitSelectorDrawable(normalUrl, selectedUrl, emitter))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(subscriber);
    }

    private static void emitSelectorDrawable(String normalUrl, String selectedUrl, ObservableEmitter<StateListDrawable> emitter) throws Exception {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable unSelectorDrawable = loadDrawable(normalUrl);
        Drawable selectorDrawable = loadDrawable(selectedUrl);

        // A StateListDrawable uses the first entry whose states match. The selected entry is added
        // first, and the negative attribute below marks the not-selected state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectorDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, unSelectorDrawable);
        emitter.onNext(stateListDrawable);
        emitter.onComplete();
    }

    private static Drawable loadDrawable(String url) throws ExecutionException, InterruptedException {
        // Each image is loaded as a 24 dp square converted to pixels. get() blocks until Glide
        // finishes, and a failed load throws ExecutionException, which Observable.create passes to
        // the subscriber as an error.
        int size = UnitUtils.dpToPx(App.getAppContext(), 24.0F);
        return Glide.with(App.getAppContext()).asDrawable()
                .load(url)
                .submit(size, size).get();
    }
}
