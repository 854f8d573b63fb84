/*
 * Checks ElectricityUtils as it turns raw bytes into volts and volts into battery percent for the
 * plane and the controller. Also checks the level steppers, which keep the current level while the
 * voltage stays near a step.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElectricityUtilsTest {

    @Test
    public void voltsArePercentOfEachBatterysRange() {
        // 200 as a byte is -56, yet it yields 20.0 V, so toFloat reads the byte unsigned and
        // divides by ten.
        assertEquals(20.0F, ElectricityUtils.toFloat((byte) 200), 0.001F);
        assertEquals(13, ElectricityUtils.planePercent(ElectricityUtils.toFloat((byte) 35)));
        assertEquals(38, ElectricityUtils.controlPercent(ElectricityUtils.toFloat((byte) 25)));
        assertEquals(0, ElectricityUtils.planePercent(3.0F));
        assertEquals(100, ElectricityUtils.planePercent(4.4F));
    }

    @Test
    public void levelsMoveOnlyPastAStepWithHysteresisAndThePlaneNeverGivesTwo() {
        // 3.7 V is 38 %: too close to the 40 % step to move either way.
        assertEquals(4, ElectricityUtils.newPlane(3.7F, 4));
        // The second argument is the level now shown: the same 3.7 V leaves 4 at 4 and 3 at 3.
        assertEquals(3, ElectricityUtils.newPlane(3.7F, 3));
        assertEquals(4, ElectricityUtils.newPlane(3.8F, 3));
        assertEquals(3, ElectricityUtils.newPlane(3.6F, 6));
        assertEquals(1, ElectricityUtils.newPlane(3.5F, 3));
        // Starting from 2, the plane drops to 1 at 3.5 V and rises to 3 at 3.6 V, never staying at
        // 2.
        assertEquals(1, ElectricityUtils.newPlane(3.5F, 2));
        assertEquals(3, ElectricityUtils.newPlane(3.6F, 2));
        // The controller has a level 2 (10..30 %).
        assertEquals(2, ElectricityUtils.control(2.3F, 6));
        assertEquals(1, ElectricityUtils.control(2.2F, 2));
        assertEquals(6, ElectricityUtils.control(3.0F, 1));
    }
}
