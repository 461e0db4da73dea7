package com.syvotec.woreply.utils;

import android.content.Context;
import android.util.Log;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.Event;

import java.util.ArrayList;
import java.util.List;

public class TodoEventStore {
    private static Object LOCK = new Object();

    public static void init(Context context) {
    }

    public static void addTodoEvent(Context context, Event addEvent) {
        if(context == null) return;
        try {
            // The read, merge and write share one static lock, so two adds in this process cannot
            // overwrite each other's event.
            synchronized (LOCK) {
            String stored = KeyValueStore.getInstance(context).getValue("TODO_EVENTS");
            List<Event> toSaveEvents = new ArrayList<>();
            if(stored != null) {
                List<Event> oldEvents = Event.toList(stored);
                if(oldEvents != null && oldEvents.size() > 0) {
                    toSaveEvents.addAll(oldEvents);
                }
            }

            //event exists?
            if(!toSaveEvents.contains(addEvent)) {
                // Duplicates are decided by Event equality, so an equal event stays stored once.
                toSaveEvents.add(addEvent);
            }
            String eventStr = Event.toEventListString(toSaveEvents);
            KeyValueStore.getInstance(context).putValue("TODO_EVENTS", eventStr);
            }
        }
        catch (Exception ex) {
            // Any failure, including a stored list that cannot be parsed, is logged and nothing is
            // written. The caller is not told.
            Log.e("WoReply2", "", ex);
        }
    }
}
