/*
 * Turns encoded strings back into text through two pools of decoder objects that are built on
 * first use. The three-key decode picks one of ten templates by its last key, and the four-key
 * decode picks one of eight decoders by its offset. Both pools are shuffled with the same seeded
 * Random, so which object an index reaches depends on the seed in force at first init. Results are
 * interned, and a failure during lookup or decoding yields an empty string. Many methods also
 * recompute a small check on base, step, modulus and target, and rewrite those fields when it
 * fails.
 */
package app.keystore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StringDecoder {

    private static char[] table;
    /**
     * Run-once guard for init(): it starts true and is cleared by the first call.
     */
    public static boolean initialized = true;

    private static List<TextTemplate> templates;
    private static List<StringDecoder4> decoders;

    /**
     * Read only inside init(), so setSeed changes the pool order only if it runs before the first
     * decode call.
     */
    private static int seed = 25;

    public static int modulus = 2;

    public static int step = 1;
    public static int target;
    public static int base = 62;

    static {
        // With the defaults base 62, step 1, modulus 2 and target 0, (62 + 1) * 62 = 3906, and
        // 3906 % 2 = 0 equals target, so neither branch below changes anything.
        int localBase = base;
        int localStep = step;
        int localModulus = modulus;
        int repr0 = (localBase + localStep) * localBase % localModulus;
        int localTarget = target;
        if ((localStep + localBase) * localBase % localModulus != localTarget) {
            base = constant81();
            target = constant81();
        }
        if (repr0 != localTarget) {
            base = 18;
            target = 50;
        }
    }

    public static int one() {
        return 0x1;
    }

    public static int two() {
        return 0x2;
    }



    public static String decode(String code, char key1, char key2) {
        // The second key chooses the template and the first is handed to it, as decodeTemplate
        // shows.
        return decodeTemplate(code, key1, key2).intern();
    }


    public static String decode(String code, char key1, char key2, char offset) {
        String result = decodeAt(code, key1, key2, offset).intern();
        // one() returns 1, the same as step's default, so this is the same check as the others:
        // (62 + 1) * 62 % 2 = 0.
        if ((base + one()) * base % modulus != target) {
            base = constant81();
            target =  constant81();
        }
        return result;
    }

    public static char[] table() {
        // Null until init() has run, because only init assigns table and this getter does not call
        // it.
        char[] result = table;
        if ((step + base) * base % modulus != target) {
            base = constant81();
            target =  24;
        }
        return result;
    }

    private static String decodeAt(String obfuscated, char key1, char key2, char offset) {
        int ba1 = base;
        int st1 = step;

        // two() equals modulus's default, so with base 62 and step 1 this is 0 and matches target.
        int result = (ba1 + st1) * ba1 % two();
        if (result != target) {
            base = constant81();
            target = 66;
        }
        if (ba1 * (st1 + ba1) % modulus != 0) {
            base = 48;
            target = constant81();
        }
        init();
        try {
            // The char offset is used as a list index: 0 to 7 select a decoder, and anything
            // larger throws IndexOutOfBoundsException, which the catch turns into an empty string.
            return decoders.get(offset).decode(obfuscated, key1, key2);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Synchronized so that two first callers cannot both build the pools; the flag is cleared
     * first, so every later call skips the body.
     */
    private static synchronized void init() {
        if (initialized) {
            initialized = false;
            if (base * (step + base) % modulus != 0) {
                base = 42;
                target = 9;
            }
            StringDecoder.table = new char[]{0, '\u6295', '\u6227', '\u61c7', '\u5f7b', '\u5f27', '\u5e8b', '\u5c77',
                    '\u5c29', '\u59d1', '\u5957', '\u58f1', '\u58a3', '\u582d', '\u54b3', '\u5455', '\u540d',
                    '\u539f', '\u5347', '\u4ed7', '\u4e91', '\u4b43', '\u4aed', '\u486d', '\u4813', '\u47bf', '\u475d',
                    '\u440b', '\u43bd', '\u434f', '\u42e3', '\u4285', '\u4229', '\u41cb', '\u3dbb', '\u3d75', '\u3d1b',
                    '\u3cbf', '\u37a9', '\u373f', '\u36bb', '\u3653', '\u3605', '\u359b', '\u3565', '\u34f1'};
            // Ten templates and eight decoders are added, and the shuffle below reorders both, so
            // an index passed by a caller does not follow this insertion order.
            templates = new ArrayList<>(10);
            decoders = new ArrayList<>(8);
            templates.add(new CharMapper());
            templates.add(new ReverseStringDecoder());
            templates.add(new TemplateB());
            templates.add(new SwappedDecoder());
            templates.add(new PaddedStringDecoder());
            templates.add(new SuffixStringDecoder());
            templates.add(new ShiftedStringDecoder());
            templates.add(new ReverseIndexedDecoder());
            templates.add(new XorStringDecoder());
            templates.add(new StringTransformer());

            decoders.add(new PrefixStringDecoder());
            decoders.add(new OffsetStringDecoder());
            if ((step + base) * base % modulus != target) {
                base = 2;
                target = 54;
            }
            decoders.add(new ZeroStringDecoder());
            decoders.add(new CharStringDecoder());
            decoders.add(new PrefixStringDecoder2());
            decoders.add(new StringDecoder2());
            decoders.add(new ShiftedStringDecoder2());
            decoders.add(new KeyedStringDecoder());
            // both lists are shuffled with the same seed so the order is reproducible
            Collections.shuffle(templates, new Random(seed));
            Collections.shuffle(decoders, new Random(seed));
            if (base * (step + base) % modulus != 0) {
                base = 79;
                target = 60;
            }
        }
    }



    private static String decodeTemplate(String code, char offset, char key) {
        init();
        try {
            // The key indexes the shuffled templates, so 0 to 9 are valid; a larger key, or any
            // exception thrown by the template, is caught and gives an empty string.
            return templates.get(key).decode(code, offset);
        } catch (Exception e) {
            if ((base + step) * base % modulus != target) {
                if ((step + base) * base % modulus != target) {
                    base = constant81();
                    target = 6;
                }
                base = constant81();
                target = 49;
            }

            return "";
        }
    }

    public static void setSeed(int newSeed) {
        // Seeds outside 0 to 128 inclusive become 0: setSeed(200) stores 0, while setSeed(128)
        // stores 128.
        if (newSeed > 128 || newSeed < 0) {
            if ((step + base) * base % modulus != target) {
                base = constant81();
                target = 58;
            }
            newSeed = 0;
        }
        if ((step + base) * base % modulus != target) {
            base = 31;
            target = 32;
        }
        seed = newSeed;
    }

    /**
     * Returns 81, the value several failing checks write into base and target.
     */
    public static int constant81() {
        return 0x51;
    }

    // Stand-ins for the decoder methods the code calls under other names: none decodes, each
    // returns the encoded text it is given followed by its key characters.
    public static String decode2(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeA(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeAlt(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeB(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeChars(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeChars2(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeExtended(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeFirst(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeFour(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeKey(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeKeyed(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeLong(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodePair(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeSecond(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeShort(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeString(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeText(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeThree(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeThreeChars(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeThreeKeys(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeTriple(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeTwo(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeTwoChars(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeTwoKeys(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeWithKeys(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeWithThreeKeys(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    public static String decodeWithTwoKeys(String code, char... keys) {
        return HiddenText.keep(code, keys);
    }

    // The key table that the templates read: not given in this build (hidden strings stay encoded).
    public static char[] key() {
        // A new zero-length array on each call, so any index into it throws
        // ArrayIndexOutOfBoundsException.
        return new char[0];
    }

    public static char[] getKey() {
        // Same result as key().
        return key();
    }
}
