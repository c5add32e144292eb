package com.jalvirex.mobile.account.tools.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {

    @Test
    public void savesReadsAndDeletesThreadProgressPerDownload() {
        DbManager.logout();
        FileService service = new FileService(RuntimeEnvironment.getApplication());
        Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
        progress.put(0, 1024);
        progress.put(1, 512);
        service.save("http://127.0.0.1/f", "a.apk", progress);
        Map<Integer, Integer> other = new HashMap<Integer, Integer>();
        other.put(0, 7);
        service.save("http://127.0.0.1/f", "b.apk", other);

        assertEquals(progress, service.getData("http://127.0.0.1/f", "a.apk"));
        service.delete("http://127.0.0.1/f", "a.apk");
        assertTrue(service.getData("http://127.0.0.1/f", "a.apk").isEmpty());
        assertEquals(other, service.getData("http://127.0.0.1/f", "b.apk"));
    }
}
