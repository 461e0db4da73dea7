/*
 * Contract for adding and removing drawables drawn over a view.
 */
package com.google.android.material.internal;

import android.graphics.drawable.Drawable;

public interface ViewOverlayImpl {

    void add(Drawable drawable);

    void remove(Drawable drawable);

}
