/*
 * Static helpers that wrap animators in an AnimatorSet played together or one after another,
 * optionally with a listener attached to the whole set; the set is returned unstarted.
 */
package com.milevex.imbacase.ui.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;

public class AnimatorSets {

	public static AnimatorSet playTogether(Animator... items) {
		return playTogetherWithListener(null, items);
	}

	/**
	 * A null listener adds nothing, which is how playTogether and playSequentially reuse these
	 * methods.
	 */
	public static AnimatorSet playTogetherWithListener(AnimatorListener listener, Animator... items) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(items);
		if (listener != null) {
			set.addListener(listener);
		}
		return set;
	}

	public static AnimatorSet playSequentially(Animator... items) {
		return playSequentiallyWithListener(null, items);
	}

	public static AnimatorSet playSequentiallyWithListener(AnimatorListener listener,
			Animator... items) {
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(items);
		if (listener != null) {
			set.addListener(listener);
		}
		return set;
	}
}
