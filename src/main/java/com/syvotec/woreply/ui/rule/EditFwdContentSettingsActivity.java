/*
 * Edits how forwarded SMS content is built and returns the settings to the caller as JSON. The
 * settings come in and go out in the "fwdContentSettingsJson" extra as a serialized
 * FwdContentSettingsRule. Three checkboxes choose whether the source number, local number and
 * contact name are included. A fourth checkbox turns on a custom suffix, and its edit text shows
 * only while that box is checked. Saving fails only when the suffix is switched on but blank.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.FwdContentSettingsRule;

import com.brirodor.base.utils.StringUtils;

public class EditFwdContentSettingsActivity extends BaseSubActivity {

    private static Gson gson = new Gson();

    @BindView(R.id.cbIncludeSourcePhoneNumber)
    CheckBox cbIncludeSourcePhoneNumber;
    @BindView(R.id.cbIncludeLocalPhoneNumber)
    CheckBox cbIncludeLocalPhoneNumber;
    @BindView(R.id.cbIncludeSourceContactName)
    CheckBox cbIncludeSourceContactName;
    @BindView(R.id.cbCustomSuffix)
    CheckBox cbCustomSuffix;
    @BindView(R.id.etCustomSuffix)
    EditText etCustomSuffix;

    private void loadSettings() {
        loadSettingsFromIntent();
    }

    private void loadSettingsFromIntent() {
        if (getIntent() == null || getIntent().getExtras() == null
                || getIntent().getExtras().size() <= 0) {
            // do nothing
        } else {
            String fwdContentSettingsJson = getIntent().getStringExtra("fwdContentSettingsJson");
            // A missing or null JSON extra gives null, and the check below then leaves every field
            // at its layout default.
            FwdContentSettingsRule fwdContentSettingsRule = gson.fromJson(fwdContentSettingsJson,
                    FwdContentSettingsRule.class);
            if (fwdContentSettingsRule == null) {
                return;
            }

            cbIncludeSourceContactName.setChecked(fwdContentSettingsRule.isIncludeSourceContactName());
            cbIncludeSourcePhoneNumber.setChecked(fwdContentSettingsRule.isIncludeSourcePhoneNumber());
            cbIncludeLocalPhoneNumber.setChecked(fwdContentSettingsRule.isIncludeLocalPhoneNumber());
            // setChecked fires the bound change listener when the state changes, so the suffix
            // field's visibility follows the loaded flag.
            cbCustomSuffix.setChecked(fwdContentSettingsRule.isUseCustomSuffix());
            etCustomSuffix.setText(fwdContentSettingsRule.getCustomSuffix());
        }
    }

    private boolean validateSuffix() {
        String suffix = etCustomSuffix.getText().toString().trim();
        
        // An empty suffix is allowed while the custom suffix box is unchecked.
        if (cbCustomSuffix.isChecked() && StringUtils.isBlank(suffix)) {
            return false;
        }

        return true;
    }

    @OnCheckedChanged(R.id.cbCustomSuffix)
    public void onCheckChangedOfCustomSuffix(boolean checked) {
        etCustomSuffix.setVisibility(checked ? View.VISIBLE: View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fwd_content_settings);

        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.fwd_content_settings));

        loadSettings();

    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onSave(View view) {
        if (!validateSuffix()) {
            Toast.makeText(this, R.string.template_phrase_error, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The suffix text is saved even when unchecked; useCustomSuffix records whether it
        // applies.
        FwdContentSettingsRule fwdContentSettingsRule = new FwdContentSettingsRule();
        fwdContentSettingsRule.setIncludeSourcePhoneNumber(cbIncludeSourcePhoneNumber.isChecked());
        fwdContentSettingsRule.setIncludeLocalPhoneNumber(cbIncludeLocalPhoneNumber.isChecked());
        fwdContentSettingsRule.setIncludeSourceContactName(cbIncludeSourceContactName.isChecked());
        fwdContentSettingsRule.setCustomSuffix(etCustomSuffix.getText().toString().trim());
        fwdContentSettingsRule.setUseCustomSuffix(cbCustomSuffix.isChecked());

        Intent data = new Intent();

        data.putExtra("fwdContentSettingsJson",
                gson.toJson(fwdContentSettingsRule));

        setResult(Activity.RESULT_OK, data);
        finish();
    }

}
