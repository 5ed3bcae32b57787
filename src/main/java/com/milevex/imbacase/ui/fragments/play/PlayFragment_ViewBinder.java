/*
 * Binding entry point for PlayFragment: bind creates a PlayFragmentBinding for the given target,
 * finder and source and returns it as the Unbinder.
 */
package com.milevex.imbacase.ui.fragments.play;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayFragment_ViewBinder implements ViewBinder<PlayFragment> {
  @Override
  public Unbinder bind(Finder finder, PlayFragment target, Object source) {
    return new PlayFragmentBinding<>(target, finder, source);
  }
}
