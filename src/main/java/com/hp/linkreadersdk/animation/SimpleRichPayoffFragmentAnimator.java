/*
 * Builds plain fade animations for the rich payoff title, content and coins, with no sliding or
 * staggering. Each view gets its own alpha set; the per-view sets are grouped with playTogether,
 * and the outer set's duration is pushed down to every child, so everything fades over one span.
 * Only the dismiss builder takes a listener, which fires when that single set ends.
 */
package com.hp.linkreadersdk.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.hp.linkreadersdk.widget.CoinView;
import com.hp.linkreadersdk.widget.CoinsLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SimpleRichPayoffFragmentAnimator {

    @Inject
    public SimpleRichPayoffFragmentAnimator() {
    }

    public Animator createRichPayoffShowAnimation(long showAnimationTime, View title, View content, CoinsLayout coins) {
        AnimatorSet titleAnimator = createFadeInAnimationForView(title);
        AnimatorSet contentAnimator = createFadeInAnimationForView(content);
        AnimatorSet coinsAnimator = createFadeInAnimationForCoins(coins);

        AnimatorSet showAnimationOfImportantElements = new AnimatorSet();

        showAnimationOfImportantElements.playTogether(titleAnimator, contentAnimator, coinsAnimator);
        // AnimatorSet.setDuration overrides the durations of all child animators, including the
        // nested coin sets.
        showAnimationOfImportantElements.setDuration(showAnimationTime);

        return showAnimationOfImportantElements;
    }

    public AnimatorSet createFadeInAnimationForCoins(CoinsLayout coins) {
        List<Animator> animations = new ArrayList<Animator>();
        AnimatorSet coinsAnimation = new AnimatorSet();
        for (int i = 0; i < coins.getChildCount(); i++) {
            CoinView coin = (CoinView) coins.getChildAt(i);
            // Coins become VISIBLE at build time while their alpha is 0, so they appear only as
            // the fade runs.
            coin.setVisibility(View.VISIBLE);
            AnimatorSet animator = createFadeInAnimationForView(coin);
            animations.add(animator);
        }

        coinsAnimation.playTogether(animations);

        return coinsAnimation;
    }

    public AnimatorSet createFadeOutAnimationForCoins(CoinsLayout coins) {
        List<Animator> animations = new ArrayList<Animator>();
        AnimatorSet coinsAnimation = new AnimatorSet();
        for (int i = 0; i < coins.getChildCount(); i++) {
            CoinView coin = (CoinView) coins.getChildAt(i);
            // Visibility is forced on so that hidden coins also fade out from full alpha instead
            // of staying invisible.
            coin.setVisibility(View.VISIBLE);
            AnimatorSet animator = createDismissAnimationForView(coin);
            animations.add(animator);
        }

        coinsAnimation.playTogether(animations);

        return coinsAnimation;
    }

    public Animator createRichPayoffDismissAnimation(long dismissAnimationTime, View title, View content, CoinsLayout coins, Animator.AnimatorListener lastAnimationListener) {
        AnimatorSet titleAnimator = createDismissAnimationForView(title);
        AnimatorSet contentAnimator = createDismissAnimationForView(content);
        AnimatorSet coinsAnimator = createFadeOutAnimationForCoins(coins);

        AnimatorSet dismissAnimationOfImportantElements = new AnimatorSet();

        dismissAnimationOfImportantElements.playTogether(titleAnimator, contentAnimator, coinsAnimator);
        dismissAnimationOfImportantElements.setDuration(dismissAnimationTime);
        // The listener is on the outer set, so it fires once, after the title, the content and all
        // coins have faded.
        dismissAnimationOfImportantElements.addListener(lastAnimationListener);

        return dismissAnimationOfImportantElements;
    }

    public AnimatorSet createDismissAnimationForView(View view) {
        // Five intervals of 20% each: alpha falls to 0.4 in the first fifth, then slowly to 0.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0.4f, 0.3f, 0.2f, 0.1f, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha);
        return set;
    }

    public AnimatorSet createFadeInAnimationForView(View view) {
        // Three keyframes split the time in half: alpha reaches 0.6 at the midpoint and 1 at the
        // end. Setting alpha to 0 first hides the view before the animation starts.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 0.6f, 1);
        view.setAlpha(0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha);
        return set;
    }
}
