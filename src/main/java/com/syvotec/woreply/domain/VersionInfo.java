/*
 * Holds a version string, its description and a release date as a long, through plain getters and
 * setters with no checks.
 */
package com.syvotec.woreply.domain;

public class VersionInfo {
    String version;
    String desc;
    long releaseDate;

    public String getDesc() {
        return desc;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public String getVersion() {
        return version;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
