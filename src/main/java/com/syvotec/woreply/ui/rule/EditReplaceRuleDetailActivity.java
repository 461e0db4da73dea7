/*
 * Edits one replacement rule as a "from" text and a "to" text and returns both to the caller.
 * loadExtras fills the two fields and remembers the incoming values. On save, the trimmed texts
 * are returned, and the remembered values are added as "oldReplaceFrom" and "oldReplaceTo" when
 * both were given, so the caller can tell an edit from a new rule.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;

/**
 * 编辑替换数据
 */
public class EditReplaceRuleDetailActivity extends BaseSubActivity {
    EditText fromInput;
    EditText toInput;
    String originalFrom;
    String originalTo;

    /**
     * Called after the inputs are found in onCreate, since it writes into them.
     */
    private void loadExtras() {
        if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().size() > 0)) {
            String replaceFrom = getIntent().getStringExtra("replaceFrom");
            String replaceTo = getIntent().getStringExtra("replaceTo");
            originalFrom = replaceFrom;
            originalTo = replaceTo;
            fromInput.setText(replaceFrom);
            toInput.setText(replaceTo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rule_edit_replace_rule_detail);
        super.onCreate(savedInstanceState);
        fromInput = (EditText) findViewById(R.id.etInputFrom);
        toInput = (EditText) findViewById(R.id.etInputTo);

        loadExtras();
        setTitle(getString(R.string.rule_edit_replace_rule));
    }

    public void onSaveReplaceRuleDetail(android.view.View view) {
        // An empty "from" keeps the screen open with no message; an empty "to" is allowed.
        if ((fromInput == null) || (fromInput.getText().toString().trim().length() == 0)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("replaceFrom", "" + fromInput.getText().toString().trim());
        data.putExtra("replaceTo", "" + toInput.getText().toString().trim());
        // Both old values are sent only when both were non-null, as they are when the screen was
        // opened with a rule to edit.
        if(originalFrom != null && originalTo != null){
            data.putExtra("oldReplaceFrom", originalFrom);
            data.putExtra("oldReplaceTo", originalTo);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
