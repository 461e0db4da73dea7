/*
 * Stores a rule that assigns messages to the tag named targetTagName, matching on sender address
 * and content, with an enabled flag, a system flag, a type number and a creation time. compareTo
 * fixes the order in which sorted rules are handled.
 */
package com.syvotec.woreply.domain;

public class TagRule implements Comparable<TagRule> {
    private long createTime;
    //是否生效
    private boolean enabled =true;

    private String fromAddress;

    private String fromContent;

    private boolean system;

    private String targetTagName;
    private int type;


    public long getCreateTime() {
        return createTime;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getFromContent() {
        return fromContent;
    }

    public String getTargetTagName() {
        return targetTagName;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSystem() {
        return system;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setFromContent(String fromContent) {
        this.fromContent = fromContent;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setTargetTagName(String targetTagName) {
        this.targetTagName = targetTagName;
    }

    public void setType(int type) {
        this.type = type;
    }



    /**
     * A disabled rule ranks before an enabled one; two rules with the same enabled state are
     * ordered by creation time.
     */
    @Override
    public int compareTo(TagRule tagRule) {
        //按照生效标志以及创建时间降序排列 ，即生效的规则按照创建时间先后进行处理，后创建的规则优先
        if(!enabled && tagRule.isEnabled()){
            return -1;
        }
        if(enabled && !tagRule.isEnabled()){
            return 1;
        }
        // The arguments are swapped so newer rules come first: createTime 200 against 100 gives
        // Long.compare(100, 200) = -1, placing the 200 rule earlier.
        return Long.compare(tagRule.getCreateTime(), this.createTime);
    }
}
