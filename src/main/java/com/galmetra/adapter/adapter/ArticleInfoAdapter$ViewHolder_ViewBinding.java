/*
 * Generated-style binder for the article-info row holder: the constructor looks up the required
 * TextView in the inflated row and stores it in the holder, and unbind clears that field and its
 * own reference.
 */
package com.galmetra.adapter.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class ArticleInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArticleInfoAdapter.ViewHolder target;

  public ArticleInfoAdapter$ViewHolder_ViewBinding(ArticleInfoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.tv_article_info, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    ArticleInfoAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
