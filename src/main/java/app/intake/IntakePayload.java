package app.intake;

import com.syvotec.woreply.intake.IntakeRejected;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SMS handed over to the intake provider, as JSON:
 * <pre>{"eventId":"e1","address":"+15550001","body":"hi","timestamp":1700000000000,
 *  "messageId":"42","simSlot":0}</pre>
 * eventId, address, body and timestamp (the receive time in ms) are required; messageId (the id
 * in the sender app's store) and simSlot (-1 when unknown) are optional. The receive time comes
 * from the payload, so a replayed payload maps to the same message key.
 */
public final class IntakePayload {
    public final String eventId;
    public final String address;
    public final String body;
    public final long timestamp;
    public final String messageId;
    public final int simSlot;

    private IntakePayload(String eventId, String address, String body, long timestamp,
                          String messageId, int simSlot) {
        this.eventId = eventId;
        this.address = address;
        this.body = body;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.simSlot = simSlot;
    }

    /**
     * Rejects with BAD_PAYLOAD text that is not a JSON object, with MISSING_FIELD a required field
     * that is absent or empty, and with BAD_FIELD a timestamp or simSlot that is not a number.
     */
    public static IntakePayload parse(String json) throws IntakeRejected {
        if (json == null || json.trim().isEmpty()) {
            throw new IntakeRejected("BAD_PAYLOAD", "no payload");
        }
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            throw new IntakeRejected("BAD_PAYLOAD", "payload is not a JSON object: " + e.getMessage());
        }
        String eventId = requireText(o, "eventId");
        String address = requireText(o, "address");
        if (!o.has("body") || o.isNull("body")) {
            throw new IntakeRejected("MISSING_FIELD", "body");
        }
        String body = o.optString("body");
        if (!o.has("timestamp")) {
            throw new IntakeRejected("MISSING_FIELD", "timestamp");
        }
        long timestamp;
        int simSlot;
        try {
            timestamp = o.getLong("timestamp");
            simSlot = o.has("simSlot") ? o.getInt("simSlot") : -1;
        } catch (JSONException e) {
            throw new IntakeRejected("BAD_FIELD", e.getMessage());
        }
        if (timestamp <= 0) {
            throw new IntakeRejected("BAD_FIELD", "timestamp must be positive");
        }
        String messageId = o.has("messageId") && !o.isNull("messageId") ? o.optString("messageId") : null;
        return new IntakePayload(eventId, address, body, timestamp, messageId, simSlot);
    }

    private static String requireText(JSONObject o, String name) throws IntakeRejected {
        String value = o.isNull(name) ? "" : o.optString(name, "").trim();
        if (value.isEmpty()) {
            throw new IntakeRejected("MISSING_FIELD", name);
        }
        return value;
    }

    /**
     * The payload as stored in the intake queue; parse reads it back unchanged.
     */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("eventId", eventId);
            o.put("address", address);
            o.put("body", body);
            o.put("timestamp", timestamp);
            if (messageId != null) {
                o.put("messageId", messageId);
            }
            o.put("simSlot", simSlot);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
