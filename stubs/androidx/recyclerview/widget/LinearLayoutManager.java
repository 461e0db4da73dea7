// Stand-in for AndroidX's androidx.recyclerview.widget.LinearLayoutManager, because AndroidX
// cannot be built here: the vertical layout of a RecyclerView stand-in, which tells which rows show.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.visibleRange()[0];
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.visibleRange()[1];
    }
}
