// Stand-in for AndroidX's androidx.recyclerview.widget.DefaultItemAnimator, because AndroidX
// cannot be built here. The RecyclerView stand-in shows changes without animation, so this holds nothing.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
