/*
 * Maps a 0–100 progress linearly into a float range; toScaledRange(50) gives 1.
 */
package org.cyvirix.instafilter;

public class ValueRangeUtil {

    public static float toScaledRange(int progress) {
        return ValueRangeUtil.lerpPercent(progress, 0, 2);
    }

    public static float lerpPercent(int progress, float min, float max) {
        return min + (max - min) * progress / 100f;
    }
}
