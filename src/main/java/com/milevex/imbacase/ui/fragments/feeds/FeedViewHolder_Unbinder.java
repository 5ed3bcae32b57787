/*
 * Performs the view binding for FeedViewHolder's @BindView and @OnClick fields and methods. The
 * constructor looks up each required view by id, stores it in the holder's fields, and wires
 * clicks on the text, like button and top container to the holder's methods through
 * DebouncingOnClickListener. It keeps those three clicked views so unbind can remove their
 * listeners. unbind then nulls the holder's fields and its own target, so a second call throws
 * IllegalStateException.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class FeedViewHolder_Unbinder<T extends FeedViewHolder> implements Unbinder {
  protected T target;

  private View viewText;

  private View viewLikeBtn;

  private View viewTopContainer;

  public FeedViewHolder_Unbinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.mImage = finder.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    View view;
    // One lookup serves both the mText field and the click target, so the same View is cast,
    // stored and kept for unbind.
    view = finder.findRequiredView(source, R.id.text, "field 'mText' and method 'onTextClick'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'", TextView.class);
    viewText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextClick();
      }
    });
    target.mAuthor = finder.findRequiredViewAsType(source, R.id.author_name, "field 'mAuthor'", TextView.class);
    target.mPostTime = finder.findRequiredViewAsType(source, R.id.post_time, "field 'mPostTime'", TextView.class);
    view = finder.findRequiredView(source, R.id.like_btn, "field 'mLikeBtn' and method 'onLikeClick'");
    target.mLikeBtn = finder.castView(view, R.id.like_btn, "field 'mLikeBtn'", TextView.class);
    viewLikeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLikeClick();
      }
    });
    target.mVideoPlay = finder.findRequiredView(source, R.id.video_play, "field 'mVideoPlay'");
    // The top container has no field in the holder and is found only to attach its click handler.
    view = finder.findRequiredView(source, R.id.top_container, "method 'onTopContainerClick'");
    viewTopContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTopContainerClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImage = null;
    target.mText = null;
    target.mAuthor = null;
    target.mPostTime = null;
    target.mLikeBtn = null;
    target.mVideoPlay = null;

    viewText.setOnClickListener(null);
    viewText = null;
    viewLikeBtn.setOnClickListener(null);
    viewLikeBtn = null;
    viewTopContainer.setOnClickListener(null);
    viewTopContainer = null;

    this.target = null;
  }
}
