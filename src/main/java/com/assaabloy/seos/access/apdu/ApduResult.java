package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;

/** An APDU response: its data followed by the status word. */
public final class ApduResult {
    private final StatusWord status;
    private final byte[] data;

    public ApduResult(StatusWord status, byte[] data) {
        this.status = status;
        this.data = data == null ? new byte[0] : data;
    }

    /** Splits a raw response into data and the trailing status word. */
    public ApduResult(byte[] response) {
        this(StatusWord.parse(response),
                response == null || response.length < 2 ? new byte[0] : Arrays.copyOf(response, response.length - 2));
    }

    public StatusWord status() {
        return status;
    }

    public byte[] data() {
        return data;
    }

    public boolean hasData() {
        return data.length > 0;
    }

    public byte[] toBytes() {
        byte[] bytes = Arrays.copyOf(data, data.length + 2);
        byte[] sw = status.toBytes();
        bytes[data.length] = sw[0];
        bytes[data.length + 1] = sw[1];
        return bytes;
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    /** 61xx: more response bytes wait for a GET RESPONSE. */
    public boolean isMoreDataStatus() {
        return status.isBytesRemaining();
    }

    public boolean isValidStatus() {
        return StatusWord.NO_ERROR.equals(status) || isMoreDataStatus();
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
