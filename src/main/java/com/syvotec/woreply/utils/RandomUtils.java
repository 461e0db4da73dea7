/*
 * Returns a random int from min inclusive up to max exclusive, or min itself when the two are
 * equal; nextInt throws when max is below min.
 */
package com.syvotec.woreply.utils;

import java.util.concurrent.ThreadLocalRandom;

public class RandomUtils {

    public static int randomInRange(int min, int max) {
        if (min == max) return min;
        return min + threadLocalRandom().nextInt(max - min);
    }

    private static ThreadLocalRandom threadLocalRandom() {
        return ThreadLocalRandom.current();
    }
}
