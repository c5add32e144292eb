/*
 * Persists queued request strings, events, a location and string preferences in one MMKV instance
 * named countly. Requests and events are each stored as a single string whose items are joined by
 * ":::", so every change reads the whole list, edits it and writes it back. Adds are capped at
 * 1000 requests and 100 events and are dropped silently past the cap. Events are stored as JSON,
 * parsed back into Event objects and returned oldest first. The synchronized methods serialize
 * these read-modify-write cycles within one store object.
 */
package ly.count.android.sdk;

import android.content.Context;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store requests that are to be sent to the server for processing
 * Uses MMKV for persistence of the requests
 *
 */
public class CountlyStore {
    private final static String PREFERENCES = "COUNTLY_STORE";
    private final static String CONNECTIONS_PREFERENCE = "CONNECTIONS";
    private final static String EVENTS_PREFERENCE = "EVENTS";
    private final static String LOCATION_PREFERENCE = "LOCATION";
    /**
     * Stored strings must not contain this delimiter, or they are read back as several items.
     */
    private final static String DELIMITER = ":::";
    private final static int MAX_REQUESTS = 1000; //maximum number of requests to hold in the queue at a time
    private final static int MAX_EVENTS = 100; //maximum number of events to hold in the queue at a time

    private final MMKV mmkv;
    CountlyStore(Context context) {
        // On API 19 MMKV is initialised with an explicit directory under the files dir and loads
        // its native library through ReLinker; other versions use the default initialisation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new MMKV.LibLoader() {
                @Override
                public void loadLibrary(String libName) {
                    ReLinker.loadLibrary(context, libName);
                }
            });
        } else {
            MMKV.initialize(context);
        }
        mmkv = MMKV.mmkvWithID("countly");
    }

    /**
     * Get all the stored connection strings
     *
     * @return String[] of all the connection strings
     */
    public String[] connections() {
        String connections = mmkv.decodeString(CONNECTIONS_PREFERENCE, "");
        // An empty string returns a zero-length array, since splitting "" would yield one empty
        // item.
        if (connections.length() == 0)
            return new String[0];
        else
            return connections.split(DELIMITER);
    }

    public String[] events() {
        String events = mmkv.decodeString(EVENTS_PREFERENCE, "");
        if (events.length() == 0)
            return new String[0];
        else
            return events.split(DELIMITER);
    }

    public List<Event> eventsList() {
        String[] eventsArray = events();
        List<Event> events = new ArrayList<Event>(eventsArray.length);
        for (String eventStr:eventsArray) {
            try {
                // Entries that fail to parse or give null are skipped, and the next rewrite of the
                // event list leaves them out.
                Event event = Event.fromJSON(new JSONObject(eventStr));
                if (event != null) {
                    events.add(event);
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        // Sorts by ascending timestamp so the oldest events come first.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                return (int)(e1.timestamp - e2.timestamp);
            }
        });

        return events;
    }

    /**
     * Check whether there are any stored connections
     *
     * @return boolean True if there are any stored connections
     */
    public boolean isEmptyConnections() {
        // Checks the raw stored string without splitting it.
        return mmkv.decodeString(CONNECTIONS_PREFERENCE, "").length() == 0;
    }

    /**
     * Add a connection string to the store
     *
     * @param str the connection string to add to the store
     */
    public synchronized void addConnection(final String str) {
        if (null == str ||  0 == str.length()) {
            return;
        }

        List<String> connectionList = new ArrayList<String>(Arrays.asList(connections()));
        // With 1000 requests already stored, the new one is dropped and nothing is written.
        if (connectionList.size() < MAX_REQUESTS) {
            connectionList.add(str);
            mmkv.encode(CONNECTIONS_PREFERENCE, join(connectionList, DELIMITER));
        }
    }

    /**
     * Remove a connection string from the store
     *
     * @param str the exact connection string to remove from the store
     */
    public synchronized void removeConnection(final String str) {
        if (null == str ||  0 == str.length()) {
            return;
        }

        List<String> connectionList = new ArrayList<String>(Arrays.asList(connections()));
        // Removes only the first equal entry, so a duplicate request stays queued; nothing is
        // written when no entry matches.
        if (connectionList.remove(str)) {
            mmkv.encode(CONNECTIONS_PREFERENCE, join(connectionList, DELIMITER));
        }
    }

    /**
     * Not synchronized itself; the public overloads that call it are, so callers should go through
     * them.
     */
    void addEvent(Event event){
        List<Event> eventList = eventsList();
        // Counts only events that parse, so skipped entries do not use up the 100-event cap.
        if (eventList.size() < MAX_EVENTS) {
            eventList.add(event);
            mmkv.encode(EVENTS_PREFERENCE, joinEvents(eventList, DELIMITER));
        }
    }

    void setLocation(double latitude, double longitude){
        // Stored as text, e.g. 1.5 and 2.0 become "1.5,2.0".
        mmkv.encode(LOCATION_PREFERENCE, latitude + "," + longitude);
    }

    String getAndRemoveLocation() {
        // Returns "" when no location is stored and removes the key otherwise, so each location is
        // returned once.
        String location = mmkv.decodeString(LOCATION_PREFERENCE, "");
        if(!location.equals("")) {
            mmkv.removeValueForKey(LOCATION_PREFERENCE);
        }

        return location;
    }

    public synchronized void addEvent(String key, String frompageid, String topageid, long timestamp, double dur, JSONObject params) {
        Event event = new Event();
        event.key = key;
        event.frompageid = frompageid;
        event.topageid = topageid;
        event.timestamp = timestamp;
        event.dur = dur;
        // params must not be null, since toString is called on it.
        event.udfParams = params.toString();
        addEvent(event);
    }

    public synchronized void addEvent(String key, String frompageid, String topageid, long timestamp, double dur) {
        Event event = new Event();
        event.key = key;
        event.frompageid = frompageid;
        event.topageid = topageid;
        event.timestamp = timestamp;
        event.dur = dur;
        addEvent(event);
    }

    public synchronized void addEvent(String key, String frompageid, String topageid, long timestamp, double dur, String source, String sourceParam) {
        Event event = new Event();
        event.key = key;
        event.frompageid = frompageid;
        event.topageid = topageid;
        event.timestamp = timestamp;
        event.dur = dur;
        event.source = source;
        event.sourceParam =sourceParam;
        addEvent(event);
    }

    public synchronized void addEvent(String key, String frompageid, String topageid, long timestamp, double dur, JSONObject params, String source, String sourceParam) {
        Event event = new Event();
        event.key = key;
        event.frompageid = frompageid;
        event.topageid = topageid;
        event.timestamp = timestamp;
        event.dur = dur;
        event.udfParams = params.toString();
        event.source = source;
        event.sourceParam =sourceParam;
        addEvent(event);
    }

    /**
     * A null or empty collection returns without touching storage.
     */
    public synchronized void removeEvents(Collection<Event> eventsRemoved) {
        if (null == eventsRemoved ||  eventsRemoved.size() == 0) {
            return;
        }

        List<Event> eventList = eventsList();
        // Matching relies on Event equality, and the list is rewritten only when at least one
        // event was removed.
        if (eventList.removeAll(eventsRemoved)) {
            mmkv.encode(EVENTS_PREFERENCE, joinEvents(eventList, DELIMITER));
        }
    }

    static String joinEvents(Collection<Event> events, String delim) {
        List<String> strs = new ArrayList<String>();
        for(Event event: events) {
            strs.add(event.toJSON().toString());
        }
        return join(strs, delim);
    }

    /**
     * Puts the delimiter only between items, e.g. ["a","b"] gives "a:::b" and an empty collection
     * gives "".
     */
    static String join(Collection<String> joins, String delim) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String part : joins) {
            builder.append(part);
            ++count;
            if (count < joins.size())
                builder.append(delim);
        }
        return builder.toString();
    }

    public synchronized String getPreference(String key) {
        // Returns null when the key is absent.
        return mmkv.getString(key, null);
    }
    public synchronized void setPreference(String key, String value) {
        // A null value deletes the key instead of storing it.
        if(value == null) {
            mmkv.removeValueForKey(key);
        } else {
            mmkv.encode(key, value);
        }
    }

    synchronized void clear() {
        // Wipes every key in this MMKV instance, including queued requests, events, the location
        // and all preferences.
        mmkv.clear();
    }

}
