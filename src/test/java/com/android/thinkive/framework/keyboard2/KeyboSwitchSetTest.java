package com.android.thinkive.framework.keyboard2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyboSwitchSetTest {

    @Test
    public void switchKeyGoesToFirstTargetUnlessAlreadyOnOne() {
        KeyboSwitchSet set = KeyboSwitchSet.creat();
        set.setSwitchAction(new int[]{-10, -11}, 1, new int[]{7, 8});
        assertEquals(7, set.getSwitchToXmlId(3, -10, 1));
        assertEquals(8, set.getSwitchToXmlId(8, -11, 1));
        // no mapping for that group: the key's own id
        assertEquals(-10, set.getSwitchToXmlId(3, -10, 2));
    }
}
