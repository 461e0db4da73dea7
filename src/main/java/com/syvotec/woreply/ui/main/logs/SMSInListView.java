/*
 * A ListView for incoming SMS that adds a load-more footer, made of a label and a progress bar,
 * and asks its adapter for older messages when the label is tapped. Every constructor calls init,
 * so the footer exists before any adapter is set. The view also registers itself as its own scroll
 * listener, and both scroll callbacks are empty.
 */
package com.syvotec.woreply.ui.main.logs;

import app.sms.list.SmsListAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvotec.woreply.R;

public class SMSInListView extends ListView implements AbsListView.OnScrollListener {

  @BindView(R.id.label_load_more_list_view)
  TextView mLabLoadMore;
  @BindView(R.id.progressBar_load_more_list_view)
  ProgressBar mProgressBarLoadMore;

  private boolean loading = false;
  private SmsListAdapter adapter;

  public SMSInListView(Context context) {
    super(context);
    init(context);
  }

  public SMSInListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SMSInListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_load_more_footer_view, this, false);
    // Binds the footer's label and progress bar into this view's fields. The click listener set
    // next needs mLabLoadMore to be non-null.
    ButterKnife.bind(this, layout);
    mLabLoadMore.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          // Any exception from this call is caught and ignored, including one from a tap before
          // setAdapter has stored an adapter.
          adapter.loadOlder(true);
        } catch (Exception e) {

        }
      }
    });
    SMSInListView.this.addFooterView(layout);
    super.setOnScrollListener(this);
  }


  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  public View getLoadMoreButton() {
    return mLabLoadMore;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // Keeps the adapter for the footer's click handler. The cast fails for any adapter that is not
    // an SmsListAdapter.
    this.adapter = (SmsListAdapter) adapter;
    super.setAdapter(adapter);
  }

}
