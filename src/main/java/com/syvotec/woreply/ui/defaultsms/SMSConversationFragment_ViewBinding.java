/*
 * Binds the views of SMSConversationFragment. The constructor looks up each required view in the
 * source view and assigns it to the fragment's fields. It also attaches a debounced click listener
 * to the empty view, which forwards clicks to onClickEmptyView. unbind reverses this by nulling
 * those fields and detaching the listener; it may run only once per binding.
 */
package com.syvotec.woreply.ui.defaultsms;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirodor.base.ui.StatefulRecyclerView;
import com.syvotec.woreplycn.R;

/**
 * 会话界面
 */
public class SMSConversationFragment_ViewBinding implements Unbinder {
    private SMSConversationFragment target;

    /**
     * Holds the empty view so that unbind can still remove its listener after target.tvEmptyView
     * has been set to null.
     */
    private View viewEmpty;

    @UiThread
    public SMSConversationFragment_ViewBinding(final SMSConversationFragment target, View source) {
        this.target = target;

        View view;
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.smsconvs_recycler_view, "field 'recyclerView'", StatefulRecyclerView.class);
        // The empty view is looked up once with findRequiredView and then cast. This is because
        // the same view supplies both the tvEmptyView field and the click target.
        view = Utils.findRequiredView(source, R.id.empty_view, "field 'tvEmptyView' and method 'onClickEmptyView'");
        target.tvEmptyView = Utils.castView(view, R.id.empty_view, "field 'tvEmptyView'", TextView.class);
        viewEmpty = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEmptyView();
            }
        });
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    }


    @Override
    public void unbind() {
        SMSConversationFragment target = this.target;
        // A null target means unbind has already run, so a second call throws instead of failing
        // later.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.tvEmptyView = null;
        target.fab = null;

        // Clearing the listener drops the anonymous class's captured reference to the fragment.
        viewEmpty.setOnClickListener(null);
        viewEmpty = null;
    }
}
