/*
 * ButterKnife's entry point for FeedViewHolder: each bind returns an Unbinder that has already
 * looked up the views and wired the clicks.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FeedViewHolder_ViewBinder implements ViewBinder<FeedViewHolder> {
  @Override public Unbinder bind(Finder finder, FeedViewHolder target, Object source) {
    return new FeedViewHolder_Unbinder<>(target, finder, source);
  }
}
