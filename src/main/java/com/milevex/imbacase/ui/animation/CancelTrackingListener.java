/*
 * Animator listener that passes each callback on to an optional delegate and remembers whether the
 * animation was ever cancelled, so a caller can tell in onAnimationEnd or later whether the run
 * finished normally.
 */
package com.milevex.imbacase.ui.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;

public class CancelTrackingListener implements AnimatorListener {

	private AnimatorListener delegate;
	private boolean cancelled;

	public CancelTrackingListener(AnimatorListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if (delegate != null) {
			delegate.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (delegate != null) {
			delegate.onAnimationEnd(animation);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// The flag is set before the delegate is called and is never reset, so it stays true for
		// later runs this same instance listens to.
		cancelled = true;
		if (delegate != null) {
			delegate.onAnimationCancel(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		if (delegate != null) {
			delegate.onAnimationRepeat(animation);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
