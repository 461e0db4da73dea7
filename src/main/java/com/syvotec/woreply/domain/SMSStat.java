/*
 * Plain serializable holder for message counts per period (today, this month, this year, in total)
 * for received and forwarded messages, plus a replied total and a UseStat reference. It does no
 * counting of its own; callers fill it through the setters and read it back through the getters.
 */
package com.syvotec.woreply.domain;

import com.syvotec.wozhuan3.common.domain.UseStat;

import java.io.Serializable;

public class SMSStat implements Serializable {
	/**
	 * The per-period counters are package-private, so other classes in this package can read or
	 * write them without the accessors.
	 */
	int smsThisMonth;
	int smsThisYear;

	int smsToday;
	int smsFwdToday;
	int smsFwdThisMonth;
	int smsFwdThisYear;

	private String userName;
	int totalSMS;
	int totalFwded;
	private int totalReplied;

	/**
	 * Serializing an SMSStat also serializes this object, so when it is non-null its class must be
	 * Serializable or writing fails with NotSerializableException.
	 */
	private UseStat useStat;

	public int getSmsFwdThisMonth() {
		return smsFwdThisMonth;
	}

	public int getSmsFwdThisYear() {
		return smsFwdThisYear;
	}

	public int getSmsFwdToday() {
		return smsFwdToday;
	}

	public int getSmsThisMonth() {
		return smsThisMonth;
	}

	public int getSmsThisYear() {
		return smsThisYear;
	}

	public int getSmsToday() {
		return smsToday;
	}

	public int getTotalFwded() {
		return totalFwded;
	}

	public int getTotalReplied() {
		return totalReplied;
	}

	public int getTotalSMS() {
		return totalSMS;
	}

	public UseStat getUseStat() {
		return useStat;
	}

	public void setSmsFwdThisMonth(int smsFwdThisMonth) {
		this.smsFwdThisMonth = smsFwdThisMonth;
	}

	public void setSmsFwdThisYear(int smsFwdThisYear) {
		this.smsFwdThisYear = smsFwdThisYear;
	}

	public void setSmsFwdToday(int smsFwdToday) {
		this.smsFwdToday = smsFwdToday;
	}

	public void setSmsThisMonth(int smsThisMonth) {
		this.smsThisMonth = smsThisMonth;
	}

	public void setSmsThisYear(int smsThisYear) {
		this.smsThisYear = smsThisYear;
	}

	public void setSmsToday(int smsToday) {
		this.smsToday = smsToday;
	}

	public void setTotalFwded(int totalFwded) {
		this.totalFwded = totalFwded;
	}

	public void setTotalReplied(int totalReplied) {
		this.totalReplied = totalReplied;
	}

	public void setTotalSMS(int totalSMS) {
		this.totalSMS = totalSMS;
	}

	public void setUseStat(UseStat aUseStat) {
		this.useStat = aUseStat;
	}
}
