/*
 * Fills a reply template from a received SMS by replacing {SMSContent}, {contactName},
 * {phoneNumber} and {recvDateTime} in that order. Every occurrence of each placeholder is
 * replaced.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.ISMS;

public final class SmsTemplateFormatter {

    public static String formatSms(Context context, ISMS sms, CustomTemplateRule rule) {
        String smsBody = sms.getBody();
        StringBuffer template = new StringBuffer(rule.getTemplate());
        String s = template.toString().replace("{SMSContent}", smsBody);
        String newStr = new String(s);
        // The contact lookup runs only when the template uses the name, and an unknown contact
        // becomes empty text. For "{contactName}: {SMSContent}" with body "Hi" and contact "Ann",
        // the result is "Ann: Hi".
        if (s.indexOf("{contactName}") != -1) {
            String contactName = ContactUtils.findContactName(context, sms.getFromAddress());
            newStr = s.replace("{contactName}", contactName == null ? "" : contactName);
        }
        s = new String(newStr);
        if (newStr.indexOf("{phoneNumber}") != -1) {
            s = newStr.replace("{phoneNumber}", sms.getFromAddress());
        }
        newStr = new String(s);
        if (s.indexOf("{recvDateTime}") != -1) {
            newStr = s.replace("{recvDateTime}", TimeUtils.formatDateTime(sms.getOccurTime()));
        }
        return newStr;
    }

}
