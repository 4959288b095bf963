package com.galmetra.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import com.airbnb.lottie.LottieCompositionFactory
import com.orhanobut.logger.Logger
import com.galmetra.bean.CenterPopup
import com.galmetra.ui.WebViewFragment
import com.galmetra.warmtown.R
import kotlinx.android.synthetic.main.activity_player.*

class PlayerActivity : MyActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        var item: CenterPopup?

        try {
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

        if (item!!.lottie_loop) {
            // loop forever
            animationView.repeatCount = -1
            ivClose.visibility = View.VISIBLE
        } else {
            animationView.repeatCount = 0
            ivClose.visibility = View.INVISIBLE
        }
        animationView.setOnClickListener {
            if (item.url != null) WebViewFragment.openUrlFromJson(this@PlayerActivity, item.url)
            finish()
        }

        animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                finish()
                Logger.O000000o("onAnimationEnd $animation")
            }
        })




        try {
            showLoadingDialog()
            LottieCompositionFactory
                    .O000000o(this, item!!.source)
                    .O000000o {
                        dismissLoadingDialog()
                        if (item!!.lottie_loop) ivClose.visibility = View.VISIBLE
                        animationView.visibility = View.VISIBLE
                        animationView.setComposition(it)
                        animationView.O00000o()
                    }
                    .O00000o0 {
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
