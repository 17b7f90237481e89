package app.keystore;

/*
 * The key sources of the hidden strings under the other names the code calls them by. Each name is
 * one of the four key sources (XorShift128Plus, SplitMix64, RandomSource, Xoroshiro128Plus, told
 * apart by the constant the call site XORs with); its methods hand on to that source's nextInt().
 */
final class AlphaKey {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class AlphaSeed {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class BetaKey {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class BetaSeed {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharKeyA {
    static int nextInt() {
        return SplitMix64.nextInt();
    }
}

final class CharKeyB {
    static int key() {
        return XorShift128Plus.nextInt();
    }

    static int nextInt() {
        return XorShift128Plus.nextInt();
    }

    static int nextValue() {
        return XorShift128Plus.nextInt();
    }
}

final class CharKeyBase {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharKeyC {
    static int key() {
        return RandomSource.nextInt();
    }

    static int nextInt() {
        return RandomSource.nextInt();
    }
}

final class CharKeyD {
    static int nextInt() {
        return SplitMix64.nextInt();
    }
}

final class CharKeyMask {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CharKeyProvider {
    static int key() {
        return SplitMix64.nextInt();
    }
}

final class CharKeySalt {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class CharKeySeed {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CharKeyShift {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharKeySource {
    static int key() {
        return Xoroshiro128Plus.nextInt();
    }

    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class CharKeySupplier {
    static int key() {
        return SplitMix64.nextInt();
    }
}

final class CharKeyTable {
    static int key() {
        return RandomSource.nextInt();
    }

    static int value() {
        return RandomSource.nextInt();
    }
}

final class CharKeys {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class CharMask {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharMask58d0 {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharMaskB86e {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class CharMaskBase {
    static int base() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class CharMaskE5c6 {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CharMaskFcf4 {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class CharMaskOffset {
    static int offset() {
        return RandomSource.nextInt();
    }
}

final class CharMaskPad {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class CharMaskProvider {
    static int mask() {
        return XorShift128Plus.nextInt();
    }

    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CharMaskSalt {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CharMaskSeed {
    static int seed() {
        return SplitMix64.nextInt();
    }

    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharMaskShift {
    static int shift() {
        return SplitMix64.nextInt();
    }

    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharMaskSource {
    static int charMask() {
        return RandomSource.nextInt();
    }

    static int value() {
        return RandomSource.nextInt();
    }
}

final class CharMaskTable {
    static int mask() {
        return Xoroshiro128Plus.nextInt();
    }

    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class CharMasks {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class CharOffsetProvider {
    static int offset() {
        return RandomSource.nextInt();
    }
}

final class CharPad {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CharSalt {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class CharSalts {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CharSeedProvider {
    static int seed() {
        return SplitMix64.nextInt();
    }
}

final class CharSeedTable {
    static int seed() {
        return XorShift128Plus.nextInt();
    }
}

final class CharSeeds {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class CharShiftProvider {
    static int shift() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class CipherKeys {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class CipherMask {
    static int mask() {
        return XorShift128Plus.nextInt();
    }
}

final class CipherSalt {
    static int salt() {
        return RandomSource.nextInt();
    }
}

final class CipherSeed {
    static int seed() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class DecodeKeyAlpha {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class DecodeKeyBeta {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class DecodeKeyGamma {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class DecoderKey58D0 {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class DecoderKeyAlpha {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class DecoderKeyB86E {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class DecoderKeyBeta {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class DecoderKeyDelta {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class DecoderKeyE5C6 {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class DecoderKeyFCF4 {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class DecoderKeyGamma {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class DecoderMask {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class DecoderSeed {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class DeltaKey {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class DeltaSeed {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class FirstCharMask {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class FirstCharSeed {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class FirstKeySource {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class FirstXorKey {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class FourthCharMask {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class FourthXorKey {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class GammaKey {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class GammaSeed {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class Key58D0 {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class KeyB86E {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class KeyCharSource {
    static int nextInt() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class KeyE5C6 {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class KeyFCF4 {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class KeyMask {
    static int mask() {
        return RandomSource.nextInt();
    }
}

final class KeyMasks {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class KeyOffset {
    static int offset() {
        return SplitMix64.nextInt();
    }
}

final class KeySalt {
    static int salt() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class KeySeed {
    static int seed() {
        return XorShift128Plus.nextInt();
    }
}

final class KeySeed0e5c {
    static int seed() {
        return XorShift128Plus.nextInt();
    }
}

final class KeySeed58D0 {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class KeySeed58d0 {
    static int seed() {
        return SplitMix64.nextInt();
    }
}

final class KeySeedB86E {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class KeySeedB86e {
    static int seed() {
        return RandomSource.nextInt();
    }
}

final class KeySeedE5C6 {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class KeySeedFCF4 {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class KeySeedFcf4 {
    static int seed() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class Mask58d0 {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class MaskB86e {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class MaskE5c6 {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class MaskFcf4 {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class MaskProvider {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class MaskSource {
    static int nextInt() {
        return SplitMix64.nextInt();
    }
}

final class MixSource {
    static int nextInt() {
        return SplitMix64.nextInt();
    }
}

final class OffsetProvider {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class OffsetSource {
    static int nextInt() {
        return XorShift128Plus.nextInt();
    }
}

final class PrimaryDecodeKey {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class PrimaryKeyMask {
    static int primaryMask() {
        return SplitMix64.nextInt();
    }
}

final class PrimaryKeySource {
    static int key() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class PrimaryMask {
    static int seed() {
        return Xoroshiro128Plus.nextInt();
    }

    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class PrimarySeed {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class PrimaryStringKey {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class QuaternaryKeySource {
    static int key() {
        return XorShift128Plus.nextInt();
    }
}

final class QuaternaryMask {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class QuaternarySeed {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class Random {
    static int nextInt() {
        return RandomSource.nextInt();
    }
}

final class SaltMaskSource {
    static int saltMask() {
        return SplitMix64.nextInt();
    }
}

final class SaltSource {
    static int nextInt() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class ScrambleSource {
    static int nextInt() {
        return XorShift128Plus.nextInt();
    }
}

final class SecondCharMask {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class SecondCharSeed {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class SecondKeySource {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class SecondXorKey {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class SecondaryDecodeKey {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class SecondaryKeyMask {
    static int secondaryMask() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class SecondaryKeySource {
    static int key() {
        return RandomSource.nextInt();
    }
}

final class SecondaryMask {
    static int seed() {
        return XorShift128Plus.nextInt();
    }

    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class SecondarySeed {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class SecondaryStringKey {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class Seed58d0 {
    static int seed() {
        return SplitMix64.nextInt();
    }
}

final class SeedAlpha {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class SeedB86e {
    static int seed() {
        return RandomSource.nextInt();
    }
}

final class SeedBeta {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class SeedDelta {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class SeedE5c6 {
    static int seed() {
        return XorShift128Plus.nextInt();
    }
}

final class SeedGamma {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class SeedGenerator {
    static int nextInt() {
        return RandomSource.nextInt();
    }
}

final class SeedMaskSource {
    static int seedMask() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class SeedProvider {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class SeedSource {
    static int nextInt() {
        return RandomSource.nextInt();
    }
}

final class ShiftMaskSource {
    static int shiftMask() {
        return XorShift128Plus.nextInt();
    }
}

final class ShiftProvider {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class StringBaseProvider {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class StringKey {
    static int seed() {
        return XorShift128Plus.nextInt();
    }
}

final class StringKeyAlpha {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class StringKeyBeta {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class StringKeyDelta {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class StringKeyGamma {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class StringKeyPrimary {
    static int seed() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class StringKeyProvider {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class StringKeySecondary {
    static int seed() {
        return SplitMix64.nextInt();
    }
}

final class StringKeyTertiary {
    static int seed() {
        return XorShift128Plus.nextInt();
    }
}

final class StringMask {
    static int mask() {
        return Xoroshiro128Plus.nextInt();
    }

    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class StringMaskProvider {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class StringSalt {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class StringSeed {
    static int seed() {
        return SplitMix64.nextInt();
    }

    static int value() {
        return SplitMix64.nextInt();
    }
}

final class StringSeedProvider {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class TertiaryKeyMask {
    static int tertiaryMask() {
        return RandomSource.nextInt();
    }
}

final class TertiaryKeySource {
    static int key() {
        return SplitMix64.nextInt();
    }
}

final class TertiaryMask {
    static int seed() {
        return RandomSource.nextInt();
    }

    static int value() {
        return RandomSource.nextInt();
    }
}

final class TertiarySeed {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class TertiaryStringKey {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class ThirdCharMask {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class ThirdXorKey {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class XorKey0E5C {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class XorKey58D0 {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class XorKeyB86E {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class XorKeyFCF4 {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class XorKeySource {
    static int nextInt() {
        return XorShift128Plus.nextInt();
    }
}

final class XorKeySourceA {
    static int nextInt() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class XorKeySourceB {
    static int key() {
        return SplitMix64.nextInt();
    }

    static int nextInt() {
        return SplitMix64.nextInt();
    }

    static int nextValue() {
        return SplitMix64.nextInt();
    }
}

final class XorKeySourceC {
    static int key() {
        return Xoroshiro128Plus.nextInt();
    }

    static int nextInt() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class XorKeySourceD {
    static int nextInt() {
        return RandomSource.nextInt();
    }
}

final class XorMask {
    static int value() {
        return XorShift128Plus.nextInt();
    }
}

final class XorPad {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class XorSalt {
    static int value() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class XorSeed {
    static int value() {
        return SplitMix64.nextInt();
    }
}

final class XorSeedAlpha {
    static int nextInt() {
        return SplitMix64.nextInt();
    }
}

final class XorSeedBeta {
    static int nextInt() {
        return XorShift128Plus.nextInt();
    }
}

final class XorSeedDelta {
    static int nextInt() {
        return RandomSource.nextInt();
    }
}

final class XorSeedGamma {
    static int nextInt() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class XorSeeds {
    static int value() {
        return RandomSource.nextInt();
    }
}

final class u3cdu3b5u3b5u3cdu3cdu3cdu3cd {
    static int ѷ0477ѷ04770477ѷ0477() {
        return XorShift128Plus.nextInt();
    }
}

final class u3cdu3b5u3cdu3cdu3cdu3cdu3cd {
    static int ѷѷѷ0477ѷѷ0477() {
        return SplitMix64.nextInt();
    }
}

final class u3cdu3cdu3b5u3cdu3cdu3cdu3cd {
    static int ѷѷ04770477ѷѷ0477() {
        return Xoroshiro128Plus.nextInt();
    }
}

final class u3cdu3cdu3cdu3b5u3cdu3cdu3cd {
    static int ѷѷ0477ѷ0477ѷ0477() {
        return RandomSource.nextInt();
    }
}
