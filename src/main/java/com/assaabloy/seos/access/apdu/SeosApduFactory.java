package com.assaabloy.seos.access.apdu;

/** Builds the command APDUs that the Seos access layer sends. */
public final class SeosApduFactory {
    private static final byte INS_GET_RESPONSE = (byte) 0xC0;

    private SeosApduFactory() {
    }

    /** GET RESPONSE asking for as many bytes as a 61xx status word announced (00 = 256). */
    public static ApduCommand getResponseCommand(StatusWord bytesRemaining) {
        int count = bytesRemaining.toBytes()[1] & 0xFF;
        return new ApduCommand(new byte[]{0x00, INS_GET_RESPONSE, 0x00, 0x00}, null, count == 0 ? 256 : count);
    }
}
