package com.brirodor.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView that the SMS list layouts name. It behaves as the RecyclerView it extends;
 * the class exists so that the layouts and bindings can name it.
 */
public class StatefulRecyclerView extends RecyclerView {

    public StatefulRecyclerView(Context context) {
        super(context);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
