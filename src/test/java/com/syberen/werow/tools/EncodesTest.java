package com.syberen.werow.tools;

import org.apache.commons.codec.DecoderException;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Job 31: hex text and bytes convert both ways; text that isn't hex is refused. */
public class EncodesTest {

    @Test
    public void hexRoundTripAndBadHexRefused() throws Exception {
        byte[] bytes = {0, 1, (byte) 0x7f, (byte) 0x80, (byte) 0xff};
        assertEquals("00017f80ff", Encodes.encodeHex(bytes));
        assertArrayEquals(bytes, Encodes.decodeHex(Encodes.encodeHex(bytes)));
        assertEquals("5765526f77", Encodes.encodeHex("WeRow"));
        for (String bad : new String[]{"abc", "zz"}) {
            try {
                Encodes.decodeHex(bad);
                fail(bad);
            } catch (DecoderException expected) {
                // odd length, not a hex digit
            }
        }
    }
}
