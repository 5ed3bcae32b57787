/*
 * Drives the case-opening animation on a PlayFragment's views. openCase scrolls the top container
 * away and flips the item grid, flies the items to the screen center and back, then leaves them
 * shaking in an endless loop. revealPrize stops that loop, fades the grid out and shows a
 * closed-case frame that keeps shaking until the PrizeHolder has a prize, then swaps in the prize
 * image. hideCase undoes whatever is currently shown. The topMoved and itemsFlipped flags record
 * what the last finished slide or flip left on screen, so later calls reverse only what actually
 * moved.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milevex.imbacase.state.model.CaseItem;
import com.milevex.imbacase.ui.animation.AnimatorSets;
import com.milevex.imbacase.ui.animation.CancelTrackingListener;
import com.milevex.imbacase.ui.animation2.ElasticEvaluator;
import com.milevex.imbacase.ui.animation2.SineEvaluator;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import java.util.List;
import java.util.Random;

class CaseOpenAnimator {

    private PlayFragment fragment;

    /**
     * Shared by every move animator: the same two instances drive translationX and translationY of
     * all items.
     */
    private SineEvaluator xEvaluator;
    private SineEvaluator yEvaluator;

    private long shakeDuration;
    private long shuffleStepDuration;
    private long shakeMoveDuration;
    private long shuffleDelay;

    private long playDuration;
    private long flipMinDelay;
    private long flipMaxDelay;

    private long showPrizeDuration;

    /**
     * Set when a slide or flip ends, which includes a cancel because cancel still fires
     * onAnimationEnd, and compared with the requested direction so a slide animates only the parts
     * that differ.
     */
    private boolean topMoved;
    private boolean itemsFlipped;

    /**
     * Holds the infinite shake-and-move set so hideCase and revealPrize can cancel it; null when
     * nothing loops.
     */
    private Animator currentAnimator;
    private boolean playing;

    /**
     * Added to mBottomContainer by revealPrize and kept here so hideCase can remove them if a
     * reveal is interrupted.
     */
    private FrameLayout prizeFrame;
    private ImageView prizeImage;
    /**
     * True from the start of a scripted open, hide or reveal until its last step ends; the
     * infinite shake loop does not keep it set.
     */
    private boolean animating;

    CaseOpenAnimator(PlayFragment fragment) {
        this.fragment = fragment;

        // All durations are integer resources read once at construction and later passed to
        // setDuration, so they are milliseconds.
        shakeDuration = getResources().getInteger(R.integer.shake_duration);

        playDuration = getResources().getInteger(R.integer.play_aniom_duration);
        flipMaxDelay = getResources().getInteger(R.integer.flip_max_delay);
        flipMinDelay = getResources().getInteger(R.integer.flip_min_delay);
        shuffleStepDuration = getResources().getInteger(R.integer.shuffle_step_duration);
        shakeMoveDuration = getResources().getInteger(R.integer.shake_move_duration);
        shuffleDelay = getResources().getInteger(R.integer.shuffle_delay);

        showPrizeDuration = getResources().getInteger(R.integer.show_prize_duration);

        // Both axes share the shake_move_amplitude pixel size; the x and y evaluators differ only
        // in their second and third constructor arguments.
        int maxAmplitude = getResources().getDimensionPixelSize(R.dimen.shake_move_amplitude);
        xEvaluator = new SineEvaluator(maxAmplitude, 1.0, Math.PI / 2);
        yEvaluator = new SineEvaluator(maxAmplitude, 2.0, 0.0);
        xEvaluator.calibrate(yEvaluator);
    }

    /**
     * Runs in two stages: first the slide, and only when the slide ends uncancelled are the
     * shuffle animators built, so they read item positions after the slide has run.
     */
    void openCase(Animator.AnimatorListener listener) {
        if (isLayoutReady()) {

            Animator slide = createSlideAnimator(true);
            slide.addListener(new CancelTrackingListener(listener) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // If the slide was cancelled, the caller's listener is told the open ended,
                    // and no shuffle starts.
                    if (isCancelled()) {
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                        return;
                    }
                    // flyOut is built before flyIn runs, so the x and y that createFlyFromCenter
                    // captures for each item are its place in the grid, the point it returns to.
                    Animator flyOut = createFlyOutAnimator();
                    Animator flyIn = createFlyInAnimator();

                    // Integer division: a shuffle_delay of 3000 and a shake_duration of 400 give 7
                    // repeats, so the finite shake lasts about as long as the shuffle delay.
                    int repeatCount = (int) (shuffleDelay / shakeDuration);
                    Animator shake = createShakeAnimator(repeatCount);
                    // These two repeat until currentAnimator is cancelled.
                    Animator shakeLoop = createShakeRepeatAnimator(ValueAnimator.INFINITE);
                    Animator move = createMoveAnimator(ValueAnimator.INFINITE);
                    // Built with resetPosition false, so only shake_stop runs on each item and the
                    // translation left by the finite move is kept.
                    Animator stopShaking = createResetAnimator(false);

                    // move plays in the same set as flyOut, so this delay keeps the drift from
                    // starting until the items have flown back out.
                    move.setStartDelay(flyOut.getDuration());
                    stopShaking.setDuration(0);

                    flyOut.addListener(new CancelTrackingListener(listener) {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The open counts as finished once the items are back in place, even
                            // though the shake loop keeps running.
                            animating = false;
                            super.onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                    });

                    Animator shakePlay = AnimatorSets.playTogether(shakeLoop, move);
                    // Stored so a later hideCase or revealPrize can cancel the loop; cancelling
                    // fires onAnimationEnd below, which clears playing.
                    currentAnimator = shakePlay;
                    shakePlay.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            playing = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            playing = false;
                        }
                    });

                    // Order: fly to center, finite shake, instant stop, then the looping shake
                    // together with the fly back out.
                    AnimatorSets.playSequentially(flyIn, shake, stopShaking,
                                                  AnimatorSets.playTogether(shakePlay, flyOut))
                                .start();
                }
            });
            // Set before start so isAnimating already reports the open while the slide is pending.
            animating = true;
            slide.start();
        }
    }

    /**
     * Acts only while the shake loop runs; after a reveal, or with nothing shown, the screen is
     * left as it is.
     */
    void hideIfShown(Animator.AnimatorListener listener) {
        if (isPlaying()) {
            hideCase(listener);
        }
    }

    void hideCase(Animator.AnimatorListener listener) {
        if (isLayoutReady()) {

            // Read before cancelling, because the cancel fires shakePlay's end listener, which
            // clears playing.
            boolean playSpin = playing;
            if (currentAnimator != null) {
                currentAnimator.cancel();
                currentAnimator = null;
            }

            // Removes prize views left by an interrupted revealPrize; nulling prizeImage also
            // makes the reveal's shake listener stop scheduling new rounds.
            if (fragment.mBottomContainer != null) {
                if (prizeFrame != null) {
                    fragment.mBottomContainer.removeView(prizeFrame);
                    prizeFrame = null;
                }

                if (prizeImage != null) {
                    fragment.mBottomContainer.removeView(prizeImage);
                    prizeImage = null;
                }
            }

            AnimatorSet seq = new AnimatorSet();
            List<Animator> steps = new java.util.ArrayList<>();

            // Steps are added only for what is on screen: reset shake and positions if the loop
            // ran, unflip items if flipped, slide back if moved. With none of these, only the
            // final fade-in remains.
            if (playSpin) {
                steps.add(createResetAnimator(true));
            }

            if (itemsFlipped) {
                steps.add(createItemsFlipAnimator(false));
            }

            if (topMoved) {
                steps.add(createSlideAnimator(false));
            }

            seq.addListener(new CancelTrackingListener(listener) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    super.onAnimationEnd(animation);
                }
            });

            // Always ends by fading the grid back to full opacity, since revealPrize leaves it at
            // alpha 0.
            steps.add(ObjectAnimator.ofFloat(fragment.mCaseItemsLayout, "alpha", 1));
            seq.playSequentially(steps);

            animating = true;
            seq.start();
        }
    }

    /**
     * Fades the grid in, then flips the items back to their unflipped face; itemsFlipped turns
     * false when the flip ends.
     */
    void showCaseItems() {
        if (isLayoutReady()) {
            AnimatorSets.playSequentially(ObjectAnimator.ofFloat(fragment.mCaseItemsLayout, "alpha", 1),
                                          createItemsFlipAnimator(false))
                        .start();
        }
    }

    /**
     * isPlaying and isPlayingSequence both return the shake-loop flag.
     */
    boolean isPlaying() {
        return playing;
    }

    boolean isPlayingSequence() {
        return playing;
    }

    boolean isAnimating() {
        return animating;
    }

    /**
     * Turns the shaking grid into one closed case. The loop is cancelled, the items are reset and
     * faded out, then a case frame in mBottomContainer fades in and shakes in rounds until
     * prizeHolder reports a prize. The listener is attached only to the final sequence.
     */
    void revealPrize(final View backView, final PrizeHolder prizeHolder, Animator.AnimatorListener listener) {
        if (isLayoutReady()) {
            if (currentAnimator != null && currentAnimator.isRunning()) {
                currentAnimator.cancel();
                currentAnimator = null;
            }

            final Animator resetAnimator = createResetAnimator(true);
            Animator hideItems = ObjectAnimator.ofFloat(fragment.mCaseItemsLayout, "alpha", 0);
            hideItems.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The grid is reshuffled only once it is fully transparent, so the new order
                    // is never seen changing.
                    fragment.mCaseItemsLayout.shuffle();
                }
            });

            final ViewGroup container = fragment.mBottomContainer;
            prizeFrame = createPrizeFrame(backView);
            prizeImage = createPrizeImage();

            // The frame starts invisible for the showPrize fade; createPrizeImage has already made
            // the image invisible at 0.2 scale.
            prizeFrame.setAlpha(0);
            container.addView(prizeFrame);
            container.addView(prizeImage);

            Animator showPrize = ObjectAnimator.ofFloat(prizeFrame, "alpha", 1);

            Animator shakeStop = loadAnimatorForTarget(prizeFrame, R.animator.shake_stop);

            Animator alpha_0 = ObjectAnimator.ofFloat(prizeFrame, "alpha", 0.0f).setDuration(150);
            Animator alpha_1 = ObjectAnimator.ofFloat(prizeFrame, "alpha", 1.0f).setDuration(150);

            // Used only as a template and never started itself; each shake round is a clone of it,
            // playing 10 cycles (one plus 9 repeats).
            final ValueAnimator delayBeforeShake = (ValueAnimator) loadAnimatorForTarget(prizeFrame, R.animator.shake);
            delayBeforeShake.setRepeatCount(9);

            // hideFrame shrinks the frame to nothing while half-fading it; showImage grows the
            // image from 0.2 to full size and fades it in.
            ObjectAnimator hideFrame = ObjectAnimator.ofPropertyValuesHolder(prizeFrame,
                                                                             PropertyValuesHolder.ofFloat("scaleX", 0),
                                                                             PropertyValuesHolder.ofFloat("scaleY", 0),
                                                                             PropertyValuesHolder
                                                                                               .ofFloat("alpha", 0.5f));

            ObjectAnimator showImage = ObjectAnimator.ofPropertyValuesHolder(prizeImage,
                                                                             PropertyValuesHolder.ofFloat("scaleX", 1),
                                                                             PropertyValuesHolder.ofFloat("scaleY", 1),
                                                                             PropertyValuesHolder
                                                                                               .ofFloat("alpha", 1f));
            // Only hideFrame gets an explicit 1500 ms; showImage keeps the default duration.
            hideFrame.setDuration(1500);

            // The first round plays together with showPrize; every later round is cloned inside
            // this listener.
            final ValueAnimator shake = delayBeforeShake.clone();
            shake.addListener(new AnimatorListenerAdapter() {

                // Persists across rounds because each new clone is given this same listener
                // instance.
                private int count = 0;

                @Override
                public void onAnimationEnd(Animator animation) {
                    count++;
                    // A null prizeImage means hideCase has removed the views, so the loop stops
                    // without starting another round.
                    if (prizeImage != null) {
                        if (!prizeHolder.hasPrize()) {
                            ValueAnimator anim = delayBeforeShake.clone();
                            anim.addListener(this);
                            // count rises by two per round (the increment above plus this
                            // pre-increment), so successive rounds repeat 9, 9, 18, 18, 27, 27,
                            // 27, 36, … and are capped at 50.
                            anim.setRepeatCount(Math.min(9 + ++count / 5 * 9, 50));
                            anim.start();
                        } else {
                            CaseItem prize = prizeHolder.getPrize();
                            // Coin prizes use a local drawable; other prizes load their icon URL
                            // into prizeImage through Picasso.
                            if (prize.isCoins()) {
                                prizeImage.setImageResource(R.drawable.ic_coins);
                            } else {
                                Picasso.with(getContext())
                                           .load(prize.getIconUrl())
                                           .into(prizeImage);
                            }

                            // A 1500 ms bounce: the scale goes 1 → 1.2 → 0.8 → 1 on both axes.
                            Animator showAnimation = ObjectAnimator.ofPropertyValuesHolder(prizeImage,
                                                                                           PropertyValuesHolder
                                                                                                               .ofFloat("scaleX",
                                                                                                                        1,
                                                                                                                        1.2f,
                                                                                                                        0.8f,
                                                                                                                        1),
                                                                                           PropertyValuesHolder
                                                                                                               .ofFloat("scaleY",
                                                                                                                        1,
                                                                                                                        1.2f,
                                                                                                                        0.8f,
                                                                                                                        1));
                            showAnimation.setDuration(1500);

                            // Final stage: stop the shake and shrink the frame, grow the image in,
                            // bounce it, then end animating and take both views out of the
                            // container.
                            AnimatorSets.playSequentiallyWithListener(new CancelTrackingListener(listener) {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animating = false;
                                    super.onAnimationEnd(animation);
                                    container.removeView(prizeFrame);
                                    container.removeView(prizeImage);
                                }
                            }, AnimatorSets.playTogether(shakeStop, hideFrame), showImage, showAnimation).start();
                        }
                    }
                }
            });

            animating = true;
            // Entry sequence: reset item shake and positions, fade the grid out, then fade the
            // frame in while the first shake round plays.
            AnimatorSets.playSequentially(resetAnimator, hideItems, AnimatorSets.playTogether(showPrize, shake))
                        .start();
        }
    }

    /**
     * Builds one set whose parts all start together. Scroll and height are added only when
     * topMoved differs from up, and the flip only when itemsFlipped differs; a repeated call
     * yields an empty set that just updates topMoved.
     */
    private Animator createSlideAnimator(boolean up) {
        AnimatorSet slide = new AnimatorSet();

        if (up != topMoved) {
            slide.playTogether(createScrollAnimator(up));
            slide.playTogether(createHeightAnimator(up));
        }

        if (up != itemsFlipped) {
            slide.playTogether(createItemsFlipAnimator(up));
        }

        slide.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                topMoved = up;
            }
        });

        return slide;
    }

    private Animator createScrollAnimator(boolean down) {
        // true scrolls mRoot down by the top container's height; false scrolls back to 0.
        int scrollY = down ? fragment.mTopContainer.getHeight() : 0;
        Animator scroll = ObjectAnimator.ofInt(fragment.mRoot, "scrollY", scrollY);
        scroll.setDuration(playDuration);
        return scroll;
    }

    private Animator createHeightAnimator(boolean down) {
        // Example: with a root of 1600 px and a top container of 400 px, true targets 2000 px and
        // false targets 1200 px.
        int height = down ? (fragment.mRoot.getHeight() + fragment.mTopContainer.getHeight()) : (fragment.mRoot
                        .getHeight() - fragment.mTopContainer.getHeight());
        return new HeightAnimator(fragment.mRoot, height);
    }

    /**
     * For each item, flips the image and fades its text (to 0 when flip is true, to 1 otherwise),
     * staggered by computeDelay; itemsFlipped takes the new state when the whole set ends.
     */
    private Animator createItemsFlipAnimator(boolean flip) {
        List<View> views = getItemViews();

        AnimatorSet items = new AnimatorSet();
        for (int i = 0; i < views.size(); i++) {
            View item = views.get(i);
            FlipImageView img  = item.findViewById(R.id.case_item_image);
            View         text = item.findViewById(R.id.case_item_text);

            AnimatorSet all = new AnimatorSet();
            all.playTogether(createFlipImageAnimator(img, flip), createAlphaAnimator(text, flip));
            all.setStartDelay(computeDelay(i, views.size()));

            items.playTogether(all);
        }

        items.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                itemsFlipped = flip;
            }
        });
        return items;
    }

    /**
     * The loop adds the same term speedK − 1 times. Example with length 4, max 100 and min 40:
     * step = (400 − 40) / 3 = 120 and decrease = −20. Index 0 gets 0, index 1 gets 2·(−20)+120 =
     * 80, index 2 gets 2·60 = 120, and index 3 gets 3·40 = 120.
     */
    private long computeDelay(int index, int length) {
        int  speedK   = index + 1;
        long step     = (length * flipMaxDelay - flipMinDelay) / (length - 1);
        long decrease = flipMaxDelay - step;
        long delay    = 0;
        for (int i = 1; i < speedK; i++) {
            delay += speedK * decrease + step;
        }
        return delay;
    }

    private Animator createAlphaAnimator(View view, boolean flip) {
        return ObjectAnimator.ofFloat(view, "alpha", (flip ? 0 : 1));
    }

    private Animator createFlipImageAnimator(FlipImageView img, boolean flip) {
        // With flip true, flip_first_img runs on the first image and then flip_sec_img on the
        // second; false swaps which image gets which animation, turning the card back.
        ImageView firstImg  = flip ? img.getFirstImg() : img.getSecImg();
        ImageView secondImg = !flip ? img.getFirstImg() : img.getSecImg();
        return AnimatorSets.playSequentially(loadAnimatorForTarget(firstImg, R.animator.flip_first_img),
                                             loadAnimatorForTarget(secondImg, R.animator.flip_sec_img));
    }

    /**
     * Finite variant used during the shuffle: the shake and the move each repeat the given count.
     */
    private Animator createShakeAnimator(int repeat) {
        return AnimatorSets.playTogether(createShakeRepeatAnimator(repeat), createMoveAnimator(repeat));
    }

    /**
     * Each item gets its own clone of the shake resource, with a random start delay below one
     * cycle so the items shake out of step; nextInt needs the duration to be positive.
     */
    private Animator createShakeRepeatAnimator(int repeat) {
        List<View> items = getItemViews();

        Random   r   = new Random();
        Animator set = new AnimatorSet();

        ValueAnimator mainShakeAnim = (ValueAnimator) loadAnimator(R.animator.shake);
        for (View item : items) {
            ValueAnimator shake = mainShakeAnim.clone();

            shake.setTarget(item);
            shake.setRepeatCount(repeat);
            shake.setStartDelay(r.nextInt((int) shake.getDuration()));

            ((AnimatorSet) set).playTogether(shake);
        }
        return set;
    }

    private Animator createMoveAnimator(int repeat) {
        List<View> items = getItemViews();

        Random   r   = new Random();
        Animator set = new AnimatorSet();
        // ValueAnimator.INFINITE is −1, so the endless loop uses shake_move_duration and a finite
        // repeat uses shake_duration.
        long     d   = repeat == -1 ? shakeMoveDuration : shakeDuration;
        for (View item : items) {
            // Both holders start from the item's current translation; the motion comes from
            // xEvaluator and yEvaluator.
            ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(item,
                                                                        PropertyValuesHolder
                                                                                            .ofFloat("translationX", item
                                                                                                                        .getTranslationX()),
                                                                        PropertyValuesHolder
                                                                                            .ofFloat("translationY", item
                                                                                                                        .getTranslationY()));
            // Indexes 0 and 1 follow the order the holders were passed: translationX, then
            // translationY.
            move.getValues()[0].setEvaluator(xEvaluator);
            move.getValues()[1].setEvaluator(yEvaluator);

            move.setDuration(d);
            move.setRepeatCount(repeat);
            // REVERSE plays every other cycle backwards, so repeats continue from where the last
            // one stopped instead of jumping.
            move.setRepeatMode(ObjectAnimator.REVERSE);
            move.setStartDelay(r.nextInt((int) move.getDuration()));

            ((AnimatorSet) set).playTogether(move);
        }
        return set;
    }

    /**
     * Plays a clone of shake_stop on each item; with resetPosition true it also animates the
     * translation back to 0, undoing the drift.
     */
    private Animator createResetAnimator(boolean resetPosition) {
        List<View> items = getItemViews();

        Animator mainShakeStop = loadAnimator(R.animator.shake_stop);

        AnimatorSet resetSet = new AnimatorSet();
        for (View item : items) {
            Animator shakeStop = mainShakeStop.clone();

            shakeStop.setTarget(item);

            resetSet.playTogether(shakeStop);

            if (resetPosition) {
                resetSet.playTogether(ObjectAnimator.ofPropertyValuesHolder(item,
                                                                            PropertyValuesHolder
                                                                                                .ofFloat("translationX", 0),
                                                                            PropertyValuesHolder
                                                                                                .ofFloat("translationY", 0)));
            }
        }
        return resetSet;
    }

    /**
     * Every item heads for the point at half the display width and height; the set's duration
     * overrides the duration of each child.
     */
    private Animator createFlyInAnimator() {
        List<View> items = getItemViews();

        AnimatorSet result  = new AnimatorSet();
        DisplayMetrics metr = getContext().getResources().getDisplayMetrics();
        int            x    = metr.widthPixels / 2;
        int            y    = metr.heightPixels / 2;
        for (View v : items) {
            result.playTogether(createFlyToCenter(v, x, y));
        }

        result.setDuration(shuffleStepDuration);
        return result;
    }

    private Animator createFlyOutAnimator() {
        List<View> items = getItemViews();

        AnimatorSet result  = new AnimatorSet();
        DisplayMetrics metr = getContext().getResources().getDisplayMetrics();
        int            x    = metr.widthPixels / 2;
        int            y    = metr.heightPixels / 2;
        for (View v : items) {
            result.playTogether(createFlyFromCenter(v, x, y));
        }

        result.setDuration(shuffleStepDuration);
        return result;
    }

    /**
     * The item's top-left is moved so that its center lands on (x, y); for example, x = 540 and a
     * 200 px wide item give to_x = 440.
     */
    private Animator createFlyToCenter(View v, int x, int y) {
        ElasticEvaluator boost = new ElasticEvaluator(shuffleStepDuration);

        float from_x = v.getX();
        float to_x   = x - v.getWidth() / 2;

        float from_y = v.getY();
        float to_y   = y - v.getHeight() / 2;

        PropertyValuesHolder xh = PropertyValuesHolder.ofFloat("x", from_x, to_x);
        PropertyValuesHolder yh = PropertyValuesHolder.ofFloat("y", from_y, to_y);

        xh.setEvaluator(boost);
        yh.setEvaluator(boost);

        return ObjectAnimator.ofPropertyValuesHolder(v, xh, yh);
    }

    /**
     * Uses the same positions as createFlyToCenter with start and end swapped: from the center
     * back to where the item is when this is built.
     */
    private Animator createFlyFromCenter(View v, int x, int y) {
        ElasticEvaluator boost = new ElasticEvaluator(shuffleStepDuration);

        float from_x = v.getX();
        float to_x   = x - v.getWidth() / 2;

        float from_y = v.getY();
        float to_y   = y - v.getHeight() / 2;

        PropertyValuesHolder xh = PropertyValuesHolder.ofFloat("x", to_x, from_x);
        PropertyValuesHolder yh = PropertyValuesHolder.ofFloat("y", to_y, from_y);

        xh.setEvaluator(boost);
        yh.setEvaluator(boost);

        return ObjectAnimator.ofPropertyValuesHolder(v, xh, yh);
    }

    /**
     * A closed-case background centered in its parent and sized by opening_case_width and
     * opening_case_height.
     */
    private FrameLayout createPrizeFrame(View backView) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundResource(R.drawable.prize_closed_case);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.opening_case_width), (int) getResources().getDimension(R.dimen.opening_case_height));
        params.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(params);

        return frameLayout;
    }

    /**
     * Uses the frame's size and gravity so it sits over the frame; it starts invisible at 20%
     * scale, ready for showImage.
     */
    private ImageView createPrizeImage() {
        ImageView image = new ImageView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.opening_case_width), (int) getResources().getDimension(R.dimen.opening_case_height));
        params.gravity = Gravity.CENTER;
        image.setLayoutParams(params);

        image.setAlpha(0f);
        image.setScaleX(0.2f);
        image.setScaleY(0.2f);

        return image;
    }

    /**
     * Inflates a fresh animator from XML on every call, so each caller gets its own instance.
     */
    private Animator loadAnimatorForTarget(Object target, int animatorResId) {
        Animator animator = loadAnimator(animatorResId);
        animator.setTarget(target);
        return animator;
    }

    private Animator loadAnimator(int animatorResId) {
        return AnimatorInflater.loadAnimator(getContext(), animatorResId);
    }

    private Context getContext() {
        return fragment.getContext();
    }

    private Resources getResources() {
        return getContext().getResources();
    }

    private List<View> getItemViews() {
        return fragment.mCaseItemsLayout.getViews();
    }

    /**
     * Every public entry point checks this; mCaseItemsLayout is null before binding and after
     * PlayFragmentBinding.unbind.
     */
    private boolean isLayoutReady() {
        return fragment.mCaseItemsLayout != null;
    }

    /**
     * Carries the prize to the reveal loop, which checks hasPrize after each shake round; setPrize
     * also notifies listener if one is set.
     */
    static class PrizeHolder {

        private PrizeCallback listener;

        private CaseItem prize;

        interface PrizeCallback {
            void onPrizeReady(CaseItem prize);
        }

        boolean hasPrize() {
            return prize != null;
        }

        CaseItem getPrize() {
            return prize;
        }

        /**
         * Passing null clears the prize, so hasPrize returns false again.
         */
        void setPrize(CaseItem prize) {
            this.prize = prize;
            if (this.listener != null) {
                this.listener.onPrizeReady(prize);
            }
        }
    }
}
