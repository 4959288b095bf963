/*
 * Plays a full-screen Lottie animation described by the CenterPopup passed in the intent as
 * "item", downloading the composition from item.source behind a loading dialog. onCreate closes at
 * once if the extra is missing or cannot be read. Otherwise the screen closes through the close
 * button, a tap on the animation, or the end of a one-shot play, and item.lottie_loop decides both
 * the repeat count and whether the close button shows.
 */
package com.galmetra.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.orhanobut.logger.Logger
import com.galmetra.bean.CenterPopup
import com.galmetra.ui.WebViewFragment
import com.galmetra.warmtown.R
import com.airbnb.lottie.LottieAnimationView

class PlayerActivity : MyActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        val ivClose = findViewById<View>(R.id.ivClose)
        val animationView = findViewById<LottieAnimationView>(R.id.animationView)

        var item: CenterPopup?

        try {
            // A parcel that cannot be read ends the activity here instead of throwing out of
            // onCreate, and a null extra ends it just below.
            item = intent.getParcelableExtra("item")
        } catch (e: Exception) {
            finish()
            return
        }

        if (item == null) {
            finish()
            return
        }


        ivClose.setOnClickListener { finish() }

        // A looping animation never ends by itself, so the close button is the way out; a single
        // play (repeatCount 0) hides the button and relies on the end listener to finish.
        if (item.lottie_loop) {
            // loop forever
            animationView.repeatCount = LottieDrawable.INFINITE
            ivClose.visibility = View.VISIBLE
        } else {
            animationView.repeatCount = 0
            ivClose.visibility = View.INVISIBLE
        }
        // When item.url is present it is handed to WebViewFragment.openUrl before the player
        // closes; with no url the tap only closes.
        animationView.setOnClickListener {
            if (item.url != null) WebViewFragment.openUrl(this@PlayerActivity, item.url)
            finish()
        }

        animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                finish()
                Logger.d("onAnimationEnd $animation")
            }
        })




        try {
            showLoadingDialog()
            // The view is shown and started only after the composition arrives; a failed load
            // dismisses the dialog and closes the screen, so it never stays on an empty player.
            LottieCompositionFactory
                    .fromUrl(this, item.source)
                    .addListener {
                        dismissLoadingDialog()
                        if (item.lottie_loop) ivClose.visibility = View.VISIBLE
                        animationView.visibility = View.VISIBLE
                        animationView.setComposition(it)
                        animationView.playAnimation()
                    }
                    .addFailureListener {
                        dismissLoadingDialog()
                        finish()
                        it.printStackTrace()
                    }
        } catch (e: Exception) {
            finish()
        }


    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
