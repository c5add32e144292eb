package com.jalvirex.fxc.open.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void secondsFormatAsMinutesAndSeconds() {
        assertEquals("00:07", TimeUtils.calculateTime(7));
        assertEquals("01:05", TimeUtils.getTimeString(65));
        assertEquals("62:05", TimeUtils.calculateTime(3725));
    }

    @Test
    public void jsonFlattensToStrings() throws Exception {
        Map<String, String> map = JsonUtils.jsonToMap("{\"a\":1,\"b\":{\"c\":true}}");
        assertEquals("1", map.get("a"));
        assertEquals("{\"c\":true}", map.get("b"));
        assertNull(JsonUtils.jsonToMap((org.json.JSONObject) null));
    }
}
