package com.assaabloy.seos.access.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.keystore.ApduCommandBatch;

import java.util.Arrays;

import org.junit.Test;

public class ApduTest {

    @Test
    public void batchParsesEachApduCaseAndEncodesItBack() {
        ApduCommandBatch batch = ApduCommandBatch.fromHexStrings(Arrays.asList(
                "00A4040007A000000440000100", "0CCB3FFF", "10DA000002AABB", "00B00000000200"));
        ApduCommand select = batch.getCommands().get(0);
        assertArrayEquals(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}, select.getHeader());
        assertEquals(7, select.getData().length);
        assertEquals(Integer.valueOf(256), select.getLe());
        assertEquals("00A4040007A000000440000100", select.toHexString());

        ApduCommand secure = batch.getCommands().get(1);
        assertTrue(secure.usesSecureMessaging());
        assertFalse(secure.isChained());
        assertFalse(secure.hasData());

        ApduCommand chained = batch.getCommands().get(2);
        assertTrue(chained.isChained());
        assertEquals(null, chained.getLe());
        assertArrayEquals(new byte[]{0x1C, (byte) 0xDA, 0x00, 0x00},
                chained.copyWithoutData(true, true).getHeader());

        ApduCommand extendedLe = batch.getCommands().get(3);
        assertEquals(Integer.valueOf(512), extendedLe.getLe());
        assertEquals("00B00000000200", extendedLe.toHexString());
    }

    @Test
    public void responseSplitsStatusAndAsksForRemainingBytes() {
        ApduResult ok = new ApduResult(new byte[]{0x01, 0x02, (byte) 0x90, 0x00});
        assertSame(StatusWord.NO_ERROR, ok.status());
        assertArrayEquals(new byte[]{0x01, 0x02}, ok.data());
        assertTrue(ok.isValidStatus());

        ApduResult more = new ApduResult(new byte[]{0x61, 0x10});
        assertTrue(more.isMoreDataStatus());
        assertFalse(more.hasData());
        assertEquals("00C0000010", SeosApduFactory.getResponseCommand(more.status()).toHexString());

        ApduResult notFound = new ApduResult(StatusWord.parse(new byte[]{0x6A, (byte) 0x82}), new byte[0]);
        assertSame(StatusWord.FILE_NOT_FOUND, notFound.status());
        assertFalse(notFound.isValidStatus());
        assertEquals("6A82", notFound.toHexString());
        assertSame(StatusWord.UNKNOWN, StatusWord.parse(new byte[0]));
    }
}
