/*
 * Describes one SIM card: carrier, ICCID, slot index, phone number, country ISO code and
 * subscription id, with getters, setters and a toString that lists every field. Gson reads and
 * writes carrier name and ICCID under the JSON keys carrier_name and icc_id; the package-private
 * fields carry no annotation, so under Gson's default naming they appear under their Java field
 * names, such as mNumber.
 */
package com.syvotec.woreply.domain;

import com.google.gson.annotations.SerializedName;

public final class SimcardInfo {
    @SerializedName("carrier_name")
    private String mCarrierName = null; // 运营商名称
    @SerializedName("icc_id")
    private String mIccId = null;

    /**
     * Slot index and subscription id default to 0 when never set, so an unset value cannot be told
     * apart from a real 0.
     */
    int mSimSlotIndex = 0;

    String mNumber = null;

    String mCountryIso= null;

    int mSubscriptionId = 0;

    public String getmCarrierName() {
        return mCarrierName;
    }

    public String getmCountryIso() {
        return mCountryIso;
    }

    public String getmIccId() {
        return mIccId;
    }

    public String getmNumber() {
        return mNumber;
    }

    public int getmSimSlotIndex() {
        return mSimSlotIndex;
    }

    public int getmSubscriptionId() {
        return mSubscriptionId;
    }

    public void setmCarrierName(String mCarrierName) {
        this.mCarrierName = mCarrierName;
    }

    public void setmCountryIso(String mCountryIso) {
        this.mCountryIso = mCountryIso;
    }

    public void setmIccId(String mIccId) {
        this.mIccId = mIccId;
    }

    public void setmNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public void setmSimSlotIndex(int mSimSlotIndex) {
        this.mSimSlotIndex = mSimSlotIndex;
    }

    public void setmSubscriptionId(int mSubscriptionId) {
        this.mSubscriptionId = mSubscriptionId;
    }

    @Override
    public String toString() {
        return "SimcardInfo{" +
                "mCarrierName='" + mCarrierName + '\'' +
                ", mIccId='" + mIccId + '\'' +
                ", mSimSlotIndex=" + mSimSlotIndex +
                ", mNumber='" + mNumber + '\'' +
                ", mCountryIso='" + mCountryIso + '\'' +
                ", mSubscriptionId=" + mSubscriptionId +
                '}';
    }

}
