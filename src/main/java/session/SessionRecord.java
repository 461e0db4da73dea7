/*
 * Mutable holder for a named session record. Only name and count can be read back, and the
 * remaining fields have setters only.
 */
package session;

import java.util.List;
import java.util.Map;

public class SessionRecord {

    private String name;
    private int count;
    private String summary;
    private Map extras;
    private List items;
    private long updatedTime;
    private long createdTime;

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Stores the caller's map and list references as given, without copying, so later changes made
     * by the caller show through.
     */
    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
