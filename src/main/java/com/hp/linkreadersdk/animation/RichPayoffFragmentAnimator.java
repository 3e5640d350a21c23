/*
 * Builds staggered slide-and-fade animations for a rich payoff's title, content and coins. Each
 * builder makes one AnimatorSet per coin, delayed by the coin's index times
 * DELAY_BETWEEN_COIN_ANIMATIONS, plus one combined title-and-content set. It then chains them so
 * that starting the single returned animator starts all the others from an onAnimationStart
 * listener. The caller's listener goes on whichever animator ends last. Showing slides views up
 * from 800 px below; dismissing slides them 1200 px down.
 */
package com.hp.linkreadersdk.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hp.linkreadersdk.widget.CoinView;
import com.hp.linkreadersdk.widget.CoinsLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the show and dismiss animations of the rich payoff fragment.
 */
@Singleton
public class RichPayoffFragmentAnimator {
    @Inject
    public RichPayoffFragmentAnimator() {
    }

    /**
     * The caller should start only the returned animator; the others are started from its
     * onAnimationStart.
     */
    public Animator createRichPayoffShowAnimation(long showAnimationTime, View title, View content, CoinsLayout coins, Animator.AnimatorListener lastAnimationListener) {
        AnimatorSet titleAnimator = createShowUpAnimationForView(title);
        AnimatorSet contentAnimator = createShowUpAnimationForView(content);
        AnimatorSet textViewsAnimator = new AnimatorSet();
        textViewsAnimator.playTogether(titleAnimator, contentAnimator);

        int delayBetweenCoinsAnimations = AnimationIntervals.DELAY_BETWEEN_COIN_ANIMATIONS;
        List<Animator> coinsAnimations = createShowCoinsAnimations(showAnimationTime, delayBetweenCoinsAnimations, coins);

        // The text set waits one stagger step, so when there are coins it begins together with the
        // second coin.
        textViewsAnimator.setStartDelay(delayBetweenCoinsAnimations);
        textViewsAnimator.setDuration(showAnimationTime);
        textViewsAnimator.setInterpolator(new OvershootInterpolator());

        coinsAnimations.add(textViewsAnimator);

        // With no coins the list holds only the text set, which is then both the returned animator
        // and the one given the listener.
        final Animator firstAnimator = coinsAnimations.get(0);
        // every other animator is started when the first one starts; their start delays stagger them
        for (int i = 1; i < coinsAnimations.size(); i++) {
            final Animator current = coinsAnimations.get(i);
            firstAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    current.start();
                }
            });
        }

        // All animators share one duration, so the one with the largest start delay ends last; >=
        // lets the later entry win ties. Example: three coins have delays 0, 100 and 200 and the
        // text set 100, so the third coin gets lastAnimationListener.
        Animator lastEndingAnimator = coinsAnimations.get(0);
        for (Animator animator : coinsAnimations) {
            if (animator.getStartDelay() >= lastEndingAnimator.getStartDelay()) {
                lastEndingAnimator = animator;
            }
        }
        lastEndingAnimator.addListener(lastAnimationListener);

        return coinsAnimations.get(0);
    }

    public Animator createRichPayoffDismissAnimation(long dismissAnimationTime, View title, View content, CoinsLayout coins, Animator.AnimatorListener lastAnimationListener) {

        AnimatorSet titleAnimator = createDismissAnimationForView(title);
        AnimatorSet contentAnimator = createDismissAnimationForView(content);
        AnimatorSet textViewsAnimator = new AnimatorSet();
        textViewsAnimator.playTogether(titleAnimator, contentAnimator);

        int delayBetweenCoinsAnimations = AnimationIntervals.DELAY_BETWEEN_COIN_ANIMATIONS;
        List<Animator> coinsAnimations = createDismissCoinsAnimations(dismissAnimationTime, delayBetweenCoinsAnimations, coins);

        textViewsAnimator.setStartDelay(delayBetweenCoinsAnimations);
        textViewsAnimator.setDuration(dismissAnimationTime);

        coinsAnimations.add(textViewsAnimator);

        final Animator lastAnimator = coinsAnimations.get(coinsAnimations.size() - 1);
        // every coin animator is started when the text animator starts; their start delays stagger them
        for (int i = coinsAnimations.size() - 2; i >= 0 ; i--) {
            final Animator current = coinsAnimations.get(i);
            lastAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    current.start();
                }
            });
        }

        // The coins were listed from the last child down, so index 0 is the last child, with the
        // largest delay, and it ends last. Example: three coins give delays 200, 100 and 0, then
        // the text set at 100, so the third coin gets the listener; with no coins it is the text
        // set itself.
        coinsAnimations.get(0).addListener(lastAnimationListener);

        return coinsAnimations.get(coinsAnimations.size() - 1);
    }

    private List<Animator> createShowCoinsAnimations(long showAnimationTime, int delayBetweenCoinsAnimations, CoinsLayout coinsLayout) {
        List<Animator> coinsAnimations = new ArrayList<Animator>();
        for (int i = 0 ; i < coinsLayout.getChildCount(); i++) {
            final CoinView coin = (CoinView) coinsLayout.getChildAt(i);
            AnimatorSet coinsAnimator = createShowUpAnimationForView(coin);

            // Coins start hidden; each one is made VISIBLE when its own animation starts.
            coinsAnimator.addListener(createAnimatorListener(coin));

            coinsAnimator.setDuration(showAnimationTime);
            coinsAnimator.setStartDelay(i * delayBetweenCoinsAnimations);
            coinsAnimator.setInterpolator(new OvershootInterpolator());

            coinsAnimations.add(coinsAnimator);
        }
        return coinsAnimations;
    }

    private List<Animator> createDismissCoinsAnimations(long hideAnimationTime, int delayBetweenCoinsAnimations, CoinsLayout coinsLayout) {
        List<Animator> coinsAnimations = new ArrayList<Animator>();
        // Walking backwards puts the last child first in the list, but the delay still comes from
        // the child index, so the first child leaves first.
        for (int i = coinsLayout.getChildCount() - 1; i >= 0 ; i--) {
            CoinView coin = (CoinView) coinsLayout.getChildAt(i);
            AnimatorSet coinsAnimator = createDismissAnimationForView(coin);

            coinsAnimator.setDuration(hideAnimationTime);
            coinsAnimator.setStartDelay(i * delayBetweenCoinsAnimations);
            coinsAnimations.add(coinsAnimator);
        }
        return coinsAnimations;
    }

    private AnimatorListenerAdapter createAnimatorListener(final CoinView coin) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                coin.setVisibility(View.VISIBLE);
            }
        };
    }

    public AnimatorSet createShowUpAnimationForView(View view) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 800f, 0);
        // Six evenly spaced keyframes: alpha climbs to 0.4 over the first 80% of the duration,
        // then jumps to 1 in the last 20%.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 0.1f, 0.2f, 0.3f, 0.4f, 1);
        // Alpha is forced to 0 at once, so the view stays hidden during any start delay.
        view.setAlpha(0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translation, alpha);
        return set;
    }

    public AnimatorSet createDismissAnimationForView(View view) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, 1200f);
        // Alpha drops from 1 to 0.4 in the first 20% of the duration, then eases to 0 over the
        // rest.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0.4f, 0.3f, 0.2f, 0.1f, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translation, alpha);
        return set;
    }
}
