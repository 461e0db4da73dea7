/*
 * Edits the auto-reply filter and behaviour settings on one screen and stores them when the save
 * button is pressed. initViews looks up every view, wires each checkbox to show or hide its detail
 * layout, and then loadSettings copies the stored values into the views. The listeners must be
 * attached before loading so that restored ticks also reveal their layouts. Most values are
 * strings in the DB_REPLY_SETTINGS_MAP map of KeyValueStore. The master switch uses the autoswitch
 * key, special mode goes through EmailReplySettings, and the unknown-SIM box is read through
 * SimUnknownPolicy. onSaveReplySettings runs validateInputs, and only if that passes does it call
 * saveSettings and close the screen.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirodor.base.utils.StringUtils;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.EmailHelper;
import com.syvotec.woreply.utils.EmailReplySettings;
import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.SimUnknownPolicy;

public class EditReplySettingsActivity extends BaseSubActivity {

	/**
	 * Each use-checkbox below pairs with the RelativeLayout of the same topic, which holds its
	 * input and is visible only while the box is ticked.
	 */
	CheckBox cbNumbersExcludes;
	CheckBox cbNumbersPrefix;
	CheckBox cbNumbersSuffix;
	CheckBox cbAreaCode;
	CheckBox cbKeywordsExcludes;
	CheckBox cbReplyEmail;
	CheckBox cbSpecialMode;

	/**
	 * Text inputs are saved trimmed whether or not their checkbox is ticked; validateInputs only
	 * requires them when it is.
	 */
	EditText etNumbersExcludes;
	EditText etNumbersPrefix;
	EditText etNumbersSuffix;
	EditText etAreaCode;
	EditText etKeywordsExcludes;
	EditText etReplyEmail;
	CheckBox cbHideOngoing;
	RelativeLayout layoutNumbersExcludes;
	RelativeLayout layoutNumbersPrefix;
	RelativeLayout layoutNumbersSuffix;
	RelativeLayout layoutAreaCode;
	RelativeLayout layoutKeywordsExcludes;
	RelativeLayout layoutReplyEmail;
	RelativeLayout layoutSpecialMode;
	RelativeLayout layoutHideOngoing;
	RelativeLayout layoutAutoReply;
	/**
	 * Hide-ongoing value as loaded. It is false when nothing was stored, and saveSettings compares
	 * against it to decide whether to ask the user to re-enter the app.
	 */
	private boolean originalHideOngoing;
	CheckBox cbAutoReply;
	CheckBox cbReplyWhenSimUnknown;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_reply_settings);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_activity_edit_reply_settings));

		initViews();
	}

	/**
	 * Attaches one listener per checkbox that sets its layout VISIBLE when ticked and GONE when
	 * not. Fields are copied into final locals for the anonymous listeners. The listeners also
	 * fire on programmatic setChecked calls, which is why loadSettings runs after this method.
	 * cbReplyWhenSimUnknown has no layout and gets no listener.
	 */
	private void bindVisibilityToggles() {
		final RelativeLayout layNumbersExcludes = this.layoutNumbersExcludes;
		final CheckBox cbNumbersExcludes = this.cbNumbersExcludes;
		cbNumbersExcludes
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							layNumbersExcludes.setVisibility(View.VISIBLE);
						} else {
							layNumbersExcludes.setVisibility(View.GONE);
						}
					}
				});

		final RelativeLayout layNumbersPrefix = this.layoutNumbersPrefix;
		final CheckBox cbNumbersPrefix = this.cbNumbersPrefix;
		cbNumbersPrefix
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							layNumbersPrefix.setVisibility(View.VISIBLE);
						} else {
							layNumbersPrefix.setVisibility(View.GONE);
						}
					}
				});

		final RelativeLayout layNumbersSuffix = this.layoutNumbersSuffix;
		final CheckBox cbNumbersSuffix = this.cbNumbersSuffix;
		cbNumbersSuffix
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							layNumbersSuffix.setVisibility(View.VISIBLE);
						} else {
							layNumbersSuffix.setVisibility(View.GONE);
						}
					}
				});

		// areacode
		final RelativeLayout layAreaCode = this.layoutAreaCode;
		final CheckBox cbAreaCode = this.cbAreaCode;
		cbAreaCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					layAreaCode.setVisibility(View.VISIBLE);
				} else {
					layAreaCode.setVisibility(View.GONE);
				}
			}
		});

		final RelativeLayout layKeywordsExcludes = this.layoutKeywordsExcludes;
		final CheckBox cbKeywordsExcludes = this.cbKeywordsExcludes;
		cbKeywordsExcludes
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							layKeywordsExcludes.setVisibility(View.VISIBLE);
						} else {
							layKeywordsExcludes.setVisibility(View.GONE);
						}
					}
				});

		// hide ongoing
		final RelativeLayout layHideOngoing = this.layoutHideOngoing;
		final CheckBox cbHideOngoing = this.cbHideOngoing;
		cbHideOngoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					layHideOngoing.setVisibility(View.VISIBLE);
				} else {
					layHideOngoing.setVisibility(View.GONE);
				}
			}
		});
		

		// replyemail
		final RelativeLayout layReplyEmail = this.layoutReplyEmail;
		final CheckBox cbReplyEmail = this.cbReplyEmail;
		cbReplyEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					layReplyEmail.setVisibility(View.VISIBLE);
				} else {
					layReplyEmail.setVisibility(View.GONE);
				}
			}
		});

		// special mode
		final RelativeLayout layoutSpecialMode = this.layoutSpecialMode;
		final CheckBox cbSpecialMode = this.cbSpecialMode;
		cbSpecialMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
				if (isChecked) {
					layoutSpecialMode.setVisibility(View.VISIBLE);
				} else {
					layoutSpecialMode.setVisibility(View.GONE);
				}
			}
		});

		// auto reply
		final RelativeLayout layoutAutoReply = this.layoutAutoReply;
		// Despite the local name, this is the auto-reply checkbox, toggling layoutAutoReply.
		final CheckBox cbSmsReceiveHookService = this.cbAutoReply;
		cbSmsReceiveHookService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					layoutAutoReply.setVisibility(View.VISIBLE);
				} else {
					layoutAutoReply.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Looks up the views by id, then binds the toggles, then loads. Loading before binding would
	 * tick boxes without any listener, leaving their layouts at the visibility set in the layout
	 * file.
	 */
	private void initViews() {
		// Numbers Excludes
		cbNumbersExcludes = (CheckBox) findViewById(R.id.cb_use_numbers_excludes);
		layoutNumbersExcludes = (RelativeLayout) findViewById(R.id.layout_numbers_excludes);
		etNumbersExcludes = (EditText) findViewById(R.id.et_numbers_excludes);
		// Numbers Prefix
		cbNumbersPrefix = (CheckBox) findViewById(R.id.cb_use_numbers_Prefix);
		layoutNumbersPrefix = (RelativeLayout) findViewById(R.id.layout_numbers_prefix);
		etNumbersPrefix = (EditText) findViewById(R.id.et_numbers_prefix);
		// Numbers Suffix
		cbNumbersSuffix = (CheckBox) findViewById(R.id.cb_use_numbers_suffix);
		layoutNumbersSuffix = (RelativeLayout) findViewById(R.id.layout_numbers_suffix);
		etNumbersSuffix = (EditText) findViewById(R.id.et_numbers_suffix);
		// Areacode
		cbAreaCode = (CheckBox) findViewById(R.id.cb_use_areacode);
		layoutAreaCode = (RelativeLayout) findViewById(R.id.layout_areacode);
		etAreaCode = (EditText) findViewById(R.id.et_areacode);
		// Keywords Excludes
		cbKeywordsExcludes = (CheckBox) findViewById(R.id.cb_use_keywords_excludes);
		layoutKeywordsExcludes = (RelativeLayout) findViewById(R.id.layout_keywords_excludes);
		etKeywordsExcludes = (EditText) findViewById(R.id.et_keywords_excludes);
		// Reply To Email
		cbReplyEmail = (CheckBox) findViewById(R.id.cb_use_reply_email);
		layoutReplyEmail = (RelativeLayout) findViewById(R.id.layout_reply_email);
		etReplyEmail = (EditText) findViewById(R.id.et_reply_email);

		cbSpecialMode = (CheckBox) findViewById(R.id.cb_use_special_mode);
		layoutSpecialMode = (RelativeLayout) findViewById(R.id.layout_special_mode);

		cbHideOngoing = (CheckBox) findViewById(R.id.cb_hide_ongoing);
		layoutHideOngoing = (RelativeLayout) findViewById(R.id.layout_hide_ongoing);

		cbAutoReply = (CheckBox) findViewById(R.id.cb_use_auto_reply);
		layoutAutoReply = (RelativeLayout) findViewById(R.id.layout_auto_reply);

		cbReplyWhenSimUnknown = (CheckBox) findViewById(R.id.cb_reply_when_sim_unknown);

		bindVisibilityToggles();

		loadSettings();
	}

	/**
	 * Each optional filter follows one pattern: read its isSet flag, and only when it parses as
	 * true tick the box and fill the text from its companion key. A missing or non-true flag
	 * leaves the box and text as inflated, so stored text for an unticked filter is not shown.
	 * Example: isSetAreaCode "true" with theAreaCode "021" ticks the area-code box, which shows
	 * its layout, and puts 021 in the field.
	 */
	private void loadSettings() {
		String tmpStr = KeyValueStore.getInstance(this)
				.getFromMap("DB_REPLY_SETTINGS_MAP",
						"isSetNumbersExcludes");
		if (tmpStr != null && Boolean.parseBoolean(tmpStr) == true) {
			cbNumbersExcludes.setChecked(true);
			etNumbersExcludes.setText(KeyValueStore.getInstance(this)
					.getFromMap("DB_REPLY_SETTINGS_MAP",
							"theNumbersExcludes"));
		}
		tmpStr = KeyValueStore.getInstance(this).getFromMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetKeywordsExcludes");
		if (tmpStr != null && Boolean.parseBoolean(tmpStr) == true) {
			cbKeywordsExcludes.setChecked(true);
			etKeywordsExcludes.setText(KeyValueStore.getInstance(this)
					.getFromMap("DB_REPLY_SETTINGS_MAP",
							"theKeywordsExcludes"));
		}

		tmpStr = KeyValueStore.getInstance(this).getFromMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetNumbersPrefix");
		if (tmpStr != null && Boolean.parseBoolean(tmpStr) == true) {
			cbNumbersPrefix.setChecked(true);
			etNumbersPrefix.setText(KeyValueStore.getInstance(this).getFromMap(
					"DB_REPLY_SETTINGS_MAP",
					"theNumbersPrefix"));
		}
		tmpStr = KeyValueStore.getInstance(this).getFromMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetNumbersSuffix");
		if (tmpStr != null && Boolean.parseBoolean(tmpStr) == true) {
			cbNumbersSuffix.setChecked(true);
			etNumbersSuffix.setText(KeyValueStore.getInstance(this).getFromMap(
					"DB_REPLY_SETTINGS_MAP",
					"theNumbersSuffix"));
		}
		tmpStr = KeyValueStore.getInstance(this).getFromMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetAreaCode");
		if (tmpStr != null && Boolean.parseBoolean(tmpStr) == true) {
			cbAreaCode.setChecked(true);
			etAreaCode.setText(KeyValueStore.getInstance(this).getFromMap(
					"DB_REPLY_SETTINGS_MAP",
					"theAreaCode"));
		}
		tmpStr = KeyValueStore.getInstance(this).getFromMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetReplyEmail");
		if (tmpStr != null && Boolean.parseBoolean(tmpStr) == true) {
			cbReplyEmail.setChecked(true);
			etReplyEmail.setText(KeyValueStore.getInstance(this).getFromMap(
					"DB_REPLY_SETTINGS_MAP",
					"replyEmail"));
		}

		// The auto-reply box shows the master switch ("autoswitch", as the home screen's box) and
		// the special-mode box EmailReplySettings, not DB_REPLY_SETTINGS_MAP. saveSettings writes
		// them back the same way.
		cbAutoReply.setChecked(Boolean.parseBoolean(KeyValueStore.getInstance(this).getValue("autoswitch")));
		cbReplyWhenSimUnknown.setChecked(SimUnknownPolicy.isReplyWhenCallSimUnknown(this));

		if (EmailReplySettings.isReplyToEmailEnabled(this)) {
			cbSpecialMode.setChecked(true);
		}

		// Both branches set originalHideOngoing, so saveSettings always has the loaded state to
		// compare against.
		tmpStr = KeyValueStore.getInstance(this).getFromMap(
				"DB_REPLY_SETTINGS_MAP",
				"hideOngoing");
		if (tmpStr != null && Boolean.parseBoolean(tmpStr) == true) {
			cbHideOngoing.setChecked(true);
			originalHideOngoing=true;
		} else {
			originalHideOngoing=false;
		}

	}

	/**
	 * Writes every flag and text unconditionally, so a later load sees exactly the screen's state,
	 * and texts for unticked filters are kept as well. The auto-reply switch is the only setting
	 * compared against its stored state before it acts.
	 */
	private void saveSettings() {
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetNumbersExcludes",
				String.valueOf(cbNumbersExcludes.isChecked()));
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"theNumbersExcludes",
				etNumbersExcludes.getText().toString().trim());

		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetKeywordsExcludes",
				String.valueOf(cbKeywordsExcludes.isChecked()));
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"theKeywordsExcludes",
				etKeywordsExcludes.getText().toString().trim());

		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetNumbersPrefix",
				String.valueOf(cbNumbersPrefix.isChecked()));
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"theNumbersPrefix",
				etNumbersPrefix.getText().toString().trim());

		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetNumbersSuffix",
				String.valueOf(cbNumbersSuffix.isChecked()));
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"theNumbersSuffix",
				etNumbersSuffix.getText().toString().trim());

		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetAreaCode",
				String.valueOf(cbAreaCode.isChecked()));
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"theAreaCode",
				etAreaCode.getText().toString().trim());

		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"isSetReplyEmail",
				String.valueOf(cbReplyEmail.isChecked()));
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"replyEmail",
				etReplyEmail.getText().toString().trim().replaceAll("\\s+", " "));

		// Stored through EmailReplySettings, the same place loadSettings reads it from.
		EmailReplySettings.setReplyToEmailEnabled(this, cbSpecialMode.isChecked());

		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"hideOngoing",
				String.valueOf(cbHideOngoing.isChecked()));

		// Turned on or off here as the home screen's box does it, services included.
		if (cbAutoReply.isChecked() != Boolean.parseBoolean(KeyValueStore.getInstance(this).getValue("autoswitch"))) {
			if (cbAutoReply.isChecked()) {
				AppStateUtils.enableAutoSwitch(this);
				ServiceHelper.startCoreServices(this);
			} else {
				AppStateUtils.disableAutoSwitch(this);
				ServiceHelper.stopCoreServices(this);
			}
		}

		// Stored as a string under replyWhenCallSimUnknown, while loadSettings reads this box
		// through SimUnknownPolicy.
		KeyValueStore.getInstance(this).putInMap(
				"DB_REPLY_SETTINGS_MAP",
				"replyWhenCallSimUnknown",
				String.valueOf(cbReplyWhenSimUnknown.isChecked()));

		// The hint appears only when hide-ongoing changed during this visit; the new value is
		// already written above.
		if(cbHideOngoing.isChecked()!=originalHideOngoing){
			Toast.makeText(this, R.string.reenter_app_to_apply,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	/**
	 * Save-button handler. When validation fails it shows wrong_input, writes nothing and keeps
	 * the screen open; otherwise it saves, confirms and finishes.
	 */
	public void onSaveReplySettings(View view) {
		if (!validateInputs()) {
			Toast.makeText(this, R.string.wrong_input, Toast.LENGTH_LONG).show();
			return;
		}
		saveSettings();
		Toast.makeText(this, R.string.stats_save_success, Toast.LENGTH_LONG)
				.show();
		finish();
	}

	/**
	 * Checks each ticked filter in turn and stops at the first failure. Text must be non-blank.
	 * The reply email allows at most two whitespace-separated addresses, each of which must pass
	 * EmailHelper.isValidEmail. The area code must not start with "+". Hide-ongoing, special mode
	 * and auto-reply are not checked. Some failures show their own toast, and onSaveReplySettings
	 * then adds wrong_input, so two toasts appear.
	 */
	public boolean validateInputs() {
		if (cbNumbersExcludes.isChecked()) {
			if (StringUtils.isBlank(etNumbersExcludes.getText().toString()
					.trim())) {
				return false;
			}
		}
		if (cbKeywordsExcludes.isChecked()) {
			if (StringUtils.isBlank(etKeywordsExcludes.getText().toString()
					.trim())) {
				return false;
			}
		}
		if (cbNumbersPrefix.isChecked()) {
			if (StringUtils.isBlank(etNumbersPrefix.getText().toString()
					.trim())) {
				return false;
			}
		}
		if (cbNumbersSuffix.isChecked()) {
			if (StringUtils.isBlank(etNumbersSuffix.getText().toString()
					.trim())) {
				return false;
			}
		}
		if (cbReplyEmail.isChecked()) {
			if (StringUtils.isBlank(etReplyEmail.getText().toString().trim())) {
				return false;
			}
			String[] emails = etReplyEmail.getText().toString().trim()
					.split("\\s+");
			if (emails != null && emails.length > 2){
				return false;
			}
			for (String email : emails) {
				if (!EmailHelper.isValidEmail(email)) {
					Toast.makeText(this, R.string.wrong_email,
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		if (cbAreaCode.isChecked()) {
			if (StringUtils.isBlank(etAreaCode.getText().toString().trim())) {
				return false;
			}
			// For example, "+44" is rejected with a format hint, while "044" passes.
			if(etAreaCode.getText().toString().trim().startsWith("+")) {
				Toast.makeText(this, R.string.fmt_areacode_better,
						Toast.LENGTH_LONG).show();
				return false;
			}

		}
		return true;
	}

}
