package com.syvotec.woreply.host;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's radio for SMS (registered in robolectric.properties): it keeps every message the app
 * sends, where Robolectric keeps only the last, and divides long text as a phone with telephony
 * does, where Robolectric's SmsManager has no SMS service to ask.
 */
@Implements(SmsManager.class)
public class PhoneSms extends ShadowSmsManager {
    /** One message handed to the radio: its number, text, and the intents to tell its result to. */
    static final class Sent {
        final String to;
        final String text;
        final List<PendingIntent> results = new ArrayList<>();

        Sent(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void sendTextMessage(String to, String scAddress, String text, PendingIntent sentIntent,
                                   PendingIntent deliveryIntent) {
        super.sendTextMessage(to, scAddress, text, sentIntent, deliveryIntent);
        Sent sent = new Sent(to, text);
        if (sentIntent != null) {
            sent.results.add(sentIntent);
        }
        SENT.add(sent);
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String to, String scAddress, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(to, scAddress, parts, sentIntents, deliveryIntents);
        Sent sent = new Sent(to, String.join("", parts));
        if (sentIntents != null) {
            for (PendingIntent p : sentIntents) {
                if (p != null) {
                    sent.results.add(p);
                }
            }
        }
        SENT.add(sent);
    }

    /**
     * One SMS holds 160 characters of the GSM alphabet (taken here as ASCII) or 70 of other text;
     * the parts of a longer message hold 153 or 67, the rest of each going to the part header.
     */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }
        boolean gsm = text.chars().allMatch(c -> c < 128);
        int single = gsm ? 160 : 70;
        int part = gsm ? 153 : 67;
        ArrayList<String> parts = new ArrayList<>();
        if (text.length() <= single) {
            parts.add(text);
            return parts;
        }
        for (int i = 0; i < text.length(); i += part) {
            parts.add(text.substring(i, Math.min(text.length(), i + part)));
        }
        return parts;
    }
}
