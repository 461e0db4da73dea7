/*
 * A ListView subclass with no added behavior. Each constructor defers to ListView and calls an
 * empty initView, and setAdapter only forwards to the superclass. ReplyRulesActivity casts the
 * listRules view to this type.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ReplyRulesListView extends ListView {
    public ReplyRulesListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

    }

    public ReplyRulesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReplyRulesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }
}
