/*
 * Extends ListView, sending each of its three constructors through initView, whose body is empty.
 * setAdapter only passes the adapter on to ListView, so this list behaves like a plain ListView.
 * RulesActivity uses it for its rules list.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class RulesListView extends ListView {
    public RulesListView(Context context) {
        super(context);
        initView(context);
    }

    public RulesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RulesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

    }


}
