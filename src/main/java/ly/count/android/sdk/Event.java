/*
 * Holds one analytics event (key, start time, page ids, duration and optional udfParams, source
 * and sourceParam) and converts it to and from a JSONObject. toJSON writes each field under fixed
 * names, always emitting a duration and skipping the optional fields when null. fromJSON reads the
 * same names back, scales duration by 1000 and discards any event without a non-empty key. equals
 * compares every field, while hashCode mixes only key and timestamp, which equal events always
 * share.
 */
package ly.count.android.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class denoting an event in Countly
 */
class Event {
    /**
     * fromJSON reads the same names toJSON writes, so a rename must be made in both places at
     * once.
     */
    private static final String KEY_KEY = "eventId";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String FORMPAGEID_KEY = "fromPageId";
    private static final String TOPAGEID_KEY = "toPageId";
    private static final String DUR_KEY = "duration";
    private static final String UDFPARAMS_KEY = "udfParams";
    private static final String SOURCE_KEY = "source";
    private static final String SOURCEPARAM_KEY = "sourceParam";
   
    //keeps reference to a unique key for this event
    public String key;

    //keeps time the event started
    public long timestamp;
    
    public String frompageid;
    public String topageid;
    
    //keeps duration of the event
    public double dur;
    public String udfParams;
    public String source;
    public String sourceParam;
    

    /**
     * Used by fromJSON; timestamp stays 0 and every string stays null until filled from the JSON.
     */
    Event(){}
    
    /**
     * Constructs new Event object with provided unique key
     * @param key unique key of the event
     */
    public Event(String key){
        this.key = key;
        // The start time comes from Countly.currentTimestampMs when the event is created.
        this.timestamp = Countly.currentTimestampMs(); 
    }
    
    
    /**
     * Convert event to JSON object
     * @return JSONOBject created from the event
     */
    JSONObject toJSON(){
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_KEY, key);
            json.put(TIMESTAMP_KEY, timestamp);
            // org.json's put with a null value removes the key, so a null page id leaves no entry
            // in the output.
            json.put(FORMPAGEID_KEY, frompageid);
            json.put(TOPAGEID_KEY, topageid);
            
            // Zero or negative durations are written as a plain 0 rather than passed through
            // Countly.getDurationTime.
            if(dur > 0) {
                json.put(DUR_KEY, Countly.getDurationTime(dur));
            } else {
                json.put(DUR_KEY, 0);
            }
            
            if (udfParams != null) {
                json.put(UDFPARAMS_KEY, udfParams);
            }
            if (source != null) {
                json.put(SOURCE_KEY, source);
            }
            if (sourceParam != null) {
                json.put(SOURCEPARAM_KEY, sourceParam);
            }
        } catch (JSONException e) {
            if(Countly.sharedInstance().isLoggingEnabled()){
                Log.w(Countly.TAG, "Got exception converting an Event to JSON", e);
            }
        }
        return json;
    }
    
    /**
     * Create event object from JSONOBject
     * @param json JSONOBject to be used to create Event
     * @return Event instance created from provided JSONOBject
     */
    static Event fromJSON(JSONObject json){
        Event event = new Event();
        try {
            if(!json.isNull(KEY_KEY)){
                event.key = json.getString(KEY_KEY);
            }
            //duration is stored in seconds and kept in milliseconds
            event.dur = json.optDouble(DUR_KEY, 0d) * 1000d;
            // optLong returns 0 for a missing timestamp, and optString returns "" for missing page
            // ids, so page ids that were null before toJSON read back as empty strings.
            event.timestamp = json.optLong(TIMESTAMP_KEY);
            event.frompageid = json.optString(FORMPAGEID_KEY);
            event.topageid = json.optString(TOPAGEID_KEY);
            
            // isNull is true for both a missing key and a JSON null, so these fields stay null
            // unless a real value is present.
            if(!json.isNull(UDFPARAMS_KEY)){
                event.udfParams = json.optString(UDFPARAMS_KEY);
            }
            if (!json.isNull(SOURCE_KEY)) {
                event.source = json.optString(SOURCE_KEY);
            }
            if (!json.isNull(SOURCEPARAM_KEY)) {
                event.sourceParam = json.optString(SOURCEPARAM_KEY);
            }
        } catch (JSONException e) {
            if(Countly.sharedInstance().isLoggingEnabled()){
                Log.w(Countly.TAG, "Got exception converting JSON to an Event", e);
            }
            // Nulling the event here makes the check below return null for any JSON that failed to
            // parse.
            event = null;
        }
        // An event needs a non-empty key to survive; {"eventId":""} or a JSON without eventId
        // returns null.
        if(event != null && event.key != null && event.key.length() > 0){
            return event;
        }
        
        return null;
    }

    @Override
    public boolean equals(Object another) {
        if(!(another != null && another instanceof Event)) return false;
        Event anotherEvent = (Event) another;
        return (key == null ? anotherEvent.key == null : key.equals(anotherEvent.key)) && timestamp == anotherEvent.timestamp && (frompageid == null ? anotherEvent.frompageid == null : frompageid.equals(anotherEvent.frompageid)) && 
        	   (topageid == null ? anotherEvent.topageid == null : topageid.equals(anotherEvent.topageid)) && dur == anotherEvent.dur && 
               (udfParams == null ? anotherEvent.udfParams == null  : udfParams.equals(anotherEvent.udfParams)) && 
               (source == null ? anotherEvent.source == null  : source.equals(anotherEvent.source)) && 
               (sourceParam == null ? anotherEvent.sourceParam == null  : sourceParam.equals(anotherEvent.sourceParam));
    }
    
    @Override
    public int hashCode() {
        int hash = (key != null ? key.hashCode() : 1);
        // The cast keeps only the low 32 bits of the timestamp; a null key with timestamp 0 gives
        // 1 ^ 1 = 0.
        hash = hash ^ (timestamp != 0 ? (int) timestamp : 1);
        return hash;
    }
}
