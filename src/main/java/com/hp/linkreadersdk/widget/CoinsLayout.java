/*
 * Holds up to four CoinView children in one horizontal row. Every insertion passes through the
 * addView override, which rejects other view types, ignores coins beyond the limit and sets
 * margins by screen size. addCoin adds each coin hidden and realigns the whole row.
 * makeCoinsVisible later reveals all the coins together, and setCoinsOrientation passes a layout
 * orientation to every coin.
 */
package com.hp.linkreadersdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hp.linkreadersdk.coins.tip.CoinTipData;
import com.hp.linkreadersdk.utils.Log;

/**
 * A layout intended for coins (PayoffAction). Each coin has a defined visual style and this layout
 * handles adding a margin to each coin and not exceeding the maximum number of allowed coins.
 */
public class CoinsLayout extends LinearLayout {

    /**
     * Margins are raw pixels passed to setMargins.
     */
    public static final int COIN_MARGIN = 10;
    public static final int MAX_VIEWS = 4;
    private static final int COIN_HORIZONTAL_MARGIN = 20;

    public CoinsLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public CoinsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public CoinsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void setOrientation(int orientation) {
        // Only HORIZONTAL is accepted; the constructors pass it, and any other value throws.
        if (orientation != HORIZONTAL) {
            throw new IllegalStateException("You cannot set the CoinsLayout orientation");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        if (!(child instanceof CoinView)) {
            throw new IllegalArgumentException("child View must be an CoinView instance");
        }

        // With four children already present the call returns silently: the coin is not added and
        // no error is raised.
        if (getChildCount() == MAX_VIEWS) {
            return;
        }

        // The cast assumes LinearLayout params; params of another class would throw
        // ClassCastException.
        LayoutParams layoutParams = (LayoutParams) params;
        // Small and normal screens get 10 px left and right and 5 px top and bottom. Larger
        // screens get 20 px and 10 px.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: {
                layoutParams.setMargins(COIN_MARGIN, COIN_MARGIN / 2, COIN_MARGIN, COIN_MARGIN / 2);
            } break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                layoutParams.setMargins(COIN_MARGIN, COIN_MARGIN / 2, COIN_MARGIN, COIN_MARGIN / 2);
            } break;
            default: {
                layoutParams.setMargins(COIN_HORIZONTAL_MARGIN, COIN_MARGIN, COIN_HORIZONTAL_MARGIN, COIN_MARGIN);
                break;
            }
        }

        super.addView(child, index, layoutParams);
    }

    /**
     * Adds a coin to the layout and hides it.
     *
     * @param coin the coin view to add
     */
    public void addCoin(CoinView coin) {
        // Added hidden so the whole row can appear at once through makeCoinsVisible.
        coin.setVisibility(INVISIBLE);
        addView(coin);

        // Every coin is realigned because alignment depends on the total count. With 3 or more
        // coins the first is left, the last is right and the rest are centered.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            setCoinAlign((CoinView) getChildAt(i), childCount, i);
        }

    }

    public void makeCoinsVisible() {
        Log.d("LIVELINK_SDK", "CoinsLayout:makeCoinsVisible:64 getChildCount():"+getChildCount(), null);
        // addView rejects any other type, so every child is a CoinView and the cast holds.
        for (int i = 0; i < getChildCount(); i++) {
            ((CoinView) getChildAt(i)).setVisibility(VISIBLE);
        }
    }

    /**
     * The orientation goes to each coin's inner layout; label line caps still follow the device
     * orientation.
     */
    public void setCoinsOrientation(int orientation) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CoinView) getChildAt(i)).setOrientation(orientation);
        }
    }

    /**
     * For example, 1 coin gets CENTER, 2 get LEFT and RIGHT, and 4 get LEFT, CENTER, CENTER,
     * RIGHT. From addCoin, childCount is always at least 1.
     */
    private void setCoinAlign(CoinView coinView, int childCount, int i) {
        if (childCount == 1) {
            coinView.setAlign(CoinTipData.Align.CENTER);
        } else if (childCount == 2) {
            if (i == 0) {
                coinView.setAlign(CoinTipData.Align.LEFT);
            } else {
                coinView.setAlign(CoinTipData.Align.RIGHT);
            }
        } else {
            if (i == 0) {
                coinView.setAlign(CoinTipData.Align.LEFT);
            } else if (i < childCount - 1) {
                coinView.setAlign(CoinTipData.Align.CENTER);
            } else {
                coinView.setAlign(CoinTipData.Align.RIGHT);
            }
        }
    }

    public void removeCoins() {
        removeAllViews();
    }

    public boolean isEmpty() {
        // True right after removeCoins, or before any coin has been added.
        return getChildCount() == 0;
    }
}
