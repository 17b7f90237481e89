/*
 * Holds capability data, a performance map and an RSSI compensation name, usually filled from JSON
 * by Gson, and answers capability questions from it. The NFC check and the opening-type check each
 * look up a key in the performance map and pass the value to isSupportedValue. Those keys and the
 * marker value that means unsupported are built at run time by StringDecoder from key values XORed
 * with constants. rssiCompensation converts its stored name into an RssiSensitivity, falling back
 * to NORMAL.
 */
package com.assaabloy.mobilekeys.api.internal.statistics;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.google.gson.Gson;

import java.util.Map;

import app.keystore.StringDecoder;
import app.keystore.XorShift128Plus;
import app.keystore.SplitMix64;
import app.keystore.Xoroshiro128Plus;
import app.keystore.RandomSource;

public class ThunderhoofStatistics {

    private final Map<String, String> performance;
    private final String rssiCompensation;

    public ThunderhoofStatistics(Map<String, String> performance, String rssiCompensation) {
        this.performance = performance;
        this.rssiCompensation = rssiCompensation;
    }

    /**
     * Gson fills the fields by name, so renaming performance or rssiCompensation stops matching
     * the JSON keys, and a field missing from the JSON stays null.
     */
    public static ThunderhoofStatistics fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ThunderhoofStatistics.class);
    }

    // A missing value counts as supported; only one specific marker value does not.
    private boolean isSupportedValue(String value) {
        // The null check runs first, so equals is never called on null; any string other than the
        // decoded marker also counts as supported.
        return value == null
                || !value.equals(StringDecoder.decodeWithTwoKeys("",
                (char) (SplitMix64.key() ^ 0x58d050ac),
                (char) (SplitMix64.key() ^ 0x58d05069)));
    }

    // Maps an opening type to its key in the performance map.
    private String openingTypeToServerType(OpeningType openingType) {
        String serverCode;

        // Ordinals 0 to 4 are handled; reordering OpeningType constants silently maps types to
        // other keys.
        switch (openingType.ordinal()) {
            case 0:
                serverCode = StringDecoder.decodeWithThreeKeys("",
                        (char) (SplitMix64.key() ^ 0x58d05019),
                        (char) (RandomSource.key() ^ 0xb86ed753),
                        (char) (0xb86ed7a9 ^ RandomSource.key()));
                break;

            case 1:
                serverCode = StringDecoder.decodeWithThreeKeys("",
                        (char) (XorShift128Plus.key() ^ 0xe5c600a),
                        (char) (Xoroshiro128Plus.key() ^ 0xfcf45a70),
                        (char) (0xb86ed7a9 ^ RandomSource.key()));
                break;

            case 2:
                serverCode = StringDecoder.decodeWithThreeKeys("",
                        (char) (RandomSource.key() ^ 0xb86ed7a2),
                        (char) (SplitMix64.key() ^ 0x58d0508e),
                        (char) (XorShift128Plus.key() ^ 0xe5c60bf));
                break;

            case 3:
                serverCode = StringDecoder.decodeWithThreeKeys("",
                        (char) (RandomSource.key() ^ 0xb86ed769),
                        (char) (RandomSource.key() ^ 0xb86ed78d),
                        (char) (SplitMix64.key() ^ 0x58d0506e));
                break;

            case 4:
                serverCode = StringDecoder.decodeWithThreeKeys("",
                        (char) (Xoroshiro128Plus.key() ^ 0xfcf45a64),
                        (char) (Xoroshiro128Plus.key() ^ 0xfcf45aa4),
                        (char) (XorShift128Plus.key() ^ 0xe5c60bc));
                break;

            default:
                // Any other ordinal throws, with the opening type appended to the decoded message.
                throw new IllegalArgumentException(StringDecoder.decodeWithThreeKeys("",
                        (char) (SplitMix64.key() ^ 0x58d050cd),
                        (char) (XorShift128Plus.key() ^ 0xe5c60a7),
                        (char) (Xoroshiro128Plus.key() ^ 0xfcf45aac)) + openingType);
        }

        return serverCode;
    }

    public RssiSensitivity rssiCompensation() {
        try {
            // valueOf throws for a null or unknown name; the catch turns either case into NORMAL.
            return RssiSensitivity.valueOf(rssiCompensation);
        } catch (Exception e) {
            return RssiSensitivity.NORMAL;
        }
    }

    public boolean supportsNfc() {
        // A missing key yields null, which counts as supported.
        return isSupportedValue(performance.get(StringDecoder.decodeWithTwoKeys("",
                (char) (XorShift128Plus.key() ^ 0xe5c6001),
                (char) (RandomSource.key() ^ 0xb86ed7ae))));
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        // An unmapped opening type throws instead of returning false.
        return isSupportedValue(performance.get(openingTypeToServerType(openingType)));
    }

}
