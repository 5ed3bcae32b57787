/*
 * Animates a view's layout height in pixels, from its height at construction to the given value,
 * writing each int frame into the view's LayoutParams and setting them back so it is laid out
 * again; CaseOpenAnimator uses it on the fragment root during the slide.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private View targetView;

    HeightAnimator(View targetView, int value) {
        this.targetView = targetView;
        setTarget(targetView);
        addUpdateListener(this);
        setIntValues(targetView.getHeight(), value);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int val = (Integer) getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = val;
        targetView.setLayoutParams(layoutParams);
    }

    @Override
    public void setTarget(Object target) {
        super.setTarget(target);
        targetView = (View) target;
    }
}
