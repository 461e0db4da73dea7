package com.syvotec.wozhuan3.common.domain;

/**
 * Asks the price list of one product type for one build channel.
 */
public class PriceRequest {
    private String subjectType;
    private String buildType;

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }
}
