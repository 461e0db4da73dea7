// Stand-in for AndroidX's androidx.drawerlayout.widget.DrawerLayout, because AndroidX cannot be built
// here. A FrameLayout whose children with a horizontal layout_gravity (start, end, left, right) are
// drawers: hidden until opened, and then shown over the content.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private Drawable statusBarBackground;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    /** Shows the drawer on the given side (Gravity.START, LEFT, END or RIGHT). */
    public void openDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) == side) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) != 0) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /** The drawable drawn behind the status bar, over the top inset of this layout. */
    public void setStatusBarBackground(int resId) {
        statusBarBackground = resId != 0 ? getContext().getDrawable(resId) : null;
        invalidate();
    }

    /** Gravity.LEFT or RIGHT for a drawer, 0 for content. */
    private int drawerSide(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        WindowInsets insets = getRootWindowInsets();
        if (statusBarBackground != null && insets != null && insets.getSystemWindowInsetTop() > 0) {
            statusBarBackground.setBounds(0, 0, getWidth(), insets.getSystemWindowInsetTop());
            statusBarBackground.draw(canvas);
        }
    }
}
