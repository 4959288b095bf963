/*
 * Starts visual effects on Android views using two animation systems. View animations (alpha,
 * scale, translate, rotate, resource-loaded and combined sets) change only how a view is drawn,
 * while the property animators in bounceView change the view's real scale. Most public methods
 * build, configure and start an animation in one call; the two create methods return an unstarted
 * Animation for the caller to start instead. The colour helpers crossfade from one shared
 * transparent drawable to a solid colour or blend two ARGB ints, and the private helpers look for
 * the first compound or image drawable on a view or its direct children.
 */
package com.galmetra.control.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.warmtown.R;

public class AnimationUtils {
    /**
     * 默认使用800ms
     * */
    public static final int DEFAULT_DURATION = 800;


    /**
     * 使用500ms变化透明度
     * @param fromAlpha 开始的透明度
     * @param toAlpha 最终的透明度
     */
    public static void fadeAlpha(View v, float fromAlpha, float toAlpha) {
        // Delegates with a fixed 500 ms duration, so the faded alpha is still kept after the
        // animation ends.
        fadeAlphaTimed(v,fromAlpha,toAlpha,500);
    }
    /**
     * 透明度动画，完成后保持最终状态
     *
     * @param v 执行透明度动画的View
     * @param duration 动画时间
     */
    public static void fadeAlphaTimed(View v, float fromAlpha, float toAlpha,long duration) {
        // The alpha affects only drawing and the view's own alpha property stays unchanged; with
        // fill-after the view keeps being drawn at toAlpha until its animation is cleared or
        // replaced.
        AlphaAnimation fadeAni = new AlphaAnimation(fromAlpha,toAlpha);
        //设置动画从开始显示, 到正式显示完成的时间
        //注这里时间是毫秒为单位。
        fadeAni.setDuration(duration);
        //添加设置这一条，就能在完成动画之后，保持
        fadeAni.setFillAfter(true);

        //运行选择的动画
        v.startAnimation(fadeAni);
    }

    /**
     * scaleView 缩放动画
     *
     * @param fromX X轴开始缩放
     * @param toX X轴结束缩放
     * @param fromY Y轴开始缩放
     * @param toY Y轴结束缩放
     * @param duration 持续时间
     */
    public static void scaleView(View v, float fromX, float toX, float fromY, float toY, long duration) {
        // This constructor scales about the view's top-left corner, and with no fill-after the
        // view returns to its normal size once the duration ends.
        ScaleAnimation scaleAni = new ScaleAnimation(fromX,toX,fromY,toY);
        scaleAni.setDuration(duration);
        v.startAnimation(scaleAni);
    }

    /**
     * scaleViewSlow
     *
     * @param fromX X轴开始缩放
     * @param toX X轴结束缩放
     * @param fromY Y轴开始缩放
     * @param toY Y轴结束缩放
     */
    public static void scaleViewSlow(View v, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY);
        // Fixed at 3000 ms; otherwise the same as scaleView.
        animation.setDuration(3000);
        v.startAnimation(animation);
    }

    /**
     * translateView 平移动画，持续2000ms
     * @param fromXDelta X轴开始位置
     * @param toXDelta X轴结束位置
     * @param fromYDelta Y轴开始位置
     * @param toYDelta Y轴结束位置
     */
    public static void translateView(View v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // The deltas are pixel offsets from the view's current position, and without fill-after
        // the view jumps back to where it started after 2000 ms.
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(2000);
        v.startAnimation(animation);
    }

    /**
     * translateViewDecelerate 减速平移动画
     * @param fromXDelta X轴开始位置
     * @param toXDelta X轴结束位置
     * @param fromYDelta Y轴开始位置
     * @param toYDelta Y轴结束位置
     * @param duration 持续时间
     */
    public static void translateViewDecelerate(View v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,long duration) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        // DecelerateInterpolator makes the movement fast at the start and slow as it nears
        // toDelta.
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        v.startAnimation(animation);
    }

    /**
     * 按指定坐标类型匀速平移，完成后保持最终位置
     *
     * @param duration 持续时间
     */
    public void translateViewByType(View v, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue, long duration) {
        // Each type is one of Animation.ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT, so
        // RELATIVE_TO_SELF with a toXValue of 1.0 moves the view by its own width; the linear
        // interpolator keeps the speed constant, and fill-after holds the end position.
        TranslateAnimation animation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        v.startAnimation(animation);
    }


    /**
     * 循环转动
     *
     * @param view view
     * @param fromDegrees 开始角度
     * @param toDegrees 结束角度
     * @param pivotXValue 旋转中心x
     * @param pivotYValue 旋转中心y
     */
    public static void spinView(View view, float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue) {
        // These pivot values are pixel coordinates inside the view, so a 100 px square spins about
        // its centre with pivots of 50 and 50.
        RotateAnimation rotateAni = new RotateAnimation(fromDegrees,toDegrees,pivotXValue,pivotYValue);
        //设置1000ms旋转一周
        rotateAni.setDuration(1000);
        //设置 匀速旋转
        rotateAni.setInterpolator(new LinearInterpolator());
        //设置循环次数，-1为一直进行旋转
        rotateAni.setRepeatCount(Animation.INFINITE);
        // With an infinite repeat count the rotation keeps running until view.clearAnimation() is
        // called or another startAnimation replaces it.
        view.startAnimation(rotateAni);
    }

    /**
     * RotateAnimation 循环旋转动画
     * @param v 需要设置循环旋转动画的View控件
     */
    public static void rotateViewAround(View v, float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue,long duration) {
        //创建 RotateAnimation对象
        //pivotXValue 为旋转中心的x坐标
        //pivotYValue 为旋转中心的y坐标
        RotateAnimation rotateAni = new RotateAnimation(fromDegrees,toDegrees,pivotXType,pivotXValue,pivotYType,pivotYValue);
        //设置旋转一周的时间
        rotateAni.setDuration(duration);
        //设置 匀速旋转
        rotateAni.setInterpolator(new LinearInterpolator());
        //设置循环次数，-1为一直进行旋转
        rotateAni.setRepeatCount(Animation.INFINITE);

        // With pivot types, RELATIVE_TO_SELF and 0.5 for both values spin the view about its
        // centre whatever its size; each turn from fromDegrees to toDegrees takes duration ms and
        // repeats forever.
        v.startAnimation(rotateAni);
    }

    /**
     * 播放动画资源，并在延迟后执行操作
     * @param context 上下文
     * @param animationRes 动画文件
     * @param actionAfterAnimation 延迟后执行的动作
     * @param duration 延迟时间
     */
    public static void playAnimationThen(Context context, View animated, int animationRes, Runnable actionAfterAnimation, long duration){
        //设置 Animation动画
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(context, animationRes);
        // The delay is timed separately from the animation's own length, so the action can run
        // before or after the animation ends depending on duration; new Handler() binds to the
        // calling thread's Looper, so the calling thread must have one, such as the main thread.
        animated.startAnimation(animation);
        //设置Handle，延迟duration后运行操作
        if(actionAfterAnimation != null) new Handler().postDelayed(actionAfterAnimation, duration);
    }

    /**
     * ImageView 从透明渐变到指定颜色
     * @param imageView 图像显示渐变色彩的ImageView
     */
    //图像渐渐变色
    public static void transitionImageColor(ImageView imageView,int pressColor,int playTime){
        //设置drawble
        Drawable[] drawables = {TRANSPARENT_DRAWABLE, new ColorDrawable(pressColor)};
        //得到渐变动画
        TransitionDrawable trans = new TransitionDrawable(drawables);
        //设置渐变图
        imageView.setImageDrawable(trans);
        //设置动画播放时间。
        trans.startTransition(playTime);
    }
    /**
     * Layer 0 of every crossfade built here, and all calls reuse this one instance; parsed as
     * #AARRGGBB with alpha 0, so each transition starts fully see-through.
     */
    private final static ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.parseColor("#00000000"));

    /**
     * View 背景从透明渐变到指定颜色
     * @param view
     */
    public static void transitionBackgroundColor(View view,int pressColor,int playTime){
        //设置drawble
        Drawable[] drawables = {TRANSPARENT_DRAWABLE, new ColorDrawable(pressColor)};
        //得到渐变动画
        TransitionDrawable trans = new TransitionDrawable(drawables);

        //设置渐变图
        view.setBackgroundDrawable(trans);
        //设置动画播放时间
        trans.startTransition(playTime);
    }

    /**
     * 查找有图形的第一个子控件
     * @param group
     * @return 找到的子控件，没有时返回传入的控件
     */
    private static View findChildWithDrawable(View group) {
        // Defaults to the view itself, so a non-null group always gives a non-null result even
        // when no child has a drawable.
        View found = group;
        if (group instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) group;
            // Only direct children are checked, in index order, and a child ViewGroup is not
            // searched inside; the first child with a compound or image drawable is returned.
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                Drawable drawable = getViewDrawable(child);
                if (drawable != null) {
                    found = parent.getChildAt(index);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Unlike findChildWithDrawable, a ViewGroup's own drawables are never checked, only those of
     * its direct children; a plain view is checked itself, and null is returned when nothing is
     * found.
     */
    private static Drawable findFirstDrawable(View group) {
        Drawable firstDrawable = null;
        if (group instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) group;
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                Drawable drawable = getViewDrawable(child);
                if (drawable != null) {
                    firstDrawable = drawable;
                    break;
                }
            }
        } else {
            Drawable drawable = getViewDrawable(group);
            if (drawable != null) {
                firstDrawable = drawable;
            }
        }
        return firstDrawable;
    }

    /**
     * get Drawable from Textview or Imageview
     *
     * @param view
     * @return
     */
    private static Drawable getViewDrawable(View view) {
        Drawable drawable = null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getCompoundDrawables returns left, top, right and bottom in that order, so a left
            // icon wins over a top one; Buttons count as TextViews and ImageButtons as ImageViews
            // through inheritance, and any other view yields null.
            Drawable[] drawables = tv.getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    drawable = drawables[i];
                    break;
                }
            }
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            drawable = imageView.getDrawable();
        }
        return drawable;
    }

    /**
     * 颜色值的渐变计算
     * @param fraction 渐变比例、算法系数
     * @param startValue 开始颜色
     * @param endValue 结束颜色
     * @return 计算得到的颜色
     */
    public static int blendColor(float fraction, int startValue,
                                 int endValue) {
        // The signed shift copies the sign bit and the 0xff mask then keeps only the alpha byte,
        // so an opaque colour such as 0xFF112233 gives 255 rather than -1.
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        // Each channel moves from start toward end by fraction, truncated toward zero: blending
        // 0xFF000000 to 0xFFFFFFFF at 0.5 keeps alpha at 255 and gives red, green and blue of
        // (int) 127.5 = 127, so 0xFF7F7F7F. A fraction outside 0..1 can push a channel past 0..255
        // and into its neighbour's bits.
        return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
                | (int) ((startR + (int) (fraction * (endR - startR))) << 16)
                | (int) ((startG + (int) (fraction * (endG - startG))) << 8)
                | (int) ((startB + (int) (fraction * (endB - startB))));
    }


    /**
     * 对View进行抖动的动画。
     *
     * @param v 抖动动画的View
     */
    public static void shakeView(Context context,View v){
        //加载动画
        Animation shake = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.look_ad_btn_shake);
        //开始运行动画
        v.startAnimation(shake);
    }

    /**
     * 对View进行抖动的动画。
     *
     * @param v 抖动动画的View
     * @param repeat 动画重复次数
     */
    public static void shakeViewRepeat(Context context,View v,int repeat){
        //加载动画
        Animation shake = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.look_ad_btn_shake);
        // The shake waits 1000 ms before its first run, and the CycleInterpolator of 2 makes its
        // progress follow two sine cycles per run.
        shake.setStartOffset(1000);//开始动画的时间
        //循环，摇摆幅度与摇摆时间
        shake.setInterpolator(new CycleInterpolator(2));
        shake.setRepeatMode(Animation.RESTART);
        // repeat counts extra runs, so a repeat of 2 plays the shake three times, each restarting
        // from the beginning.
        shake.setRepeatCount(repeat);//多少次

        //启动动画
        v.startAnimation(shake);
    }

    /**
     * 代码实现对View进行摇摆的动画
     *
     * @param repeat 摇摆周期数
     */
    public static Animation createWobbleAnimation(int repeat){
        // CycleInterpolator(repeat) maps progress to sin(2π·repeat·t), so the angle swings between
        // -12 and +12 degrees about the view's centre, repeat times per 1000 ms; a repeat of 3,
        // for example, gives three full swings each second, starting 2000 ms after the animation
        // starts.
        Animation shake = new RotateAnimation(0.0F, 12F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        shake.setInterpolator(new CycleInterpolator(repeat));
        shake.setRepeatCount(Animation.INFINITE);
        shake.setDuration(1000);
        shake.setStartOffset(2000);
        return shake;
    }

    /**
     * pulse_set 对View进行摇摆并轻微缩放的组合动画
     *
     * @param repeat 摇摆周期数
     */
    public static Animation createPulseSetAnimation(int repeat){
        // Passing false means the set does not share one interpolator, so the scale and the
        // rotation each keep their own timing curve.
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.02f, 1f, 1.02f,
                0.5f, 0.5f);
        // With the default restart mode, each 1000 ms cycle grows from 100% to 102% and then jumps
        // back.
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setDuration(1000);
        set.addAnimation( pulse);
        // The same wobble as createWobbleAnimation but wider, at ±18 degrees, running alongside
        // the pulse.
        Animation shake = new RotateAnimation(0.0F, 18F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        shake.setInterpolator(new CycleInterpolator(repeat));
        shake.setRepeatCount(Animation.INFINITE);
        shake.setDuration(1000);
        set.addAnimation(shake);
        // The 2000 ms offset is set on the set, so both children are delayed together.
        set.setStartOffset(2000);
        return  set;
    }

    /**
     * 弹一下
     * @param view 弹一下的view
     */
    public static void bounceView(View view) {
        view.setVisibility(View.VISIBLE);// 可见
        // Unlike the view animations above, these ObjectAnimators write the view's real scaleX and
        // scaleY properties, so the scale is stored on the view itself.
        AnimatorSet bouncer = new AnimatorSet();// 组合动画
        // 渐变放大
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f,
                1.15f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f,
                1.15f, 1.0f);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);// 动画重复次数
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Set on the AnimatorSet, the 500 ms duration and the decelerate interpolator are applied
        // to both children, so one 1.0→1.15→1.0 beat lasts 500 ms and, with infinite repeat, beats
        // continue until the animators are cancelled.
        bouncer.setDuration(500);// 持续时间
        bouncer.setInterpolator(new DecelerateInterpolator());// 差值器(开始快然后慢)
        // 两个动画同时开始
        bouncer.play(scaleXAnimator).with(scaleYAnimator);
        // bringToFront moves the view to the end of its parent's child list, so it draws over its
        // siblings while enlarged.
        view.bringToFront();// 设置在最前面、确保显示
        bouncer.start();// 开始动画
    }


    /**
     * 隐藏view。
     * 正在显示时清除动画并隐藏view。
     * @param view 影藏的View
     */
    public static void hideView(View view) {
        // 隐藏view
        if (view == null)
            return;
        // 正在显示的时候隐藏.... Visibility == View.VISIBLE
        if (view.getVisibility() == View.VISIBLE) {
            // Clearing first detaches any running view animation, such as an infinite spin or
            // pulse, from the hidden view; views that are already INVISIBLE or GONE are left
            // untouched.
            view.clearAnimation();// 清除之前动画
            view.setVisibility(View.GONE);// 设置隐藏
        }
    }

    /**
     * 给View添加按下缩小的点击效果，并先放大进入，再循环缩放展示。
     *
     * @param view 需要添加效果的View
     */
    public static void attachTouchScaleEffect(final View view) {
        // 附加点击效果
        view.setOnTouchListener(new View.OnTouchListener() {
            // On press or drag the view shrinks to 90% and its stored animation is cancelled; on
            // any other action, including ACTION_UP and ACTION_CANCEL, the scale returns to 100%
            // and the stored animation restarts.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 缩小
                    view.setScaleX(0.90f);
                    view.setScaleY(0.90f);
                    // 停止动画
                    if (view.getAnimation() != null) {
                        view.getAnimation().cancel();
                    }
                } else {
                    // 正常显示
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    // 开始动画
                    if (view.getAnimation() != null) {
                        // Before the entrance ends this is the entrance animation; after that it
                        // is the pulse stored by setAnimation in onAnimationEnd.
                        view.getAnimation().start();
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // click listener and pressed state still receive it.
                return false;
            }
        });

        //--------------------进入动画--------------------------------
        ScaleAnimation animation = new ScaleAnimation(0, 1.1f, 0, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // The entrance grows from nothing to 110% about the centre in 300 ms; with no fill-after
        // the view snaps back to normal size when it ends, which is the starting size of the pulse
        // that follows.
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the entrance ends, a pulse from 100% to 110% and back, 750 ms each way,
                // repeats forever.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnimation.setDuration(750);
                scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
                scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
                // setAnimation stores the pulse so that the touch listener's getAnimation calls
                // find it; startAnimation then runs that same object.
                view.setAnimation(scaleAnimation);
                view.startAnimation(view.getAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting here makes the entrance the view's current animation until onAnimationEnd swaps
        // in the pulse.
        view.startAnimation(animation);

    }
}
