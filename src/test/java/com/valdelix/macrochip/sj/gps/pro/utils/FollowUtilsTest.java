package com.valdelix.macrochip.sj.gps.pro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FollowUtilsTest {

    @Test
    public void pidIsNeutralAtTheCentreTurnsTowardsTheTargetAndClamps() {
        FollowUtils.cancelPid();
        assertEquals(64, FollowUtils.getPidRotate(640));
        // Error 160: P 12.8 + I 0.64 + D 6.4, then P 12.8 + I 1.28 + D 0.
        assertEquals(84, FollowUtils.getPidRotate(800));
        assertEquals(78, FollowUtils.getPidRotate(800));
        for (int i = 0; i < 3; i++) {
            FollowUtils.getPidRotate(1280);
        }
        assertEquals(127, FollowUtils.getPidRotate(1280));
        // cancelPid forgets the summed error: the centre is neutral again.
        FollowUtils.cancelPid();
        assertEquals(64, FollowUtils.getPidRotate(640));
        assertEquals(0, FollowUtils.getPidRotate(0));
    }
}
