package app.keystore;

/*
 * Stand-ins for the missing hidden-string decoders (the templates and decoders that StringDecoder
 * lists, the decoder aliases the code calls). None decodes: each returns the encoded text it is
 * given followed by its key characters, so that distinct inputs stay distinct.
 */
final class HiddenText {
    private HiddenText() {
    }

    static String keep(String encoded, char... keys) {
        return encoded + new String(keys);
    }
}

class ReverseStringDecoder extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class TemplateB extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class SwappedDecoder extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class PaddedStringDecoder extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class SuffixStringDecoder extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class ShiftedStringDecoder extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class ReverseIndexedDecoder extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class XorStringDecoder extends TextTemplate {
    @Override
    public String decode(String encoded, char key) {
        return HiddenText.keep(encoded, key);
    }
}

class PrefixStringDecoder extends StringDecoder4 {
    @Override
    public String decode(String encoded, char key1, char key2) {
        return HiddenText.keep(encoded, key1, key2);
    }
}

class ZeroStringDecoder extends StringDecoder4 {
    @Override
    public String decode(String encoded, char key1, char key2) {
        return HiddenText.keep(encoded, key1, key2);
    }
}

class CharStringDecoder extends StringDecoder4 {
    @Override
    public String decode(String encoded, char key1, char key2) {
        return HiddenText.keep(encoded, key1, key2);
    }
}

class PrefixStringDecoder2 extends StringDecoder4 {
    @Override
    public String decode(String encoded, char key1, char key2) {
        return HiddenText.keep(encoded, key1, key2);
    }
}

class ShiftedStringDecoder2 extends StringDecoder4 {
    @Override
    public String decode(String encoded, char key1, char key2) {
        return HiddenText.keep(encoded, key1, key2);
    }
}

final class StringCipher {
    static String decode(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }

    static String decodeExtended(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }

    static String decodeWithThreeKeys(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }

    static String decodeWithTwoKeys(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }
}

final class ObfuscatedStrings {
    static String decodeThree(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }

    static String decodeTwo(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }
}

final class CharDecoder {
    static String decode(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }

    static String decodePair(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }
}

final class u3b0u3b0u3b0u3b8u3b8u3b8u3b8 {
    static String э044D044Dээээ(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }

    static String э044Dэ044Dэээ(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }
}

final class StringCodec {
    static String format(String encoded, char... keys) {
        return HiddenText.keep(encoded, keys);
    }
}
