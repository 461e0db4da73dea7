package com.syvotec.woreply.domain;

import java.io.Serializable;

/**
 * One row of the phone's SMS store (content://sms) as the default-SMS screens and receivers use
 * it. datetime is "yyyy-MM-dd HH:mm:ss" in local time; type follows the store's message types
 * (1 received, 2 sent); _id stays 0 until the row is stored.
 */
public class SMS implements Serializable {
    private long _id;
    private int threadID;
    private String address;
    private String msg_body;
    private String datetime;
    private int read;
    private int type = 1;

    public SMS() {
    }

    /**
     * A received, unread message.
     */
    public SMS(String address, String msgBody, int threadID, String datetime) {
        this(address, msgBody, 0, datetime, threadID, 1);
    }

    public SMS(String address, String msgBody, int read, String datetime, int threadID, int type) {
        this.address = address;
        this.msg_body = msgBody;
        this.read = read;
        this.datetime = datetime;
        this.threadID = threadID;
        this.type = type;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public int get_threadID() {
        return threadID;
    }

    public void set_threadID(int threadID) {
        this.threadID = threadID;
    }

    public String get_address() {
        return address;
    }

    public void set_address(String address) {
        this.address = address;
    }

    public String get_msg_body() {
        return msg_body;
    }

    public void set_msg_body(String msgBody) {
        this.msg_body = msgBody;
    }

    public String get_datetime() {
        return datetime;
    }

    public void set_datetime(String datetime) {
        this.datetime = datetime;
    }

    public int get_read() {
        return read;
    }

    public int get_type() {
        return type;
    }

    @Override
    public String toString() {
        return "SMS{" + _id + "," + threadID + "," + address + "," + datetime + "," + type + "}";
    }
}
