/*
 * Supplies a guide overlay with a finger image below its target, centred and offset by -30
 * horizontally and 38 vertically. It also drives a pulsing scale animation on that finger.
 * createView must run before startAnimation, because it sets the finger field the animation uses.
 * stopAnimation cancels the pulse and hides the finger.
 */
package com.galmetra.ui.component;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galmetra.warmtown.R;
import com.galmetra.widget.guideview.Component;

/**
 * GUIDE手指
 */
public class GuideFingerComponent implements Component {
    /**
     * Set by createView and null until then.
     */
    private View finger;
    private AnimatorSet fingerAnimatorSet;

    public GuideFingerComponent() {
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.layer_guide_component_11, null);
        finger = root.findViewById(R.id.finger);
        return root;
    }

    /**
     * 开启手指动画
     */
    public void startAnimation() {

        finger.setVisibility(View.VISIBLE);

        fingerAnimatorSet = new AnimatorSet();
        // Each axis scales 1 to 1.15 and back to 1, so the finger grows 15% and returns.
        ObjectAnimator scaleAniX = ObjectAnimator.ofFloat(finger, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator scaleAniY = ObjectAnimator.ofFloat(finger, "scaleY", 1f, 1.15f, 1f);

        // The repeat count is set on the child animators, so each loops until stopAnimation
        // cancels the set.
        scaleAniX.setRepeatCount(ValueAnimator.INFINITE);
        scaleAniY.setRepeatCount(ValueAnimator.INFINITE);

        // The duration applies to each child, giving one grow-and-shrink cycle every 500 ms.
        fingerAnimatorSet.setDuration(500);
        fingerAnimatorSet.setInterpolator(new DecelerateInterpolator());
        fingerAnimatorSet.play(scaleAniX)
                .with(scaleAniY);
        // Draws the finger above its siblings so the pulse is not hidden.
        finger.bringToFront();
        fingerAnimatorSet.start();
    }

    public void stopAnimation() {
        // Acts only while the finger is shown, so calling it before createView or twice does
        // nothing.
        if (finger != null && finger.getVisibility() == View.VISIBLE) {
            // clearAnimation affects only view Animations, not the animator set, so the set is
            // cancelled separately.
            finger.clearAnimation();
            if (fingerAnimatorSet != null) {
                fingerAnimatorSet.cancel();
            }
            finger.setVisibility(View.GONE);
        }
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return -30;
    }

    @Override
    public int getYOffset() {
        return 38;
    }

}
