/*
 * Maps a source key id and target group to a list of target layout ids, stored under the string
 * key "id_group". getSwitchToXmlId keeps the current layout id if it is one of the targets,
 * otherwise returns the first target, and falls back to the given id when nothing matches.
 */
package com.android.thinkive.framework.keyboard2;

import java.util.HashMap;

@Deprecated
public class KeyboSwitchSet {
    private HashMap<String, int[]> funcKeySwitchSet = new HashMap<String, int[]>();

    public static KeyboSwitchSet creat() {
        return new KeyboSwitchSet();
    }

    /**
     * An empty targetIds stores nothing, because the put sits inside the loop over it; a later
     * call for the same pair replaces the list.
     */
    public void setSwitchAction(int[] sourceIds, int targetGroupId, int[] targetIds) {
        if (sourceIds == null || targetIds == null) {
            return;
        }
        for (int orginId = 0; orginId < sourceIds.length; orginId++) {
            for (int tag = 0; tag < targetIds.length; tag++) {
                String key = sourceIds[orginId] + "_" + targetGroupId;
                funcKeySwitchSet.put(key, targetIds);
            }
        }
    }

    /**
     * E.g. targets {5, 7} stored for id 3, group 1: current 7 returns 7, current 2 returns 5; an
     * unknown pair or an empty list returns id.
     */
    public int getSwitchToXmlId(int currenXmlId, int id, int group) {
        try {
            final String key = id + "_" + group;

            if (funcKeySwitchSet.containsKey(key)) {
                int[] ids = funcKeySwitchSet.get(key);
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == currenXmlId) {
                            return currenXmlId;// 返回当前ID
                        }
                    }
                    return ids[0];
                } else {// 表明配置的有问题
                    return id;
                }

            }
        } catch (Throwable e) {
            return id;
        }
        return id;

    }
}
