package com.soltetra.evsavel.record;

import com.soltetra.evsavel.util.json.JSONObject;
import com.soltetra.evsavel.main.EvsaVelResult;

/**
 * Result of a snapshot: the file taken.
 */
public interface EvsaVelSnapshotEvent {
    void onSnapshotDone(EvsaVelResult result, JSONObject data);
}
