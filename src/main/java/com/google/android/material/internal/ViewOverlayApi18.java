package com.google.android.material.internal;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

/**
 * Implements ViewOverlayImpl on top of the platform ViewOverlay of one host view, so added drawables are drawn
 * above that view's content.
 */
class ViewOverlayApi18 implements ViewOverlayImpl {

    private final ViewOverlay viewOverlay;

    /**
     * The overlay is fetched once here, and every later add or remove goes to that same overlay
     * object.
     */
    ViewOverlayApi18(View host) {
        viewOverlay = host.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        viewOverlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        viewOverlay.remove(drawable);
    }

}
