/*
 * Shows a help page whose title and body come from the starting intent. A "helpTitle" string sets
 * the title, and a "helpContentResId" string resource id is rendered as HTML with tappable links.
 * Each part keeps its layout default when its extra is missing.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;

public class EditHelpActivity extends BaseSubActivity {
    private TextView titleView;
    private TextView contentView;
    private void loadHelpContent() {
        titleView = findViewById(R.id.tv_title_in_help);
        contentView = findViewById(R.id.tv_content_in_help);
        // Each level is checked, so a launch with no extras leaves both views unchanged.
        if (getIntent() != null) {
            Bundle theBundle = getIntent().getExtras();
            if (theBundle != null) {
                if (theBundle.size() > 0) {
                    String helpTitle = getIntent().getStringExtra("helpTitle");
                    // The default of -1 stands for a missing extra and fails the check below.
                    int helpContent = getIntent().getIntExtra("helpContentResId", -1);
                    if (StringUtils.isNotEmpty(helpTitle)) {
                        titleView.setText(helpTitle);
                    }
                    if (helpContent >= 0) {
                            // The resource goes through String.format with no arguments, so it
                            // must not contain a lone %.
                            contentView.setText(Html.fromHtml(String.format(getString(
                                    helpContent))));
                            contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_help);
        super.onCreate(savedInstanceState);
        loadHelpContent();
        setTitle(getString(R.string.help));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean isSecondaryCheckEnabled() {
        return false;
    }
}
