/*
 * Plain serializable record of one spam message: its body, sender address, receive time as a long
 * and an inbound message id, each read and written through its own getter and setter.
 */
package com.syvotec.woreply.domain;

import java.io.Serializable;

public class MessageSpam implements Serializable {
    /**
     * Fields have no access modifier, so other classes in this package can also read and write
     * them directly, bypassing the setters.
     */
    String body;
    String fromAddress;
    long recvDate;
    String messageInId;

    public String getBody() {
        return body;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getMessageInId() {
        return messageInId;
    }

    public long getRecvDate() {
        return recvDate;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setMessageInId(String messageInId) {
        this.messageInId = messageInId;
    }

    public void setRecvDate(long recvDate) {
        this.recvDate = recvDate;
    }
}
