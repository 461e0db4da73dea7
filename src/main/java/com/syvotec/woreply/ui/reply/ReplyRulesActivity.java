/*
 * Lists reply rules through ReplyRuleAdapter in a ReplyRulesListView. From this screen the user
 * can add a rule of one of four types through an options submenu, act on a rule through context
 * menu items, start a quick test, and open help pages. onCreate inflates the layout, and setupList
 * then wires the adapter, empty view, tips text and buttons. A local broadcast receiver,
 * registered for the life of the activity, marks the database as changed for backup when the
 * license is active. The adapter reloads on every onResume and after an OK result for request code
 * 5.
 */
package com.syvotec.woreply.ui.reply;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.LicenseManager;

public class ReplyRulesActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {
    /**
     * Belongs to this activity instance. setupList points it at the current instance each time.
     */
    private ReplyRuleAdapter ruleAdapter;
    /**
     * Looked up once and cached, so later setupList calls reuse the same view.
     */
    private ReplyRulesListView rulesListView;
    private BroadcastReceiver rulesReceiver;

    private boolean initialized = true;

    public ReplyRulesActivity() {
    }

    /**
     * Called at the end of setupList and again from onActivityResult, and each call replaces the
     * click listeners on both buttons. Because it runs last in setupList, the btnAiDesc listener
     * set here is the one that stays in effect.
     */
    private void setupButtons() {
        TextView btnQuickTest = (TextView) findViewById(R.id.btnQuickTest);
        btnQuickTest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ReplyRulesActivity.this, EditTestReplyRuleActivity.class);
                startActivity(intent);
            }
        });

        TextView btnAiDesc = (TextView) findViewById(R.id.btnAiDesc);
        btnAiDesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                DialogUtils.showConfirmDialog(ReplyRulesActivity.this,
                        R.string.tips_confirm, R.string.on_visit_ai_desc_site,
                        new DialogUtils.ConfirmListener() {

                            @Override
                            public void onConfirm(int which) {
                                // Only which == 0 opens the site. Any other value closes the
                                // dialog without doing anything.
                                if (which == 0) {
                                    openSite();
                                }

                            }
                        });
            }
        });
    }

    /**
     * The receiver is created once. Unregistering before registering keeps a single registration
     * if this method is called again.
     */
    private void registerRulesReceiver() {
        if (rulesReceiver == null) {
            rulesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra must be present, but its value is not used.
                    String s = intent.getStringExtra("com.example.wozhuan3.RULES_CHANGED");
                    if (s != null) {

                        // Errors from the license check or from marking the database are ignored,
                        // so onReceive never throws.
                        try {
                            if (LicenseManager.isLicenseActive(ReplyRulesActivity.this)) {
                                BackupHelper.markDbChanged(ReplyRulesActivity.this);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(rulesReceiver,
                new IntentFilter("com.example.wozhuan3.RULES_CHANGED"));
    }

    /**
     * The URL comes from a string resource and opens with ACTION_VIEW.
     */
    private void openSite() {
        Uri uri = Uri.parse(getString(R.string.url_ai_desc_generator));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code is ignored. On a match, the list reloads and the
        // button listeners are attached again.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            getRuleAdapter().reload();
            setupButtons();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast assumes the context menu was opened on an AdapterView row. position is the
        // index of that row in the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        int index = info.position;
        ReplyRule rule = ruleAdapter.getRule(index);
        if (rule == null) {
            return false;
        }

        // Item ids map to adapter actions. For example, id 3 on the row at position 2 calls
        // editRule on rule 2. Ids 1 and 2 open a confirm dialog, and id 4 is consumed without any
        // action.
        switch (item.getItemId()) {
            case 1:
                Log.i("WoReply2", "Item 1a was chosen " + rule.getDescription());
                getRuleAdapter().showConfirmDialog(1, rule);
                return true;
            case 2:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
                getRuleAdapter().showConfirmDialog(2, rule);
                return true;
            case 3:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
                getRuleAdapter().editRule(rule);
                return true;
            case 4:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and must exist before setupList, which looks up
        // views in it.
        setContentView(R.layout.activity_reply_rules);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.msgin, R.anim.msgout);
        setupList();
        registerRulesReceiver();
        setTitle(getString(R.string.title_reply_rules));
    }

    @Override
    protected void onDestroy() {
        if (rulesReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void onHelpFwd(View v) {
        // A fixed help URL. If no activity can open it, startActivity throws, and the exception is
        // caught to show the no_browser toast.
        String url = "https://www.sms-app.example/en/autoReply?t=help_setup";
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The item ids match the ids added in onPrepareOptionsMenu, and each id is passed on as the
     * ruleType extra. The editor opens right away without waiting for a permission result, and the
     * method always ends by calling super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Types 1 and 2 ask for READ_CALL_LOG unless it is already granted or the
            // limited-channel check passes. Types 3 and 4 never ask for it.
            if (!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG})
                    && !AppStateUtils.isProEnLimitedChannel(this)) {
                PermissionUtils.requestPermission(this, Manifest.permission.READ_CALL_LOG);
            }

            Intent intent = new Intent(getBaseContext(), EditReplyRuleActivity.class);
            intent.putExtra("ruleType", 1);
            startActivity(intent);
        }

        if (item.getItemId() == 2) {
            if (!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG})
                    && !AppStateUtils.isProEnLimitedChannel(this)) {
                PermissionUtils.requestPermission(this, Manifest.permission.READ_CALL_LOG);
            }

            Intent intent = new Intent(getBaseContext(), EditReplyRuleActivity.class);
            intent.putExtra("ruleType", 2);
            startActivity(intent);
        }

        if (item.getItemId() == 4) {
            Intent intent = new Intent(getBaseContext(), EditReplyRuleActivity.class);
            intent.putExtra("ruleType", 4);
            startActivity(intent);
        }

        if (item.getItemId() == 3) {
            Intent intent = new Intent(getBaseContext(), EditReplyRuleActivity.class);
            intent.putExtra("ruleType", 3);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare, so clearing it first stops the four entries from
        // piling up.
        menu.clear();
        SubMenu subMenuAdd = menu.addSubMenu("").setIcon(R.drawable.ic_add_white_24dp);
        // Ids 1 to 4 double as rule types, and each entry's title comes from that rule type's
        // string.
        subMenuAdd.add(0, 1, 0, ReplyRule.getRuleTypeString(getBaseContext(), 1));
        subMenuAdd.add(0, 2, 0, ReplyRule.getRuleTypeString(getBaseContext(), 2));
        subMenuAdd.add(0, 3, 0, ReplyRule.getRuleTypeString(getBaseContext(), 3));
        subMenuAdd.add(0, 4, 0, ReplyRule.getRuleTypeString(getBaseContext(), 4));
        MenuItem subMenuItem = subMenuAdd.getItem();
        // Keeps the add icon in the action bar instead of moving it into the overflow menu.
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * The editor is opened with startActivity instead of for a result, so reloading here is what
     * shows rules changed on other screens when the user returns.
     */
    protected void onResume() {
        super.onResume();
        if (ruleAdapter != null) {
            ruleAdapter.reload();
        }
    }

    public void onShowHelp(View v) {
        String helpTitle = getString(R.string.message_setting);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        // The help screen receives the title as text and the content as a string resource id.
        intent.putExtra("helpTitle", helpTitle);
        intent.putExtra("helpContentResId", R.string.help_message_setting);
        startActivity(intent);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public ReplyRuleAdapter getRuleAdapter() {
        return ruleAdapter;
    }

    /**
     * Reuses this activity's adapter and caches the list view lookup. The empty view shows when
     * the adapter has no rules.
     */
    protected void setupList() {
        if (ruleAdapter == null) {
            ruleAdapter = new ReplyRuleAdapter(this);
        }
        // Runs on every call, so the adapter always refers to this activity.
        ruleAdapter.setActivity(this);

        if (rulesListView == null) {
            rulesListView = (ReplyRulesListView) this.findViewById(R.id.listRules);
        }

        rulesListView.setAdapter(ruleAdapter);
        rulesListView.setEmptyView(this.findViewById(R.id.txtRuleEmptyMsg));

        // setupButtons at the end of this method replaces this listener, so this dialog's empty
        // onConfirm never runs.
        TextView btnAiDesc = (TextView) findViewById(R.id.btnAiDesc);
        btnAiDesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                DialogUtils.showConfirmDialog(ReplyRulesActivity.this,
                        R.string.tips_confirm, R.string.on_visit_ai_desc_site,
                        new DialogUtils.ConfirmListener() {

                            @Override
                            public void onConfirm(int which) {
                            }
                        });
            }
        });
        rulesListView.setOnItemClickListener(this);

        TextView tvMultiMatchTips = (TextView) findViewById(R.id.txtRuleTips);
        // String.format has no arguments here, so it only handles the format escapes, turning "%%"
        // into "%". The result is then parsed as HTML.
        tvMultiMatchTips.setText(Html.fromHtml(String.format(getString(R.string.multi_rule_match_tips))));

        setupButtons();
    }

    /**
     * Taps on a row have no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

}
