/*
 * Collects typed filter conditions through chained addSMSFilter calls, then getFilteredSMS walks
 * them in insertion order. Only type 4 conditions act, passing the running result through
 * filterByTag.
 */
package com.syvotec.woreply.domain;

import java.util.ArrayList;
import java.util.List;

public class SMSFilter {
	class Condition {
		int type;
		String value;
		
		public Condition(int type, String value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Kept in insertion order; conditions are applied in the order they were added.
	 */
	private List<Condition> condList = new ArrayList<Condition>();

	public SMSFilter() {

	}

	public SMSFilter addSMSFilter(int filterType, String filterValue){
		condList.add(new Condition(filterType, filterValue));
		return this;
	}

	public List<ISMS> getFilteredSMS() {
		// With no conditions added, the result is null, not an empty list.
		if (condList == null || condList.size() == 0) return null;
		List<ISMS> result = new ArrayList<ISMS>();
		for (Condition cond : condList) {
			// type 4 filters by tag
			if (cond.type == 4) {
				result = filterByTag(cond.value, result);
			}
		}
		return result;
	}

	private List<ISMS> filterByTag(String tag, List<ISMS> result) {
		if (result == null || result.size() == 0) return null;
		if (tag == null || tag.trim().length() == 0) {
			return result;
		}

		for (ISMS sms : result) {

		}

		return null;
	}

}
