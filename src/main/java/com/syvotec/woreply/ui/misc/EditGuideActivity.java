/*
 * Shows a guide screen. Three text views are filled from HTML string resources with tappable
 * links. A video button asks for confirmation before opening a browser, and it is hidden for
 * channels that AppStateUtils.isProCnLikeChannel reports. The remaining public methods take the
 * clicked View: one opens the permission guide from AppStateUtils, and the others start
 * EditRuleActivity with a rule type in the "ruleType" extra. The video button is bound through
 * ButterKnife.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.utils.AppStateUtils;

public class EditGuideActivity extends BaseSubActivity {
    @BindView(R.id.tv_show_video_in_guide)
    TextView tvBtnShowVideoInGuide;

    /**
     * This uses tvBtnShowVideoInGuide, so it must run after ButterKnife.bind in onCreate.
     */
    private void setupGuideViews() {
        fillGuideTextOne();
        fillGuideTextTwo();
        fillGuideTextThree();
        setupPlaceholderOne();
        setupPlaceholderTwo();
        if (AppStateUtils.isProCnLikeChannel(this)) {
            tvBtnShowVideoInGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Each fill method skips its view when the layout lacks it; the resource is rendered as HTML,
     * and LinkMovementMethod makes its links respond to taps.
     */
    private void fillGuideTextOne() {
        TextView textView = findViewById(R.id.tv_guide_one);
        if (textView != null) {
            // String.format with no arguments still reads % as a format sign, so the resource must
            // not contain a lone %.
            textView.setText(Html.fromHtml(String.format(getString(
                    R.string.how_to_make_sure_app_will_not_be_released_in_memory))));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void fillGuideTextTwo() {
        TextView textView = findViewById(R.id.tv_guide_two);
        if (textView != null) {
            textView.setText(Html.fromHtml(String.format(getString(
                    R.string.how_to_make_app_not_be_killed_by_android_system))));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void fillGuideTextThree() {
        TextView textView = findViewById(R.id.tv_guide_three);
        if (textView != null) {
            textView.setText(Html.fromHtml(String.format(getString(
                    R.string.where_to_set_permissions_for_app))));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupPlaceholderOne() {

    }

    private void setupPlaceholderTwo() {

    }

    @OnClick({R.id.tv_show_video_in_guide})
    public void onClickBtnShowVideoInGuide() {
        // Only choice 0 starts the ACTION_VIEW intent.
        DialogUtils.showConfirmDialog(this,
                R.string.title_dialog_warning, R.string.content_confirm_show_video_in_browser, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == 0){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=4Afu3YGxGuo"));
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_guide);
        // ButterKnife.bind needs the content view already set, so it must follow setContentView.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        setupGuideViews();
        setTitle(getString(R.string.guide));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Opts this screen out of the base class's secondary check.
     */
    @Override
    protected boolean isSecondaryCheckEnabled() {
        return false;
    }


    public void showGuideProtect(View v) {
        AppStateUtils.openPermissionGuide(this);
    }

    public void setupRuleByContent(View v) {
        // The rule-setup methods share this pattern and differ only in the value put in
        // "ruleType".
        Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
        intent.putExtra("ruleType", PermissionConfig.RULE_TYPE_CONTENT);
        startActivity(intent);
    }

    public void setupRuleByNumber(View v) {
        Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
        intent.putExtra("ruleType", PermissionConfig.RULE_TYPE_NUMBER);
        startActivity(intent);
    }

    public void setupRuleByComposite(View v) {
        Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
        intent.putExtra("ruleType", PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT);
        startActivity(intent);
    }

    public void setupRuleByAny(View v) {
        Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
        // EditRuleActivity receives the literal 3 here instead of a PermissionConfig constant.
        intent.putExtra("ruleType", 3);
        startActivity(intent);
    }
}
