package com.brirodor.base.domain;

import java.io.Serializable;

/**
 * A contacts group: its row id in ContactsContract.Groups and its title.
 */
public class ContactGroup implements Serializable {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
