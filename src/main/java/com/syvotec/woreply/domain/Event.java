/*
 * Models a tracked event with optional string properties, and converts single events and lists to
 * and from JSON with a shared Gson instance. Equality looks only at content: events with
 * properties match on their property maps, and events without properties match on their names.
 * hashCode follows the same split, so HashSet and HashMap lookups agree with equals. The id is
 * derived from deviceId and occurTime at the moment setDeviceId runs.
 */
package com.syvotec.woreply.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Event {
    public static final int EVENT_TYPE_NORMAL = 0;
    public static final int EVENT_TYPE_SESSION_START = 1;
    public static final int EVENT_TYPE_SESSION_END = 2;
    public static final int EVENT_TYPE_ERROR = 3;
    public static final int EVENT_TYPE_DEBUG = 4;

    private static Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<Event> type at runtime, so Gson
     * builds Event elements rather than generic maps when it reads a list.
     */
    private static Type eventListType = new TypeToken<ArrayList<Event>>()
    {
    }.getType();


    private Map<String, String> eventProps;
    private String eventName;
    private int eventType = EVENT_TYPE_NORMAL;

    private String deviceId;
    private String id;
    private String sessionId;

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
        // Uses the occurTime current at this call: deviceId "d1" with occurTime 1000 gives id
        // "d11000". A later setOccurTime does not update id, so set the time first if the id must
        // reflect it.
        this.id = this.deviceId + occurTime;
    }

    /**
     * Defaults to construction time, and the initializer has run before any setter, so setDeviceId
     * always sees a value.
     */
    private long occurTime = System.currentTimeMillis();


    public static String toEventListString(List<Event> list)
    {
        // A null list returns null rather than being serialized.
        if (list == null)
        {
            return null;
        }
        return gson.toJson(list, eventListType);
    }

    public static List<Event> toList(String json)
    {
        if (json == null)
        {
            return null;
        }
        return gson.fromJson(json, eventListType);
    }

    /**
     * Ignores eventType, id, sessionId, deviceId and occurTime, and when properties are present it
     * does not compare names at all. For example {a="1"} equals {a=null} because a null value is
     * skipped, while {a="1"} and {b="1"} differ because of the missing key.
     */
    private boolean eventContentEquals(Event ev1, Event ev2)
    {
        Map<String, String> props1 = ev1.getEventProps();
        Map<String, String> props2 = ev2.getEventProps();
        boolean r = true;

        boolean props1NonExist = (props1 == null || props1.size() == 0);
        boolean props2NonExist = (props2 == null || props2.size() == 0);
        if (props1NonExist && props2NonExist)
        {
            // Both sides lack properties, and a null map counts the same as an empty one; ev1's
            // name must be non-null here.
            return ev1.getEventName().equals(ev2.getEventName());
        }

        if (props1 == null || props2 == null || props1.size() != props2.size())
        {
            // Exactly one side has properties, or the counts differ.
            return false;
        }

        Iterator<String> props1It = props1.keySet().iterator();
        while (props1It.hasNext())
        {
            String k1 = props1It.next();
            String s1 = props1.get(k1);
            String s2 = props2.get(k1);
            // A pair is skipped when either value is null, but a key missing from props2 fails
            // the match.
            if (!props2.containsKey(k1) || (s1 != null && s2 != null && !s1.equals(s2)))
            {
                r = false;
            }
        }
        return r;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Event event = (Event)o;
        if (!eventContentEquals(this, event))
        {
            return false;
        }
        return true;
    }

    public String getEventName()
    {
        return eventName;
    }

    public Map<String, String> getEventProps()
    {
        return eventProps;
    }

    public int getEventType()
    {
        return eventType;
    }

    public String getId()
    {
        return id;
    }

    public long getOccurTime()
    {
        return occurTime;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    @Override
    public int hashCode()
    {
        // Requires a non-null eventName when there are no props.
        if (eventProps == null || eventProps.size() == 0)
        {
            return eventName.hashCode();
        }
        // Hashing only the key set keeps hashCode consistent with equals, because events that
        // match with properties always have identical key sets, even when a null value hides a
        // difference.
        return eventProps.keySet().hashCode();
    }

    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public void setEventProps(Map<String, String> eventProps)
    {
        this.eventProps = eventProps;
    }

    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setOccurTime(long occurTime)
    {
        this.occurTime = occurTime;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String toJson()
    {
        // Gson skips static fields, so the shared gson and eventListType are not written into the
        // output.
        return gson.toJson(this);
    }

    @Override
    public String toString()
    {
        // Leaves out eventProps and deviceId.
        final StringBuilder sb = new StringBuilder("Event{");
        sb.append("eventName='").append(eventName).append('\'');
        sb.append(", eventType=").append(eventType);
        sb.append(", id='").append(id).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", occurTime=").append(occurTime);
        sb.append('}');
        return sb.toString();
    }
}
