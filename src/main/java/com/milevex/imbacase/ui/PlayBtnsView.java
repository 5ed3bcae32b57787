/*
 * Compound view that inflates the play and earn-coins button layout, fills its texts from XML
 * attributes or setters, and can slide itself down the screen with an elastic animation. Slides
 * requested before the first layout are parked in layoutPending and pendingValue and replayed by a
 * one-shot global layout listener, because the slide distance needs the view's on-screen position
 * and the top text's height. animationStarted and animationRunning gate slideButtons so that a
 * slide starts at most once per view.
 */
package com.milevex.imbacase.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milevex.imbacase.AppAttrs;
import com.milevex.imbacase.ui.animation2.ElasticEvaluator;
import com.sunwell.csthimble.R;

import java.text.DecimalFormat;

public class PlayBtnsView extends LinearLayout {

	/**
	 * Prints costs with at most two decimals and no trailing zeros, so 1.5f gives "1.5" and 2.0f
	 * gives "2".
	 */
	private static final DecimalFormat COST_FORMAT = new DecimalFormat("#.##");

	private TypeEvaluator<? extends Number> evaluator = new ElasticEvaluator(2500.0F);
	private Interpolator interpolator = new DecelerateInterpolator();
	private boolean animationRunning = false;
	private boolean laidOut = false;
	private boolean layoutPending = false;
	private boolean pendingValue;

	private TextView topText;
	private TextView playText;
	private TextView playCost;
	private View playBtn;
	private View earnCoinsBtn;
	private View watchVideoBtn;
	private View earnBtns;
	private View watchVideoProgress;

	public PlayBtnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources.Theme theme = context.getTheme();
		// The three string attributes are read by index 0, 1 and 2, so their order must match the
		// PlayBtnsView styleable; the array is recycled in finally even if a read throws.
		TypedArray styledAttrs = theme.obtainStyledAttributes(
				attrs, AppAttrs.Styleable.PlayBtnsView, 0, 0);

		String styledTopText, styledPlayText, styledPlayCost;

		try {
			styledTopText = styledAttrs.getString(0);
			styledPlayText = styledAttrs.getString(1);
			styledPlayCost = styledAttrs.getString(2);
		} finally {
			styledAttrs.recycle();
		}

		// Texts are applied only after inflation because the setters write into the inflated child
		// views.
		inflate(getContext(), R.layout.play_btns, this);
		topText = findViewById(R.id.top_text);
		playText = findViewById(R.id.play_text);
		playCost = findViewById(R.id.play_cost);
		playBtn = findViewById(R.id.play_btn);
		earnCoinsBtn = findViewById(R.id.earn_coins_btn);
		watchVideoBtn = findViewById(R.id.watch_video_btn);
		earnBtns = findViewById(R.id.earn_btns);
		watchVideoProgress = findViewById(R.id.watch_video_progress);

		setTopText(styledTopText);
		setPlayText(styledPlayText);
		setPlayCost(styledPlayCost);

		// Each button starts with a listener that only shows a toast, until a caller replaces it
		// through the setters below.
		setPlayBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), R.string.play_btns_no_action, Toast.LENGTH_SHORT).show();
			}
		});

		setEarnCoinsBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), R.string.play_btns_no_action, Toast.LENGTH_SHORT).show();
			}
		});

		setWatchVideoBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), R.string.play_btns_no_action, Toast.LENGTH_SHORT).show();
			}
		});

		// Runs a slide that was requested before the first layout.
		topText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				laidOut = true;
				if (layoutPending) {
					slideButtons(pendingValue);
					layoutPending = false;
				}
				// The listener removes itself after its first call, so laidOut stays true and
				// later layouts never replay a slide.
				topText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Empty or null text hides the top line with GONE so it takes no layout space.
	 */
	public void setTopText(String text) {
		if (!TextUtils.isEmpty(text)) {
			topText.setText(text);
			topText.setVisibility(VISIBLE);
		} else {
			topText.setVisibility(GONE);
		}
	}

	public void setPlayText(String text) {
		playText.setText(text);
	}

	public void setPlayCost(String text) {
		if (!TextUtils.isEmpty(text)) {
			playCost.setText(text);
			playCost.setVisibility(VISIBLE);
		} else {
			playCost.setVisibility(GONE);
		}
	}

	/**
	 * A null value hides the cost label; otherwise the float goes through COST_FORMAT, so 3.456f
	 * shows as "3.46".
	 */
	public void setPlayCost(Float value) {
		String text = value != null ? formatCost(value) : null;
		setPlayCost(text);
	}

	private String formatCost(float cost) {
		return COST_FORMAT.format(cost);
	}

	public void setPlayBtnClickListener(View.OnClickListener listener) {
		playBtn.setOnClickListener(listener);
	}

	public void setEarnCoinsBtnClickListener(View.OnClickListener listener) {
		earnCoinsBtn.setOnClickListener(listener);
	}

	public void setWatchVideoBtnClickListener(View.OnClickListener listener) {
		watchVideoBtn.setOnClickListener(listener);
	}

	public void setEarnBtnsVisibility(int visibility) {
		earnBtns.setVisibility(visibility);
	}

	public void setPlayEnabled(boolean enabled) {
		playBtn.setEnabled(enabled);
	}

	/**
	 * A disabled button stays visible, with its background alpha lowered to 50 out of 255 instead
	 * of the fully opaque 0xff.
	 */
	public void setEarnCoinsEnabled(boolean enabled) {
		earnCoinsBtn.setEnabled(enabled);
		Drawable background = earnCoinsBtn.getBackground();
		background.setAlpha(enabled ? 0xff : 50);
	}

	public void setVideoEnabled(boolean enabled) {
		watchVideoBtn.setEnabled(enabled);
		Drawable background = watchVideoBtn.getBackground();
		background.setAlpha(enabled ? 0xff : 50);
	}

	/**
	 * This method shows exactly one of the video button and its progress view, the progress view
	 * taking the button's place while loading.
	 */
	public void setVideoLoading(boolean loading) {
		if (loading) {
			watchVideoBtn.setVisibility(GONE);
			watchVideoProgress.setVisibility(VISIBLE);
		} else {
			watchVideoBtn.setVisibility(VISIBLE);
			watchVideoProgress.setVisibility(GONE);
		}
	}

	/**
	 * Set on the first started slide and never cleared in this class, so together with
	 * animationRunning it lets slideButtons animate once per view.
	 */
	private boolean animationStarted;
	private float savedY;

	/**
	 * reverse true slides the view down to the bottom of the display; false stops short by the top
	 * text's height plus its bottom margin. Before the first layout the request is only stored,
	 * and a second call before then overwrites pendingValue.
	 */
	public void slideButtons(boolean reverse) {
		if (!animationStarted && !animationRunning) {
			if (!laidOut) {
				layoutPending = true;
				pendingValue = reverse;
			} else {
				savedY = getY();
				float height = computeSlideDistance(reverse);
				// The target is the current y plus the computed distance, so the view moves down
				// by that many pixels; animationRunning is cleared again in onAnimationEnd.
				Animator animator = createSlideAnimator(getY() + height);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animationRunning = false;
					}
				});
				animator.start();
				animationStarted = true;
				animationRunning = true;
			}
		}
	}

	/**
	 * Animates the view's y property with the shared elastic evaluator and a decelerating
	 * interpolator over 2500 ms.
	 */
	private Animator createSlideAnimator(float toY) {
		PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("y", toY);
		holder.setEvaluator(evaluator);
		Animator animator = ObjectAnimator.ofPropertyValuesHolder(this, holder);
		animator.setInterpolator(interpolator);
		animator.setDuration(2500);
		return animator;
	}

	/**
	 * Distance from the view's top on screen to the display bottom: a 1920 px display with the
	 * view at screen y 1500 gives 420; without reverse, a 60 px top text with a 12 px bottom
	 * margin cuts it to 348, leaving the top 72 px of the view above the display bottom.
	 */
	private float computeSlideDistance(boolean reverse) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		int y = location[1];
		float slideY = getDisplayHeight() - y;

		if (!reverse) {
			int height = topText.getHeight();
			MarginLayoutParams params = (MarginLayoutParams) topText.getLayoutParams();
			height += params.bottomMargin;
			slideY -= height;
		}
		return slideY;
	}

	private int getDisplayHeight() {
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.heightPixels;
	}

}
