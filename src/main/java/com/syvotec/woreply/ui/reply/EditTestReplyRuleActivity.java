/*
 * Sends a made-up incoming message through MessageBroadcastHelper to check how the stored reply
 * rules react. The user enters a sender, the content and a receive time, which is prefilled with
 * the current time. validateTestInputs must pass and the user must confirm in a dialog before
 * anything is broadcast.
 */
package com.syvotec.woreply.ui.reply;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.utils.StringUtils;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.utils.MessageBroadcastHelper;
import com.syvotec.woreply.utils.TimeUtils;

import java.util.List;

public class EditTestReplyRuleActivity extends BaseSubActivity {

	/**
	 * One store instance shared by all instances of this screen, used here only to read all rules.
	 */
	private static ReplyRuleStore replyRuleDao = new ReplyRuleStore();

	EditText etSenderNumber;
	EditText etMessageContent;
	EditText etReceiveTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_test_reply_rule);
		super.onCreate(savedInstanceState);
		initViews();
		setTitle(getString(R.string.title_activity_edit_test_reply_rule));
	}

	private void initViews() {
		etSenderNumber = (EditText) findViewById(R.id.et_sender_number);
		etMessageContent = (EditText) findViewById(R.id.et_message_content);
		etReceiveTime = (EditText) findViewById(R.id.et_receive_time);
		// Prefills the current time only when the field starts out empty.
		if (etReceiveTime.getText().toString().trim().length() == 0) {
			etReceiveTime.setText(TimeUtils.formatCompactDateTime(this,System.currentTimeMillis()));
		}
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	public void onDoTest(View view) {
		if (!validateTestInputs()) {
			Toast.makeText(this, R.string.fmt_wrong_input, Toast.LENGTH_LONG)
					.show();
			return;
		}
		final String senderNumber = etSenderNumber.getText().toString().trim();
		final String content = etMessageContent.getText().toString().trim();
		final long receiveTime = TimeUtils.parseCompactDateTime(etReceiveTime.getText().toString().trim());

		DialogUtils.showConfirmDialog(this, R.string.ask_do_it_really,
				R.string.test_info, new DialogUtils.ConfirmListener() {
					@Override
					public void onConfirm(int which) {
						// Only dialog choice 0 sends the message; any other choice closes the
						// dialog without a broadcast.
						if(which==0) {
							String subject=getString(R.string.helper_email_subject);
							String messageContent=content;
							// The helper email subject is put before the typed content, and the
							// result is broadcast as if sent from the given number at the entered
							// receive time.
							String fullSms=subject+messageContent;
							MessageBroadcastHelper.broadcastMessageAt(EditTestReplyRuleActivity.this,senderNumber,fullSms,receiveTime);
							Toast.makeText(EditTestReplyRuleActivity.this, R.string.test_notice, Toast.LENGTH_LONG)
									.show();
						}
					}
				});

	}

	/**
	 * Requires a non-empty sender and content, a non-blank time, and at least one rule whose
	 * latest change, the later of its update and create times, is at or before the entered time.
	 * Example: a rule created at 9:00 and updated at 11:00 counts from 11:00, so a receive time of
	 * 10:30 does not satisfy it. With no matching rule it shows wrong_notice and fails, and
	 * onDoTest then adds fmt_wrong_input.
	 */
	private boolean validateTestInputs() {
		String senderNumber = etSenderNumber.getText().toString().trim();
		String content = etMessageContent.getText().toString().trim();
		String notice=etReceiveTime.getText().toString().trim();
		if (StringUtils.isEmpty(senderNumber)
				|| StringUtils.isEmpty(content)
				|| StringUtils.isBlank(notice)) {
			return false;
		}
		long receiveTime=TimeUtils.parseCompactDateTime(notice);
		List<ReplyRule> rules = replyRuleDao.getAll(this);
		if (rules != null && rules.size() > 0) {
			for (ReplyRule rule : rules) {
				long time=rule.getUpdateTime() > rule.getCreateTime() ? rule
						.getUpdateTime() : rule.getCreateTime();
				if (receiveTime >= time) {
					return true;
				}
			}
		}
		Toast.makeText(this, R.string.wrong_notice, Toast.LENGTH_LONG).show();

		return false;
	}

	@Override
	protected boolean isSecondaryCheckEnabled() {
		return false;
	}

}
