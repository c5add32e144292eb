package com.soltetra.evsavel.record;

import com.soltetra.evsavel.main.EvsaVelSDK;
import com.soltetra.evsavel.util.json.JSONArray;
import com.soltetra.evsavel.util.json.JSONObject;

/**
 * The record tags of EvsaVelSDK: a named set of tags, each placed at its time from the start of
 * the set and ended at an index; completing the set hands it to the core (EvsaVelSDK.recordTags).
 * Results: 0 success, -1 no set started, -2 no such index.
 */
public class EvsaVelRecordTag {

    private static EvsaVelRecordTag instance;
    private JSONObject tagSet;
    private JSONArray tags;
    private long startTime;

    public static synchronized EvsaVelRecordTag getInstance() {
        if (instance == null) instance = new EvsaVelRecordTag();
        return instance;
    }

    public synchronized int startRecordTag(String name, String desc) {
        startTime = System.currentTimeMillis();
        tags = new JSONArray();
        tagSet = new JSONObject();
        tagSet.put("name", name);
        tagSet.put("desc", desc);
        tagSet.put("tags", tags);
        return 0;
    }

    public synchronized int addRecordTag(EvsaVelRecordTagOpt opt) {
        if (tags == null) return -1;
        JSONObject tag = new JSONObject(opt);
        tag.put("index", tags.length());
        tag.put("timestamp", System.currentTimeMillis() - startTime);
        tags.put(tag);
        return 0;
    }

    /** Adds a tag, first ending the one at currentIndex; isClear starts the list afresh. */
    public synchronized int addRecordTags(EvsaVelRecordTagOpt opt, boolean isClear, int currentIndex) {
        if (tags == null) return -1;
        if (isClear) {
            tags = new JSONArray();
            tagSet.put("tags", tags);
        } else if (currentIndex >= 0 && currentIndex < tags.length()) {
            completeRecordTag(currentIndex);
        }
        return addRecordTag(opt);
    }

    public synchronized int completeRecordTag(int currentIndex) {
        if (tags == null) return -1;
        JSONObject tag = tags.optJSONObject(currentIndex);
        if (tag == null) return -2;
        tag.put("elapse", System.currentTimeMillis() - startTime - tag.optLong("timestamp"));
        return 0;
    }

    /** Ends the tag at currentIndex; with completeFlag the set is complete and goes to the core. */
    public synchronized int completeRecordTags(int currentIndex, boolean completeFlag) {
        int ret = completeRecordTag(currentIndex);
        if (ret == 0 && completeFlag) {
            EvsaVelSDK.getInstance().recordTags(tagSet);
            tags = null;
        }
        return ret;
    }

    public synchronized String getRecordTagData() {
        return tagSet == null ? "" : tagSet.toString();
    }
}
