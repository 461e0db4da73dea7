/*
 * Persists reply rules as JSON inside one KeyValueStore map stored under DB_REPLY_RULES. In that
 * map, the entry DB_REPLY_RULES_IDS holds a JSON list of rule ids, and each id maps to the Gson
 * form of its ReplyRule. Reading walks the id list in order and loads each rule by id, so a rule
 * shows up only while its id is in the list; add and delete change the list and the rule entry
 * together. replaceAll clears every stored rule, adds the new ones, and then calls
 * AppStateUtils.scheduleSmsListenModeUpdate.
 */
package com.syvotec.woreply.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.DelayReplyScheduler;
import com.syvotec.woreply.utils.JsonUtils;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReplyRuleStore {
    private static final Gson gson = new Gson();

    /**
     * Removes the first occurrence of id from the stored list and writes the list back.
     */
    private void removeRuleId(Context context, String id){
        List<String> ids = this.getRuleIds(context);
        ids.remove(id);
        String strIds = JsonUtils.toJsonStringList(ids);
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        kvs.putInMap("DB_REPLY_RULES", "DB_REPLY_RULES_IDS", strIds);
    }

    /**
     * Returns a new empty list when nothing is stored, so callers can add to or remove from it
     * without a null check.
     */
    private List<String> getRuleIds(Context context){
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        String sRules = kvs.getFromMap("DB_REPLY_RULES", "DB_REPLY_RULES_IDS");
        List<String> ids = new ArrayList<String>();
        if(StringUtils.isNotEmpty(sRules)){
            ids = JsonUtils.parseStringList(sRules);
        }
        return ids;
    }

    /**
     * Appends the id without checking whether it is already listed.
     */
    private void addRuleId(Context context, String id){
        List<String> ids = this.getRuleIds(context);
        ids.add(id);
        String strIds = JsonUtils.toJsonStringList(ids);
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        kvs.putInMap("DB_REPLY_RULES", "DB_REPLY_RULES_IDS", strIds);
    }

    public int count(Context context) {
        List<ReplyRule> lists = this.getAll(context);
        return lists==null ? 0 : lists.size();
    }

    /**
     * Counts only rules whose isEnable returns true.
     */
    public int countEnabled(Context context) {
        List<ReplyRule> lists = this.getRules(context,true);
        return lists==null ? 0 : lists.size();
    }

    /**
     * DelayReplyScheduler.rescheduleForRule is called with the rule before its id and JSON are
     * removed.
     */
    public void delete(Context context, ReplyRule obj) {
        DelayReplyScheduler.rescheduleForRule(context, obj);
        this.removeRuleId(context, obj.getId());
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        kvs.removeFromMap("DB_REPLY_RULES", obj.getId());
    }

    /**
     * Any id already on obj is replaced by a new random UUID, so adding the same object twice
     * stores two rules. The id goes into the list before the rule JSON is written.
     */
    public boolean add(Context context, ReplyRule obj){
        if(obj == null){
            return false;
        }
        obj.setId(UUID.randomUUID().toString());
        this.addRuleId(context, obj.getId());
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        String strObj = gson.toJson(obj);
        kvs.putInMap("DB_REPLY_RULES", obj.getId(), strObj);
        return true;
    }

    /**
     * Returns null for a missing entry, and also for text Gson cannot parse, logging that text in
     * the second case.
     */
    public ReplyRule getRuleById(Context context, String id) {
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        String strObj = kvs.getFromMap("DB_REPLY_RULES", id);
        if(StringUtils.isNotEmpty(strObj)){
            try {
                return gson.fromJson(strObj, ReplyRule.class);
            } catch(JsonSyntaxException e){
                AppLog.logDebug("bad json to convert to object:" + strObj);
                return null;
            }
        } else {
            return null;
        }
    }

    public List<ReplyRule> getAll(Context context) {
        return this.getRules(context, false);
    }

    /**
     * Ids whose JSON is missing or unreadable are skipped, so the result can be shorter than the
     * id list; it is never null.
     */
    public List<ReplyRule> getRules(Context context, boolean enableOnly) {
        List<ReplyRule> res = new ArrayList<ReplyRule>();

        List<String> ids = this.getRuleIds(context);
        if(CollectionUtils.isNotEmpty(ids)){
            for(String id : ids){
                ReplyRule obj = this.getRuleById(context, id);
                if(obj != null){
                    if (!enableOnly) {
                        res.add(obj);
                    } else if(obj.isEnable()){
                        res.add(obj);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Deletes every current rule, ignoring any failure. With appendAll false, the loop stops after
     * the first add call that returns, so only one rule is added; a rule whose add throws is
     * skipped and the next one is tried.
     */
    public void replaceAll(Context context, List<ReplyRule> objects, boolean appendAll) {
        List<ReplyRule> currentList = this.getAll(context);
        if(CollectionUtils.isNotEmpty(currentList)){
            for(ReplyRule obj : currentList){
                try {
                    this.delete(context, obj);
                } catch(Exception e){
                }
            }
        }

        if(CollectionUtils.isNotEmpty(objects)){
            for(ReplyRule obj : objects){
                try {
                    this.add(context, obj);
                    if(!appendAll){
                        break;
                    }
                }catch(Exception e){
                }
            }
        }
        AppStateUtils.scheduleSmsListenModeUpdate(context);
    }

    /**
     * Requires an id and throws IllegalArgumentException when it is null or empty. It stamps
     * updateTime and overwrites the rule JSON but leaves the id list alone, so a rule whose id is
     * not listed stays hidden from getRules.
     */
    public boolean update(Context context, ReplyRule obj) {
        if(StringUtils.isEmpty(obj.getId())){
            throw new IllegalArgumentException("bad id to update:" + obj.getId());
        }
        obj.setUpdateTime(System.currentTimeMillis());
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        String strObj = gson.toJson(obj);
        kvs.putInMap("DB_REPLY_RULES", obj.getId(), strObj);
        return true;
    }
}
