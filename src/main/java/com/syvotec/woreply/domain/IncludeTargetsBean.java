/*
 * Holds the forwarding destinations: five channels, each an on/off flag, four of them paired with
 * a target string. getKey derives a single key string from all nine fields, so two beans with the
 * same settings can be compared through that one value.
 */
package com.syvotec.woreply.domain;

import app.util.CryptoUtils;

public class IncludeTargetsBean {
    private boolean fwdToSMS; //是否转发短信
    private String fwdToSMSTargets; //转发短信的目标电话号码

    private boolean fwdToWx; //是否转发微信
    private String fwdToWxTargets; //转发微信的目标微信号

    /**
     * The only channel without a matching targets field.
     */
    private boolean fwdToWeb; //是否转发到Web

    private boolean fwdToEmail; // 是否转发到邮箱
    private String fwdToEmailTargets;

    private boolean fwdToNet; // 是否转发到网络
    private String fwdToNetTargets;
    public String getFwdToEmailTargets() {
        return fwdToEmailTargets;
    }

    public String getFwdToNetTargets() {
        return fwdToNetTargets;
    }

    public String getFwdToSMSTargets() {
        return fwdToSMSTargets;
    }

    public String getFwdToWxTargets() {
        return fwdToWxTargets;
    }

    public String getKey(){
        // Joins all nine fields in a fixed order with no separators, writing null strings as
        // "null". For example, fwdToSMS true with every other field false or null gives
        // "truenullfalsenullfalsefalsenullfalsenull".
        String tempString = ""+fwdToSMS+fwdToSMSTargets+fwdToWx+fwdToWxTargets+fwdToWeb+fwdToEmail+fwdToEmailTargets+fwdToNet+fwdToNetTargets;
        try {
            return CryptoUtils.getInstance().encrypt(tempString);
        }catch (Exception e){

        }
        // Reached only when encryption throws. The key is then the decimal hashCode of the joined
        // string, which can be negative, so in that case callers get a differently shaped key.
        return String.valueOf(tempString.hashCode());
    }

    public boolean isFwdToEmail() {
        return fwdToEmail;
    }

    public boolean isFwdToNet() {
        return fwdToNet;
    }

    public boolean isFwdToSMS() {
        return fwdToSMS;
    }

    public boolean isFwdToWeb() {
        return fwdToWeb;
    }

    public boolean isFwdToWx() {
        return fwdToWx;
    }

    public void setFwdToEmail(boolean fwdToEmail) {
        this.fwdToEmail = fwdToEmail;
    }

    public void setFwdToEmailTargets(String fwdToEmailTargets) {
        this.fwdToEmailTargets = fwdToEmailTargets;
    }

    public void setFwdToNet(boolean fwdToNet) {
        this.fwdToNet = fwdToNet;
    }

    public void setFwdToNetTargets(String fwdToNetTargets) {
        this.fwdToNetTargets = fwdToNetTargets;
    }

    public void setFwdToSMS(boolean fwdToSMS) {
        this.fwdToSMS = fwdToSMS;
    }

    public void setFwdToSMSTargets(String fwdToSMSTargets) {
        this.fwdToSMSTargets = fwdToSMSTargets;
    }

    public void setFwdToWeb(boolean fwdToWeb) {
        this.fwdToWeb = fwdToWeb;
    }

    public void setFwdToWx(boolean fwdToWx) {
        this.fwdToWx = fwdToWx;
    }

    public void setFwdToWxTargets(String fwdToWxTargets) {
        this.fwdToWxTargets = fwdToWxTargets;
    }

    @Override
    public String toString() {
        // Lists every field, including all the target strings.
        return "IncludeTargetsBean{" +
                "fwdToSMS=" + fwdToSMS +
                ", fwdToSMSTargets='" + fwdToSMSTargets + '\'' +
                ", fwdToWx=" + fwdToWx +
                ", fwdToWxTargets='" + fwdToWxTargets + '\'' +
                ", fwdToWeb=" + fwdToWeb +
                ", fwdToEmail=" + fwdToEmail +
                ", fwdToEmailTargets='" + fwdToEmailTargets + '\'' +
                ", fwdToNet=" + fwdToNet +
                ", fwdToNetTargets='" + fwdToNetTargets + '\'' +
                '}';
    }
}
