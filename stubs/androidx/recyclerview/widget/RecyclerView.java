// Stand-in for AndroidX's androidx.recyclerview.widget.RecyclerView, because AndroidX cannot be built
// here. A vertical list that makes and binds one view per adapter item, each a child of this view in
// item order, and that scrolls its content by its scroll position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private OnScrollListener scrollListener;
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        bindItems();
    }

    /** Rows are always laid out one under the other; the manager reports on this list. */
    public void setLayoutManager(LayoutManager layoutManager) {
        layoutManager.recyclerView = this;
    }

    /** Rows here appear and change at once, without animation, so the animator is not used. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** A layout hint; this list lays itself out again after every change anyway. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** @deprecated as in AndroidX. */
    @Deprecated
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Scrolls so that the item at the position is at the top, or as far as the list goes. */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        int bottom = getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom();
        int max = Math.max(0, bottom - getHeight());
        scrollTo(0, Math.min(holders.get(position).itemView.getTop(), max));
    }

    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    /** Rows keep their own height however many there are; the list shows what fits and scrolls. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    /**
     * Makes the rows match the adapter: the holder at each position is bound again, new positions
     * get a new holder (all items here have the one view type, 0), rows past the end are removed.
     */
    void bindItems() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            if (position == holders.size()) {
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            ViewHolder holder = holders.get(position);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1).position = NO_POSITION;
            removeViewAt(holders.size());
        }
    }

    /** Positions of the first and last rows that show in the list's height, or NO_POSITION. */
    int[] visibleRange() {
        int first = NO_POSITION;
        int last = NO_POSITION;
        int top = getScrollY();
        int bottom = top + getHeight();
        for (int i = 0; i < holders.size(); i++) {
            View v = holders.get(i).itemView;
            // Before the first layout nothing has a size yet: every row counts as shown.
            if (getHeight() == 0 || (v.getBottom() > top && v.getTop() < bottom)) {
                if (first == NO_POSITION) {
                    first = i;
                }
                last = i;
            }
        }
        return new int[]{first, last};
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Every list showing this adapter binds its rows again. */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(recyclerViews)) {
                rv.bindItems();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The item's position in the adapter, or NO_POSITION once the row is gone. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        /** The number of items in the adapter of the list. */
        public int getItemCount() {
            Adapter a = recyclerView == null ? null : recyclerView.adapter;
            return a == null ? 0 : a.getItemCount();
        }

        /** The number of rows that show in the list's height. */
        public int getChildCount() {
            if (recyclerView == null) {
                return 0;
            }
            int[] range = recyclerView.visibleRange();
            return range[0] == NO_POSITION ? 0 : range[1] - range[0] + 1;
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
