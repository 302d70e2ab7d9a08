package com.garvenor.swanapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void nullAndEmptyRules() {
        assertEquals("", StringUtil.getToStringOrEmpty(null));
        assertEquals("12", StringUtil.getToStringOrEmpty(12L));
        assertTrue(StringUtil.isNullOrEmpty(null));
        assertTrue(StringUtil.isNullOrEmpty(""));
        assertFalse(StringUtil.isNullOrEmpty(" "));
        assertEquals("0", StringUtil.getStringOr0(null));
        assertEquals("0", StringUtil.getStringOr0(""));
        assertEquals("3.5", StringUtil.getStringOr0("3.5"));
    }
}
