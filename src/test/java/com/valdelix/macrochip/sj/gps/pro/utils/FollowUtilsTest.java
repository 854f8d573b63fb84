package com.valdelix.macrochip.sj.gps.pro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FollowUtilsTest {

    @Test
    public void pidIsNeutralAtTheCentreTurnsTowardsTheTargetAndClamps() {
        FollowUtils.cancelPid();
        assertEquals(64, FollowUtils.getPidRotate(640));
        // Error 160: P 6.4 + I 0.16 + D 3.2, then P 6.4 + I 0.32 + D 0.
        assertEquals(74, FollowUtils.getPidRotate(800));
        assertEquals(71, FollowUtils.getPidRotate(800));
        for (int i = 0; i < 100; i++) {
            FollowUtils.getPidRotate(1280);
        }
        assertEquals(127, FollowUtils.getPidRotate(1280));
        // cancelPid forgets the summed error: the centre is neutral again.
        FollowUtils.cancelPid();
        assertEquals(64, FollowUtils.getPidRotate(640));
        for (int i = 0; i < 100; i++) {
            FollowUtils.getPidRotate(0);
        }
        assertEquals(0, FollowUtils.getPidRotate(0));
    }
}
