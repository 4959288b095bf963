/*
 * Connects DakaFragment's ten view fields to the inflated layout: the constructor looks up each id
 * in the source view and casts it to the field's type, and unbind clears every one of them. A
 * binding can be unbound only once; a second call throws.
 */
package com.galmetra.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class DakaFragment_ViewBinding implements Unbinder {
  private DakaFragment target;

  public DakaFragment_ViewBinding(DakaFragment target, View source) {
    this.target = target;

    // sign_layout and da_ka_layout are typed as ViewGroup, so the layout may use any container
    // class for them. findRequiredViewAsType throws if an id is missing or has the wrong type.
    target.sign_layout = Utils.findRequiredViewAsType(source, R.id.sign_layout, "field 'sign_layout'", ViewGroup.class);
    target.task_title = Utils.findRequiredViewAsType(source, R.id.task_title, "field 'task_title'", TextView.class);
    target.sign_reward = Utils.findRequiredViewAsType(source, R.id.sign_reward, "field 'sign_reward'", TextView.class);
    target.progress_text = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progress_text'", TextView.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.task_btn = Utils.findRequiredViewAsType(source, R.id.task_btn, "field 'task_btn'", ImageView.class);
    target.da_ka_layout = Utils.findRequiredViewAsType(source, R.id.da_ka_layout, "field 'da_ka_layout'", ViewGroup.class);
    target.daka_count_day = Utils.findRequiredViewAsType(source, R.id.daka_count_day, "field 'daka_count_day'", TextView.class);
    target.daka_need_count = Utils.findRequiredViewAsType(source, R.id.daka_need_count, "field 'daka_need_count'", TextView.class);
    target.recyclerQuestionNew = Utils.findRequiredViewAsType(source, R.id.recycler_question_new, "field 'recyclerQuestionNew'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DakaFragment target = this.target;
    // Clearing target first makes a repeated unbind fail at once with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the bound view fields are nulled; dakaAdapter is not a bound field and keeps its
    // reference after unbind.
    target.sign_layout = null;
    target.task_title = null;
    target.sign_reward = null;
    target.progress_text = null;
    target.progress_bar = null;
    target.task_btn = null;
    target.da_ka_layout = null;
    target.daka_count_day = null;
    target.daka_need_count = null;
    target.recyclerQuestionNew = null;
  }
}
