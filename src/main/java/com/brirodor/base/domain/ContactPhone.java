package com.brirodor.base.domain;

import java.io.Serializable;

/**
 * One phone number of a contact, with the contact's display name.
 */
public class ContactPhone implements Serializable {
    private String name;
    private String number;

    public ContactPhone(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return name + " " + number;
    }
}
