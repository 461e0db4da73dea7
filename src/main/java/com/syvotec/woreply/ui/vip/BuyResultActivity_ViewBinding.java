/*
 * Connects BuyResultActivity to its layout. The constructor looks up each required view by id,
 * casts it into the matching field of the target and attaches a debouncing click listener to
 * btn_buy_ok that calls onSendEmail. unbind reverses this by nulling those fields and removing the
 * listener, and it can be called only once.
 */
package com.syvotec.woreply.ui.vip;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvotec.woreply.R;

public class BuyResultActivity_ViewBinding implements Unbinder {
  private BuyResultActivity target;

  /**
   * Kept so that unbind can detach the click listener from the same button.
   */
  private View view2131297636;

  @UiThread
  public BuyResultActivity_ViewBinding(final BuyResultActivity target, View source) {
    this.target = target;

    View view;
    target.tvBuyResult1 = Utils.findRequiredViewAsType(source, R.id.tv_buy_result_1, "field 'tvBuyResult1'", TextView.class);
    target.tvBuyResultCode = Utils.findRequiredViewAsType(source, R.id.tv_buy_result_code, "field 'tvBuyResultCode'", TextView.class);
    target.tvBuyResult2 = Utils.findRequiredViewAsType(source, R.id.tv_buy_result_2, "field 'tvBuyResult2'", TextView.class);
    target.etEmail1 = Utils.findRequiredViewAsType(source, R.id.et_email_1, "field 'etEmail1'", EditText.class);
    target.etEmail2 = Utils.findRequiredViewAsType(source, R.id.et_email_2, "field 'etEmail2'", EditText.class);
    target.rlCode = Utils.findRequiredViewAsType(source, R.id.rl_code, "field 'rlCode'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_buy_ok, "method 'onSendEmail'");
    view2131297636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyResultActivity target = this.target;
    // A second call finds target already cleared by the first and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBuyResult1 = null;
    target.tvBuyResultCode = null;
    target.tvBuyResult2 = null;
    target.etEmail1 = null;
    target.etEmail2 = null;
    target.rlCode = null;

    view2131297636.setOnClickListener(null);
    view2131297636 = null;
  }
}
