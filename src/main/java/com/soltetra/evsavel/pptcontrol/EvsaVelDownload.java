package com.soltetra.evsavel.pptcontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloaded slide shows: key to detail JSON.
 */
public class EvsaVelDownload {
    public static Map<String, String> pptDetail = new HashMap<String, String>();
}
