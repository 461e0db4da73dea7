/*
 * Binds the rule-editing screen's widgets to fields of an EditRuleActivity by looking each one up
 * by resource id in a given root view. It also attaches listeners to seventeen checkboxes so that
 * each checked-state change calls a matching handler on the activity with the new value. The
 * constructor does every lookup and listener registration in one pass. unbind undoes all of it: it
 * clears the activity's fields and then detaches every listener. The binding is single-use, with a
 * non-null target meaning "bound" and null meaning "already cleared".
 */
package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Holds the activity and the checkbox views that carry listeners between construction and unbind;
 * an instance supports exactly one unbind call.
 */
public class EditRuleActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields this binding fills; it is non-null from construction until unbind and
   * doubles as the bound/unbound flag that unbind checks.
   */
  private EditRuleActivity target;

  /**
   * Separate references to each checkbox that got a listener; unbind nulls the activity's fields
   * before detaching listeners, so it needs these to still reach the views.
   */
  private View cbExcludeNumbersView;

  private View cbExcludeKeywordsView;

  private View cbFwdToTelegramView;

  private View cbFwdToEmailAddressesView;

  private View cbTimeRangeView;

  private View cbReplaceRuleView;

  private View cbReplaceRuleDynamicView;

  private View cbFwdByNetView;

  private View cbFwdBySmsView;

  private View cbFwdToWebView;

  private View cbOnlyFwdContactsView;

  private View cbOnlyFwdContactGroupsView;

  private View cbOnlyFwdUnReadView;

  private View cbCheckUnFwdHistoryView;

  private View cbFwdWxView;

  private View cbCustomTemplateView;

  private View cbFwdContentSettingsView;

  /**
   * Must run on the UI thread; every id must exist under source with a compatible widget type, or
   * ButterKnife throws IllegalStateException partway through, leaving the fields assigned so far
   * set and the rest null.
   */
  @UiThread
  public EditRuleActivity_ViewBinding(EditRuleActivity target, View source) {
    this.target = target;

    // Reused scratch variable for the checkboxes that need both a typed field on the activity and
    // an untyped reference kept here for unbind.
    View view;
    // findRequiredViewAsType does lookup and cast in one call; the quoted description is used only
    // in the exception message when the view is missing or of the wrong type.
    target.tvRuleFrom = Utils.findRequiredViewAsType(source, 2131297867, "field 'tvRuleFrom'", TextView.class);
    target.tvRuleFromContent = Utils.findRequiredViewAsType(source, 2131297868, "field 'tvRuleFromContent'", TextView.class);
    target.tvFromDesc = Utils.findRequiredViewAsType(source, 2131297682, "field 'tvFromDesc'", TextView.class);
    target.tvRuleDesc = Utils.findRequiredViewAsType(source, 2131297865, "field 'tvRuleDesc'", TextView.class);
    // Checkboxes with handlers use a two-step path (findRequiredView, then castView) because the
    // untyped View is needed again both for the listener and for the field kept for unbind.
    view = Utils.findRequiredView(source, 2131296567, "field 'cbExcludeNumbers' and method 'onCheckChangedOfExcludeNumbers'");
    // castView throws if the view is not a CheckBox; for example, a plain TextView under this id
    // fails here instead of being assigned.
    target.cbExcludeNumbers = Utils.castView(view, 2131296567, "field 'cbExcludeNumbers'", CheckBox.class);
    // Saved before the listener is attached so unbind can later remove exactly this listener.
    cbExcludeNumbersView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // The listener ignores buttonView and forwards only the new state; the activity handler
      // takes a single boolean.
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // CompoundButton fires this whenever the checked state actually changes, including calls
        // to setChecked from code, so the activity handler also runs when the screen fills in
        // saved values; a setChecked to the same value does not fire it.
        target.onCheckChangedOfExcludeNumbers(isChecked);
      }
    });
    // Same two-step lookup and listener pattern as the previous checkbox, here forwarding to
    // onCheckChangedExcludeKeywords.
    view = Utils.findRequiredView(source, 2131296566, "field 'cbExcludeKeywords' and method 'onCheckChangedExcludeKeywords'");
    target.cbExcludeKeywords = Utils.castView(view, 2131296566, "field 'cbExcludeKeywords'", CheckBox.class);
    cbExcludeKeywordsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedExcludeKeywords(isChecked);
      }
    });
    // Plain widgets that the activity only reads or toggles itself are bound with the single-call
    // typed lookup and get no listener here.
    target.etRuleFromContent = Utils.findRequiredViewAsType(source, 2131296870, "field 'etRuleFromContent'", EditText.class);
    // Cast target is TextView, so any TextView subclass in the layout, an EditText included,
    // satisfies the check.
    target.etRuleFrom = Utils.findRequiredViewAsType(source, 2131296869, "field 'etRuleFrom'", TextView.class);
    target.etRuleTo = Utils.findRequiredViewAsType(source, 2131296871, "field 'etRuleTo'", TextView.class);
    target.spFromNumberMatch = Utils.findRequiredViewAsType(source, 2131297509, "field 'spFromNumberMatch'", Spinner.class);
    target.spFromContentMatch = Utils.findRequiredViewAsType(source, 2131297508, "field 'spFromContentMatch'", Spinner.class);
    target.llFrom = Utils.findRequiredViewAsType(source, 2131297022, "field 'llFrom'", LinearLayout.class);
    // The cast target is RelativeLayout; the element under this id must be a RelativeLayout or a
    // subclass of it, or the constructor throws.
    target.llFromContent = Utils.findRequiredViewAsType(source, 2131297023, "field 'llFromContent'", RelativeLayout.class);
    target.cbFromContentCaseOption = Utils.findRequiredViewAsType(source, 2131296569, "field 'cbFromContentCaseOption'", CheckBox.class);
    target.tvExcludeNumbersDesc = Utils.findRequiredViewAsType(source, 2131297679, "field 'tvExcludeNumbersDesc'", TextView.class);
    target.llExcludeNumbers = Utils.findRequiredViewAsType(source, 2131297019, "field 'llExcludeNumbers'", LinearLayout.class);
    target.tvExcludeKeywordsDesc = Utils.findRequiredViewAsType(source, 2131297678, "field 'tvExcludeKeywordsDesc'", TextView.class);
    target.etExcludeKeywords = Utils.findRequiredViewAsType(source, 2131296774, "field 'etExcludeKeywords'", EditText.class);
    target.etExcludeNumbers = Utils.findRequiredViewAsType(source, 2131296775, "field 'etExcludeNumbers'", TextView.class);
    // The forwarding targets below are reached only through these listeners, so a new handler on
    // the activity needs a matching block here and a matching detach in unbind.
    view = Utils.findRequiredView(source, 2131296580, "field 'cbFwdToTelegram' and method 'onCheckChangedFwdToTelegram'");
    target.cbFwdToTelegram = Utils.castView(view, 2131296580, "field 'cbFwdToTelegram'", CheckBox.class);
    cbFwdToTelegramView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedFwdToTelegram(isChecked);
      }
    });
    // Bound right after its checkbox; which container the checkbox handler shows or hides is
    // decided by the activity, not here.
    target.llToTelegram = Utils.findRequiredViewAsType(source, 2131297078, "field 'llToTelegram'", RelativeLayout.class);
    target.etRuleToTelegram = Utils.findRequiredViewAsType(source, 2131296845, "field 'etRuleToTelegram'", TextView.class);
    view = Utils.findRequiredView(source, 2131296578, "field 'cbFwdToEmailAddresses' and method 'onCheckChangedFwdToEmailAddresses'");
    target.cbFwdToEmailAddresses = Utils.castView(view, 2131296578, "field 'cbFwdToEmailAddresses'", CheckBox.class);
    cbFwdToEmailAddressesView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedFwdToEmailAddresses(isChecked);
      }
    });
    target.llToEmailAddresses = Utils.findRequiredViewAsType(source, 2131297077, "field 'llToEmailAddresses'", RelativeLayout.class);
    target.etRuleToEmailAddresses = Utils.findRequiredViewAsType(source, 2131296844, "field 'etRuleToEmailAddresses'", TextView.class);
    // The time-range, replace-rule and dynamic-replace checkboxes follow the same pattern; their
    // detail containers are bound further down.
    view = Utils.findRequiredView(source, 2131296673, "field 'cbTimeRange' and method 'onCheckChangedTimeRange'");
    target.cbTimeRange = Utils.castView(view, 2131296673, "field 'cbTimeRange'", CheckBox.class);
    cbTimeRangeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedTimeRange(isChecked);
      }
    });
    view = Utils.findRequiredView(source, 2131296642, "field 'cbReplaceRule' and method 'onCheckChangedReplaceRule'");
    target.cbReplaceRule = Utils.castView(view, 2131296642, "field 'cbReplaceRule'", CheckBox.class);
    cbReplaceRuleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedReplaceRule(isChecked);
      }
    });
    view = Utils.findRequiredView(source, 2131296643, "field 'cbReplaceRuleDynamic' and method 'onCheckChangedReplaceRuleDynamic'");
    target.cbReplaceRuleDynamic = Utils.castView(view, 2131296643, "field 'cbReplaceRuleDynamic'", CheckBox.class);
    cbReplaceRuleDynamicView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedReplaceRuleDynamic(isChecked);
      }
    });
    // cbDeleteOrigin and cbReadAfterFwd get no listener here, so toggling them calls nothing on
    // the activity through this binding.
    target.cbDeleteOrigin = Utils.findRequiredViewAsType(source, 2131296562, "field 'cbDeleteOrigin'", CheckBox.class);
    target.cbReadAfterFwd = Utils.findRequiredViewAsType(source, 2131296635, "field 'cbReadAfterFwd'", CheckBox.class);
    // The network-forwarding and SMS-forwarding checkboxes each forward to their own handler.
    view = Utils.findRequiredView(source, 2131296571, "field 'cbFwdByNet' and method 'onCheckChangedFwdByNet'");
    target.cbFwdByNet = Utils.castView(view, 2131296571, "field 'cbFwdByNet'", CheckBox.class);
    cbFwdByNetView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedFwdByNet(isChecked);
      }
    });
    view = Utils.findRequiredView(source, 2131296573, "field 'cbFwdBySms' and method 'onCheckChangedFwdBySms'");
    target.cbFwdBySms = Utils.castView(view, 2131296573, "field 'cbFwdBySms'", CheckBox.class);
    cbFwdBySmsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedFwdBySms(isChecked);
      }
    });
    target.llTo = Utils.findRequiredViewAsType(source, 2131297076, "field 'llTo'", RelativeLayout.class);
    target.etRuleFwdNet = Utils.findRequiredViewAsType(source, 2131296837, "field 'etRuleFwdNet'", EditText.class);
    // cbFwdByNetOld is bound as a plain CheckBox with no listener, unlike cbFwdByNet.
    target.cbFwdByNetOld = Utils.findRequiredViewAsType(source, 2131296572, "field 'cbFwdByNetOld'", CheckBox.class);
    view = Utils.findRequiredView(source, 2131296581, "field 'cbFwdToWeb' and method 'onCheckChangedFwdToWeb'");
    target.cbFwdToWeb = Utils.castView(view, 2131296581, "field 'cbFwdToWeb'", CheckBox.class);
    cbFwdToWebView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedFwdToWeb(isChecked);
      }
    });
    // The three "only forward" checkboxes (contacts, contact groups, unread) each get their own
    // handler.
    view = Utils.findRequiredView(source, 2131296622, "field 'cbOnlyFwdContacts' and method 'onCheckChangedOnlyFwdContacts'");
    target.cbOnlyFwdContacts = Utils.castView(view, 2131296622, "field 'cbOnlyFwdContacts'", CheckBox.class);
    cbOnlyFwdContactsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedOnlyFwdContacts(isChecked);
      }
    });
    view = Utils.findRequiredView(source, 2131296621, "field 'cbOnlyFwdContactGroups' and method 'onCheckChangedOnlyFwdContactGroups'");
    target.cbOnlyFwdContactGroups = Utils.castView(view, 2131296621, "field 'cbOnlyFwdContactGroups'", CheckBox.class);
    cbOnlyFwdContactGroupsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedOnlyFwdContactGroups(isChecked);
      }
    });
    view = Utils.findRequiredView(source, 2131296623, "field 'cbOnlyFwdUnRead' and method 'onCheckChangedOnlyFwdUnRead'");
    target.cbOnlyFwdUnRead = Utils.castView(view, 2131296623, "field 'cbOnlyFwdUnRead'", CheckBox.class);
    cbOnlyFwdUnReadView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedOnlyFwdUnRead(isChecked);
      }
    });
    // Containers and inputs for the unread time limit and contact-group options; they carry no
    // listeners of their own.
    target.llEtRuleFwdUnRead = Utils.findRequiredViewAsType(source, 2131297017, "field 'llEtRuleFwdUnRead'", LinearLayout.class);
    target.etRuleOnlyFwdUnReadTimeLimit = Utils.findRequiredViewAsType(source, 2131296841, "field 'etRuleOnlyFwdUnReadTimeLimit'", EditText.class);
    target.llEtRuleOnlyInContactGroup = Utils.findRequiredViewAsType(source, 2131297018, "field 'llEtRuleOnlyInContactGroup'", LinearLayout.class);
    target.etRuleOnlyInContactGroup = Utils.findRequiredViewAsType(source, 2131296842, "field 'etRuleOnlyInContactGroup'", EditText.class);
    target.etRuleOnlyInContactGroup2 = Utils.findRequiredViewAsType(source, 2131296843, "field 'etRuleOnlyInContactGroup2'", EditText.class);
    // Detail containers and description texts for the time-range and replace options, bound after
    // their checkboxes.
    target.llTimeRange = Utils.findRequiredViewAsType(source, 2131297075, "field 'llTimeRange'", LinearLayout.class);
    target.llReplaceRule = Utils.findRequiredViewAsType(source, 2131297058, "field 'llReplaceRule'", LinearLayout.class);
    target.llReplaceRuleDynamic = Utils.findRequiredViewAsType(source, 2131297059, "field 'llReplaceRuleDynamic'", LinearLayout.class);
    target.tvTimeRangeDesc = Utils.findRequiredViewAsType(source, 2131297961, "field 'tvTimeRangeDesc'", TextView.class);
    target.tvReplaceRuleDesc = Utils.findRequiredViewAsType(source, 2131297832, "field 'tvReplaceRuleDesc'", TextView.class);
    target.tvReplaceRuleDynamicDesc = Utils.findRequiredViewAsType(source, 2131297833, "field 'tvReplaceRuleDynamicDesc'", TextView.class);
    // History-check checkbox, forwarded like the others; its description text is bound right
    // after.
    view = Utils.findRequiredView(source, 2131296559, "field 'cbCheckUnFwdHistory' and method 'onCheckChangedCheckUnFwdHistory'");
    target.cbCheckUnFwdHistory = Utils.castView(view, 2131296559, "field 'cbCheckUnFwdHistory'", CheckBox.class);
    cbCheckUnFwdHistoryView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedCheckUnFwdHistory(isChecked);
      }
    });
    target.tvCheckUnFwdHistoryDesc = Utils.findRequiredViewAsType(source, 2131297657, "field 'tvCheckUnFwdHistoryDesc'", TextView.class);
    // Forwards to onCheckChangedcbFwdWx on the activity exactly as named.
    view = Utils.findRequiredView(source, 2131296582, "field 'cbFwdWx' and method 'onCheckChangedcbFwdWx'");
    target.cbFwdWx = Utils.castView(view, 2131296582, "field 'cbFwdWx'", CheckBox.class);
    cbFwdWxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedcbFwdWx(isChecked);
      }
    });
    target.etRuleFwdWx = Utils.findRequiredViewAsType(source, 2131296838, "field 'etRuleFwdWx'", EditText.class);
    target.llFwdWx = Utils.findRequiredViewAsType(source, 2131297034, "field 'llFwdWx'", LinearLayout.class);
    target.llFwdNet = Utils.findRequiredViewAsType(source, 2131297027, "field 'llFwdNet'", LinearLayout.class);
    // Custom-template checkbox; its container and text view are bound right after.
    view = Utils.findRequiredView(source, 2131296561, "field 'cbCustomTemplate' and method 'onCheckChangedCustomTemplate'");
    target.cbCustomTemplate = Utils.castView(view, 2131296561, "field 'cbCustomTemplate'", CheckBox.class);
    cbCustomTemplateView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedCustomTemplate(isChecked);
      }
    });
    target.llCustomTemplate = Utils.findRequiredViewAsType(source, 2131297015, "field 'llCustomTemplate'", LinearLayout.class);
    target.tvCustomTemplate = Utils.findRequiredViewAsType(source, 2131297661, "field 'tvCustomTemplate'", TextView.class);
    // Last checkbox with a listener; its container and text view complete the constructor.
    view = Utils.findRequiredView(source, 2131296574, "field 'cbFwdContentSettings' and method 'onCheckChangedFwdContentSettings'");
    target.cbFwdContentSettings = Utils.castView(view, 2131296574, "field 'cbFwdContentSettings'", CheckBox.class);
    cbFwdContentSettingsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckChangedFwdContentSettings(isChecked);
      }
    });
    target.llFwdContentSettings = Utils.findRequiredViewAsType(source, 2131297026, "field 'llFwdContentSettings'", LinearLayout.class);
    target.tvFwdContentSettings = Utils.findRequiredViewAsType(source, 2131297686, "field 'tvFwdContentSettings'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local so the field can be cleared first while the activity is still reachable
    // for nulling its fields.
    EditRuleActivity target = this.target;
    // A second unbind call fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before any other work marks the binding unbound even if a later step
    // throws.
    this.target = null;

    // Nulling every bound field drops the activity's references to the views; the activity must
    // not touch these fields after unbind.
    target.tvRuleFrom = null;
    target.tvRuleFromContent = null;
    target.tvFromDesc = null;
    target.tvRuleDesc = null;
    target.cbExcludeNumbers = null;
    target.cbExcludeKeywords = null;
    target.etRuleFromContent = null;
    target.etRuleFrom = null;
    target.etRuleTo = null;
    target.spFromNumberMatch = null;
    target.spFromContentMatch = null;
    target.llFrom = null;
    target.llFromContent = null;
    target.cbFromContentCaseOption = null;
    target.tvExcludeNumbersDesc = null;
    target.llExcludeNumbers = null;
    target.tvExcludeKeywordsDesc = null;
    target.etExcludeKeywords = null;
    target.etExcludeNumbers = null;
    target.cbFwdToTelegram = null;
    target.llToTelegram = null;
    target.etRuleToTelegram = null;
    target.cbFwdToEmailAddresses = null;
    target.llToEmailAddresses = null;
    target.etRuleToEmailAddresses = null;
    target.cbTimeRange = null;
    target.cbReplaceRule = null;
    target.cbReplaceRuleDynamic = null;
    target.cbDeleteOrigin = null;
    target.cbReadAfterFwd = null;
    target.cbFwdByNet = null;
    target.cbFwdBySms = null;
    target.llTo = null;
    target.etRuleFwdNet = null;
    target.cbFwdByNetOld = null;
    target.cbFwdToWeb = null;
    target.cbOnlyFwdContacts = null;
    target.cbOnlyFwdContactGroups = null;
    target.cbOnlyFwdUnRead = null;
    target.llEtRuleFwdUnRead = null;
    target.etRuleOnlyFwdUnReadTimeLimit = null;
    target.llEtRuleOnlyInContactGroup = null;
    target.etRuleOnlyInContactGroup = null;
    target.etRuleOnlyInContactGroup2 = null;
    target.llTimeRange = null;
    target.llReplaceRule = null;
    target.llReplaceRuleDynamic = null;
    target.tvTimeRangeDesc = null;
    target.tvReplaceRuleDesc = null;
    target.tvReplaceRuleDynamicDesc = null;
    target.cbCheckUnFwdHistory = null;
    target.tvCheckUnFwdHistoryDesc = null;
    target.cbFwdWx = null;
    target.etRuleFwdWx = null;
    target.llFwdWx = null;
    target.llFwdNet = null;
    target.cbCustomTemplate = null;
    target.llCustomTemplate = null;
    target.tvCustomTemplate = null;
    target.cbFwdContentSettings = null;
    target.llFwdContentSettings = null;
    target.tvFwdContentSettings = null;

    ((CompoundButton) cbExcludeNumbersView).setOnCheckedChangeListener(null);
    // The listener is detached before the reference is dropped, so later checked changes on a
    // still-living view no longer call into the activity.
    cbExcludeNumbersView = null;
    ((CompoundButton) cbExcludeKeywordsView).setOnCheckedChangeListener(null);
    cbExcludeKeywordsView = null;
    ((CompoundButton) cbFwdToTelegramView).setOnCheckedChangeListener(null);
    cbFwdToTelegramView = null;
    ((CompoundButton) cbFwdToEmailAddressesView).setOnCheckedChangeListener(null);
    cbFwdToEmailAddressesView = null;
    ((CompoundButton) cbTimeRangeView).setOnCheckedChangeListener(null);
    cbTimeRangeView = null;
    ((CompoundButton) cbReplaceRuleView).setOnCheckedChangeListener(null);
    cbReplaceRuleView = null;
    ((CompoundButton) cbReplaceRuleDynamicView).setOnCheckedChangeListener(null);
    cbReplaceRuleDynamicView = null;
    ((CompoundButton) cbFwdByNetView).setOnCheckedChangeListener(null);
    cbFwdByNetView = null;
    ((CompoundButton) cbFwdBySmsView).setOnCheckedChangeListener(null);
    cbFwdBySmsView = null;
    ((CompoundButton) cbFwdToWebView).setOnCheckedChangeListener(null);
    cbFwdToWebView = null;
    ((CompoundButton) cbOnlyFwdContactsView).setOnCheckedChangeListener(null);
    cbOnlyFwdContactsView = null;
    ((CompoundButton) cbOnlyFwdContactGroupsView).setOnCheckedChangeListener(null);
    cbOnlyFwdContactGroupsView = null;
    ((CompoundButton) cbOnlyFwdUnReadView).setOnCheckedChangeListener(null);
    cbOnlyFwdUnReadView = null;
    ((CompoundButton) cbCheckUnFwdHistoryView).setOnCheckedChangeListener(null);
    cbCheckUnFwdHistoryView = null;
    ((CompoundButton) cbFwdWxView).setOnCheckedChangeListener(null);
    cbFwdWxView = null;
    ((CompoundButton) cbCustomTemplateView).setOnCheckedChangeListener(null);
    cbCustomTemplateView = null;
    ((CompoundButton) cbFwdContentSettingsView).setOnCheckedChangeListener(null);
    // Each of the seventeen checkboxes registered in the constructor is detached exactly once in
    // this sequence; adding a listener there needs a matching pair here.
    cbFwdContentSettingsView = null;
  }
}
