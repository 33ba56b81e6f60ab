package com.solrilor.nfast.marshall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberNameTest {

    @Test
    public void statusNamesGoBothWays() {
        assertEquals("AccessDenied", M_Status.toString(M_Status.AccessDenied));
        assertEquals(M_Status.WriteProtected, M_Status.toInt("WriteProtected"));
        assertEquals("RSAImmedSignDecrypt", M_Cmd.toString(78));
        assertEquals(93, M_Cmd.toInt("SetRTC"));
    }

    @Test
    public void unknownValuesHaveNoName() {
        // An unknown number gives "???" and an unknown name -1; neither throws.
        assertEquals("???", M_Status.toString(32));
        assertEquals(-1, M_Status.toInt("NoSuchStatus"));
        assertEquals("???", M_Cmd.toString(3)); // takes ModExpCrt's arguments but has no name
        assertEquals(-1, M_Cmd.toInt("modexp"));
    }
}
