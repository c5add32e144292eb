package com.android.thinkive.framework.util;

import java.util.Random;

/**
 * Random picks.
 */
public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * @return a number from 0 to bound - 1 (0 when bound is not positive)
     */
    public static int getRandom(int bound) {
        return bound <= 0 ? 0 : RANDOM.nextInt(bound);
    }
}
