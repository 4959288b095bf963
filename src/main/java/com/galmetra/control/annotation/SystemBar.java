package com.galmetra.control.annotation;

import com.galmetra.warmtown.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity 的系统栏设置。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemBar {

    /**系统栏颜色的资源id*/
    public int color() default R.color.system_bar;

    /**控制是否启用，默认启用*/
    public boolean show() default true;
}
