/*
 * Shows the saved rules in a list and lets the user add, edit, delete, enable or disable, and
 * resend them. onCreate binds the list to a RuleListAdapter and registers a local broadcast
 * receiver that marks the database changed when rules change and the license is active.
 * Options-menu items open EditRuleActivity with a rule type. Context-menu choices go through
 * showRuleConfirmDialog and handleConfirmAction to the adapter, while editRule passes a rule's
 * fields as extras. The adapter reloads rules on every resume and after an edit result with
 * request code 5.
 */
package com.syvotec.woreply.ui.rule;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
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
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.SmsForwardHelper;

/**
 * 规则设置主Activity，负责承载规则列表与顶部按钮。
 */
public class RulesActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {

    /**
     * Belongs to this activity instance; initRulesList reuses it and rebinds it to the current
     * activity with setActivity.
     */
    private RuleListAdapter ruleListAdapter;
    /**
     * Looked up once from listView1 and kept across later initRulesList calls.
     */
    private RulesListView listView;
    /**
     * Created on first use in registerRulesReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver rulesChangedReceiver;

    /**
     * 监听规则变更广播。
     */
    private void registerRulesReceiver() {
        // Created only once, so repeated calls keep reusing the same receiver object.
        if (rulesChangedReceiver == null) {
            rulesChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra key is the action string itself; a matching broadcast that lacks
                    // that string extra is ignored.
                    String receivedAction = intent.getStringExtra("com.example.wozhuan3.RULES_CHANGED");
                    if (receivedAction != null) {
                        try {
                            // Any exception from the license check or from marking the backup is
                            // logged here instead of escaping onReceive.
                            if (LicenseManager.isLicenseActive(RulesActivity.this)) {
                                BackupHelper.markDbChanged(RulesActivity.this);
                            }
                        } catch (Exception e) {
                            AppLog.logException("", e);
                        }
                    }
                }
            };
        }
        // Unregistering first means a second call leaves one registration rather than two, so each
        // broadcast is handled once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesChangedReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(rulesChangedReceiver,
                new IntentFilter("com.example.wozhuan3.RULES_CHANGED"));
    }

    /**
     * 打开官网帮助说明。
     */
    private void launchWebsite() {
        // The address comes from a string resource; the view intent goes to whichever app handles
        // that URI.
        String url = getString(R.string.sss_url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Lets the help button's confirm listener open the website through a given activity.
     */
    static void openWebsiteFrom(RulesActivity activity) {
        activity.launchWebsite();
    }

    private void initEmptyState() {

    }

    /**
     * 监听规则编辑页返回，刷新列表内容。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 with RESULT_OK triggers a reload and rebinds the empty-state
        // buttons; any other code or result is ignored.
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    getRuleAdapter().reloadRules();
                    setupTestAndHelpButtons();
                }
                break;
        }
    }

    /**
     * 规则列表长按菜单操作分发（编辑/删除/补发等）。
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position indexes the adapter; if getRule finds no rule there, the selection is
        // reported as not handled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        Rule rule = ruleListAdapter.getRule(listPosition);
        if (rule == null) return false;
        // Ids 1 and 2 ask for confirmation first (delete, enable toggle), while 3 edits and 4
        // resends right away; any other id goes to the base class.
        switch (item.getItemId()) {
            case 1:
                Log.i("WoReply2", "Item 1a was chosen " + rule.getDescription());
                // 先显示一个询问删除的对话框，确定后再删除
                showRuleConfirmDialog(1, rule);
                return true;
            case 2:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
                showRuleConfirmDialog(2, rule);
                return true;
            case 3:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
                editRule(rule);
                return true;
            case 4:
                Log.i("WoReply2", "Item 1b was chosen " + rule.getDescription());
                resendUnforwardedRule(rule);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void showRuleConfirmDialog(final int confirmType, final Rule rule) {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        Context mContext = this;
        builder = new AlertDialog.Builder(mContext);
        alertDialog = builder.create();

        // Not cancelable, so only the OK or Cancel button closes it.
        alertDialog.setCancelable(false);
        switch (confirmType) {
            case 1:
                // Message is the resource text, "--", then the rule description; a confirmType
                // other than 1 or 2 leaves no message.
                alertDialog.setMessage(getString(R.string.wo_confirm_del_rule) + "--" + rule.getDescription());
                break;
            case 2:
                alertDialog.setMessage(getString(R.string.wo_confirm_disable_rule) + "--" + rule.getDescription());
                break;
        }
        alertDialog.setTitle(R.string.soft_confirm);
        alertDialog.setButton(getString(R.string.soft_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("WoReply2", "you confirm ok");
                handleConfirmAction(confirmType, rule);

                dialog.dismiss();
            }

        });
        alertDialog.setButton2(getString(R.string.soft_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("WoReply2", "you confirm cancel");
                dialog.dismiss();
            }

        });

        alertDialog.show();
    }

    /**
     * 返回需要的权限集合。
     */
    @Override
    protected String[] getPermissions() {
        return AppStateUtils.getPermissionsForChannel(this);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist while the base class
        // runs; initRulesList then looks them up.
        setContentView(R.layout.rules_list);
        super.onCreate(savedInstanceState);
        initRulesList();
        registerRulesReceiver();

        setTitle(getString(R.string.soft_rules));
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * 打开帮助网页。
     */
    public void onHelpFwd(View v) {
        // Default help link, replaced by the second one for channels where isProEnPrefixChannel is
        // true.
        Uri link = Uri.parse("http://www.helpsite.example?t=help");
        if (AppStateUtils.isProEnPrefixChannel(this)) {
            link = Uri.parse("https://www.helpsite.example/en/?t=help_setup");
        }
        Intent myIntent = new Intent(Intent.ACTION_VIEW, link);
        // If no activity can open the link, startActivity throws and a network-error toast is
        // shown instead.
        try {
            startActivity(myIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids match those added in onPrepareOptionsMenu: 1 number rule, 2 content rule, 3
        // number-and-content rule; every case still falls through to the base handler.
        if (item.getItemId() == 1) {
            Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
            intent.putExtra("ruleType", PermissionConfig.RULE_TYPE_NUMBER);
            startActivity(intent);
        }
        // Id 5 first asks for confirmation, then opens the editor with rule type 3, the same value
        // used for this item's label.
        if (item.getItemId() == 5) {
            DialogUtils.showConfirmDialog(this,R.string.soft_hint,
                    R.string.rm_wt_address,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            // Only a which value of 0 opens the editor; any other choice does
                            // nothing.
                            if (which == 0) {
                                Intent intent = new Intent(RulesActivity.this, EditRuleActivity.class);
                                intent.putExtra("ruleType", 3);
                                startActivity(intent);
                            }
                        }
                    });
        }
        if (item.getItemId() == 2) {
            Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
            intent.putExtra("ruleType", PermissionConfig.RULE_TYPE_CONTENT);
            startActivity(intent);
        }
        if (item.getItemId() == 3) {
            Intent intent = new Intent(getBaseContext(), EditRuleActivity.class);
            intent.putExtra("ruleType", PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated preparations from stacking duplicate add items.
        menu.clear();
        SubMenu subMenu = menu.addSubMenu("").setIcon(R.drawable.ic_add_24dp);
        subMenu.add(0, 1, 0, Rule.getRuleTypeString(getBaseContext(), PermissionConfig.RULE_TYPE_NUMBER));
        subMenu.add(0, 2, 0, Rule.getRuleTypeString(getBaseContext(), PermissionConfig.RULE_TYPE_CONTENT));
        subMenu.add(0, 3, 0, Rule.getRuleTypeString(getBaseContext(), PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT));
        subMenu.add(0, 5, 0, Rule.getRuleTypeString(getBaseContext(), 3));

        // The submenu's own item is shown as the always-visible add icon in the action bar.
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rules added via startActivity from the options menu return no result, so this reload on
        // every resume is what shows them.
        if (ruleListAdapter != null) {
            ruleListAdapter.reloadRules();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in registerRulesReceiver.
        if (rulesChangedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesChangedReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected int  getToolbarId(){
        return R.id.toolbar_sss;
    }
    /**
     * Resends only when the rule has checkUnFwdHistory set; otherwise a "disabled" toast explains
     * why nothing started.
     */
    public void resendUnforwardedRule(Rule rule) {
        if (rule.isCheckUnFwdHistory()) {
            // When LicenseManager.isTrialExpiring is true this returns silently, with no toast.
            if (LicenseManager.isTrialExpiring(this)) {
                return;
            }
            SmsForwardHelper.checkUnforwardedForRuleAsync(this, rule);
            Toast.makeText(this, R.string.rule_resend_start, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.rule_resend_disabled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the action chosen in showRuleConfirmDialog: 1 deletes and 2 toggles enable through the
     * adapter, each followed by a success toast.
     */
    protected void handleConfirmAction(int confirmType, Rule rule) {
        switch (confirmType) {
            case 1:
                ruleListAdapter.deleteRule(rule);
                Toast.makeText(getBaseContext(), R.string.del_success, Toast.LENGTH_LONG).show();
                break;
            case 2:
                ruleListAdapter.toggleEnable(rule);
                Toast.makeText(getBaseContext(), R.string.mod_success, Toast.LENGTH_LONG).show();
                break;
            // Type 3 opens the editor and shows the modified toast at once, before any edit is
            // saved.
            case 3:
                editRule(rule);
                Toast.makeText(getBaseContext(), R.string.mod_success, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Copies each rule field into extras and opens EditRuleActivity; ruleMD5 is included with
     * them.
     */
    public void editRule(Rule rule) {
        Intent intent = new Intent(this, EditRuleActivity.class);
        intent.putExtra("ruleMD5", rule.getRuleMD5());
        intent.putExtra("ruleDesc", rule.getDescription());
        intent.putExtra("ruleFrom", rule.getFrom());
        intent.putExtra("ruleFromContent", rule.getFromContent());
        intent.putExtra("ruleType", rule.getType());
        intent.putExtra("ruleTo", rule.getTo());
        intent.putExtra("fwdToWeb", rule.isToWeb());
        intent.putExtra("ruleCreateTime", rule.getCreateTime());
        intent.putExtra("ruleFromNumberLike", rule.isFromNumberLike());
        intent.putExtra("ruleFromNumberMatchType", rule.getFromNumberMatchType());
        intent.putExtra("ruleFromContentMatchType", rule.getFromContentMatchType());
        intent.putExtra("ruleFromContentCaseInsensitive", rule.isFromContentCaseInsensitive());
        intent.putExtra("ruleExcludeNumbers", rule.getExcludeNumbers());
        intent.putExtra("ruleExcludeKeywords", rule.getExcludeKeywords());
        intent.putExtra("groups", rule.getGroups());
        intent.putExtra("ruleTimeRange", rule.getTimeRangeJsonString());
        intent.putExtra("ruleReplaceRule", rule.getReplaceRuleJsonString());
        intent.putExtra("ruleReplaceRuleDynamic", rule.getReplaceRuleDynamicJsonString());
        intent.putExtra("ruleEmails", rule.getToEmailAddresses());
        intent.putExtra("ruleTelegrams", rule.getFwdTelegramTargetUsernames());
        intent.putExtra("checkUnFwdHistory", rule.isCheckUnFwdHistory());
        intent.putExtra("deleteOrigin", rule.isDeleteOriginSMS());
        intent.putExtra("readAfterFwd", rule.isReadAfterFwd());
        intent.putExtra("fwdByNet", rule.isFwdByNet());
        intent.putExtra("fwdBySms", rule.isToSms());
        intent.putExtra("onlyFwdContacts", rule.isOnlyFwdContacts());
        intent.putExtra("onlyFwdContactGroups", rule.isOnlyFwdContactGroups());
        intent.putExtra("onlyFwdUnRead", rule.isOnlyFwdUnRead());
        // Sent as text via String.valueOf, not as a number extra.
        intent.putExtra("fwdUnReadTimeLimit", String.valueOf(rule.getUnReadTimeLimit()));
        intent.putExtra("fwdWx", rule.isFwdWx());
        intent.putExtra("fwdWxNumbers", rule.getFwdWxNumbersJson());
        intent.putExtra("fwdByNetNumbers", rule.getFwdByNetNumberJson());
        intent.putExtra("fwdByNetOld", rule.isFwdByNetOld());
        intent.putExtra("isCustomTemplate", rule.isCustomTemplate());
        intent.putExtra("customTemplateContent", rule.getCustomTemplateContent());

        intent.putExtra("isFwdContentSettings", rule.isFwdContentSettings());
        intent.putExtra("fwdContentSettingsJson", rule.getFwdContentSettingsJson());
        startActivity(intent);
    }

    /**
     * 获取当前列表使用的适配器。
     */
    public RuleListAdapter getRuleAdapter() {
        return ruleListAdapter;
    }

    /**
     * Can run more than once; the adapter and list view are created only on the first call.
     */
    protected void initRulesList() {
        // The adapter is created only once per activity instance.
        if (ruleListAdapter == null) {
            ruleListAdapter = new RuleListAdapter(this);
        }
        // Rebinds the adapter to this activity even when it was created earlier.
        ruleListAdapter.setActivity(this);
        if (listView == null) {
            listView = findViewById(R.id.listView1);
        }
        // Setting the adapter again on later calls rebinds the list to it.
        listView.setAdapter(ruleListAdapter);

        // The empty container replaces the list whenever the adapter reports no rows.
        listView.setEmptyView(findViewById(R.id.empty_container));
        TextView tvHelp = findViewById(R.id.tv_help);
        // 先设置一个无操作的确认窗口，随后由 setupTestAndHelpButtons 覆盖
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(RulesActivity.this, R.string.soft_hint,
                        R.string.goto_web_help, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                            }
                        });
            }
        });
        listView.setOnItemClickListener(this);
        // Must run after the placeholder listener above so that the real help and test listeners
        // replace it.
        setupTestAndHelpButtons();
        initEmptyState();
    }

    /**
     * 初始化空态的 Test/Help 按钮点击事件。
     */
    private void setupTestAndHelpButtons() {
        // Also called after an edit result; setting a listener again replaces the earlier one
        // rather than adding another.
        TextView tvTest = findViewById(R.id.tv_test);
        tvTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RulesActivity.this, EditTestRuleActivity.class);
                startActivity(intent);
            }
        });
        TextView tvHelp = findViewById(R.id.tv_help);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(RulesActivity.this,R.string.soft_hint,
                        R.string.goto_web_help,
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int which) {
                                // Only a which value of 0 opens the website; any other choice just
                                // closes the dialog.
                                if (which == 0) {
                                    RulesActivity.openWebsiteFrom(RulesActivity.this);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Registered in initRulesList, but a tap on a row does nothing here.
     */
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
    }
}
