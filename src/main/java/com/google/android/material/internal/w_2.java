package com.google.android.material.internal;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

/**
 * Implements x_2 on top of the platform ViewOverlay of one host view, so added drawables are drawn
 * above that view's content.
 */
class w_2 implements x_2 {

    private final ViewOverlay a;

    /**
     * The overlay is fetched once here, and every later add or remove goes to that same overlay
     * object.
     */
    w_2(View host) {
        a = host.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        a.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        a.remove(drawable);
    }

}
