/*
 * Mutable holder for an Alipay order request: order number, subject, subject code and amount. All
 * four are plain strings, set and read through accessors, with no validation.
 */
package com.syvotec.wozhuan3.common.domain;

public class AlipayOrderReqeust {

    private String orderNo;

    private String subject;

    private String subjectCode;

    /**
     * The amount is stored as text; nothing here parses it or checks its format.
     */
    private String orderAmount;

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    @Override
    public String toString() {
        // Prints all four fields in single quotes; a null field appears as 'null'.
        return "AlipayOrderReqeust{" +
                "orderNo='" + orderNo + '\'' +
                ", subject='" + subject + '\'' +
                ", subjectCode='" + subjectCode + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                '}';
    }
}
