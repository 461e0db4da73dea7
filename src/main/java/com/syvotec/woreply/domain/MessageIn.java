/*
 * Represents a received text message and computes several identifiers from its sender, body and
 * receive time. Its identity string is recvDate followed by fromAddress and body. equals, hashCode
 * and getKey all use that string, and the static getKey rebuilds the same value from raw fields,
 * so a key can be computed before a MessageIn exists. The class also records which numbers the
 * message has been forwarded to, a list that equality ignores.
 */
package com.syvotec.woreply.domain;

import app.util.CryptoUtils;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.utils.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageIn implements ISMS, IncomingObject {
    private long myRecvDate; //在手机上收到时间
    private long recvDate; //对方号码收到消息时间
    private String fromAddress;
    private String body;

    private String key;

    private String messageId;

    private String tempBody;

    private boolean unRead;
    private int type;

    private int threadId;

    private Map<String, Object> states;
    private int simcardSlotIndex = -1;  // 呼入是否为Sim卡1还是Sim卡2
    /**
     * Starts as an empty HashMap, but setProps can replace it with null.
     */
    private Map<String, String> props = new HashMap<String, String>();
    /**
     * Duplicates are kept, since addForwardedTo does not check isForwardedTo first.
     */
    private List<String> forwaredToList = new ArrayList<String>();
    public static String getKey(long recvDate, String fromAddress, String body) {
        try {
            return CryptoUtils.getInstance().encrypt(getKeyString(recvDate, fromAddress, body));
        } catch (Exception e) {

        }
        // Here recvDate + fromAddress is string concatenation, so this hashes the same text as
        // getKeyString and matches the instance getKey fallback. For example, 1000, "555" and "hi"
        // hash "1000555hi".
        return String.valueOf((recvDate + fromAddress + body).hashCode());
    }
    private String getKeyString() {
        return getKeyString(getRecvDate(), getFromAddress(), getBody());
    }
    public void addForwardedTo(String number){
        forwaredToList.add(number);
    }
    /**
     * Compares only the key strings.
     */
    @Override
    public boolean equals(Object o) {
        // fwdlist should not compare
        if (o != null && o instanceof MessageIn) {
            return ((MessageIn) o).getKeyString().equals(this.getKeyString());
        }
        return false;
    }
    /**
     * Leaves out the time, so the same sender repeating the same text produces the same input to
     * Md5Util; getMessageSignature adds recvDate to tell such repeats apart.
     */
    public String getAddressAndBodyMD5(){
        return Md5Util.md5(fromAddress+body);
    }
    @Override
    public String getBody() {
        return body;
    }
    @Override
    public String getFromAddress() {
        return fromAddress;
    }
    /**
     * Uses sender plus body only, like getAddressAndBodyMD5 but through CryptoUtils, and falls
     * back to the decimal hashCode of that text if encryption throws.
     */
    public String getAddressBodyKey() {
        try {
            String content = getFromAddress()+getBody();
            return CryptoUtils.getInstance().encrypt(content);
        } catch (Exception e) {

        }
        return String.valueOf((getFromAddress()+getBody()).hashCode());
    }
    @Override
    public String getMessageId() {
        return messageId;
    }
    public String getMessageSignature(){
        return Md5Util.md5(fromAddress+body+recvDate);
    }
    public long getMyRecvDate() {
        return myRecvDate;
    }
    @Override
    public long getOccurTime() {
        return recvDate;
    }
    public Map<String, String> getProps() {
        return props;
    }
    public long getRecvDate() {
        return recvDate;
    }
    public int getSimcardSlotIndex() {
        return simcardSlotIndex;
    }
    @Override
    public String getSourceNumber() {
        return fromAddress;
    }
    public Map<String, Object> getStates() {
        return states;
    }
    @Override
    public String getToAddress() {
        // Always null for this type.
        return null;
    }
    public String getTempBody() {
        return tempBody;
    }
    @Override
    public int getThreadId() {
        return threadId;
    }
    @Override
    public int getType() {
        // Always 0, whatever setType stored, while MessageOut returns 1, so the ISMS type tells
        // the two implementations apart.
        return 0;
    }
    @Override
    public int hashCode() {
        return getKeyString().hashCode();
    }
    public boolean isForwardedTo(String number){
        if (this.forwaredToList.contains(number)){
            return true;
        }
        return false;
    }
    public boolean isUnRead() {
        return unRead;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    public void setMyRecvDate(long myRecvDate) {
        this.myRecvDate = myRecvDate;
    }
    public void setProps(Map<String, String> props) {
        this.props = props;
    }
    public void setRecvDate(long recvDate) {
        this.recvDate = recvDate;
    }
    public void setSimcardSlotIndex(int simcardSlotIndex) {
        this.simcardSlotIndex = simcardSlotIndex;
    }
    public void setStates(Map<String, Object> states) {
        this.states = states;
    }
    public void setTempBody(String tempBody) {
        this.tempBody = tempBody;
    }
    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
    @Override
    public String toString() {
        // getKey may compute and cache the key as a side effect of printing.
        return String.format("MessageIn(key=%s,recvDate=%s,from=%s,body=%s)", getKey(), recvDate + "", fromAddress, body);
    }
    private static String getKeyString(long recvDate, String fromAddress, String body) {
        return String.valueOf(recvDate) + fromAddress + body;
    }

    @Override
    public String getKey() {
        // A key set through setKey or cached earlier wins, even if recvDate, fromAddress or body
        // changed since.
        if (StringUtils.isNotEmpty(key)) {
            return key;
        }
        try {
            key = CryptoUtils.getInstance().encrypt(getKeyString());
            return key;
        } catch (Exception e) {

        }
        // The fallback is not cached, so each call retries encryption.
        return String.valueOf(hashCode());
    }

}
