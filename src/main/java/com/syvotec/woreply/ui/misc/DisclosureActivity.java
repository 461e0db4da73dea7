/*
 * Shows two privacy disclosure texts and lets the user decline or accept. Declining asks for
 * confirmation and finishes the screen only on choice 0. Accepting records the agreement through
 * AppStateUtils and opens NewGuideActivity. ButterKnife.bind in onCreate fills the two TextView
 * fields before showDisclosureText uses them.
 */
package com.syvotec.woreply.ui.misc;

import io.reactivex.Observable;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ui.guide.NewGuideActivity;
import com.syvotec.woreply.utils.AppStateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DisclosureActivity extends BaseSubActivity {

    @BindView(R.id.tvDisclosureContent0)
    TextView tvDisclosureContent0;
    @BindView(R.id.tvDisclosureContent1)
    TextView tvDisclosureContent1;

    private void showDisclosureText() {
        // String.format with no arguments still parses format syntax, so a literal percent sign in
        // these resources must be written as %%.
        String disclosureText = String.format(getString(R.string.privacy_disclosure_0));
        tvDisclosureContent0.setText(Html.fromHtml(disclosureText));
        disclosureText = String.format(getString(R.string.privacy_disclosure_1));
        tvDisclosureContent1.setText(Html.fromHtml(disclosureText));
        // The second text gets LinkMovementMethod so links in its HTML respond to taps. The first
        // text only scrolls inside its view.
        tvDisclosureContent1.setMovementMethod(LinkMovementMethod.getInstance());
        tvDisclosureContent0.setMovementMethod(new ScrollingMovementMethod());
    }
    
    private void acceptDisclosure(Boolean result) {
        // This is called from the subscriber in onClickConfirm0 and writes the agreement flag.
        AppStateUtils.markPrivacyAgreed(this);
    }

    public void onClickCancel0(View view) {
        DialogUtils.showConfirmDialog(DisclosureActivity.this, R.string.menu_exit, R.string.decline_auth_msg, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                // Only the button reported as 0 closes the screen. Any other choice leaves the
                // disclosure open.
                if (which == 0) {
                    finish();
                }
            }
        });
    }

    public void onClickConfirm0(View view) {
        // observeOn(mainThread) delivers the value in a later main-thread message. The agreement
        // is therefore recorded after startActivity below has already been called.
        Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            this.acceptDisclosure(result);
        });
        // This screen is not finished here, so it stays on the back stack beneath the guide.
        Intent intent = new Intent(DisclosureActivity.this, NewGuideActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding runs right after setContentView, so both TextView fields are set before
        // super.onCreate and showDisclosureText.
        setContentView(R.layout.activity_disclosure);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showDisclosureText();
    }

}
