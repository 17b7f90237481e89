/*
 * Builds message strings by passing usernames, tags, profiles and links to String.format. Each
 * format pattern and each fixed text argument is assembled at call time by
 * StringDecoder.decodePair or decodeTriple, from characters computed as a CharKeyA to CharKeyD
 * nextInt() result XORed with a constant. The class holds only static members and cannot be
 * instantiated.
 */
package app.keystore;

public class MessageFormats {
    /**
     * Built once, when the class is initialised, from two computed characters.
     */
    private static final String PREFIX = StringDecoder.decodePair("", (char) (CharKeyC.nextInt() ^ 0xfcf45a2b), (char) (CharKeyB.nextInt() ^ 0xe5c60bf));
    /**
     * The constructor is private, so the formatters are reached only through the class name.
     */
    private MessageFormats() {
    }

    public static String formatFirst(String username) {
        // The format gets two arguments: the username, then a second decoded piece of text.
        return String.format(StringDecoder.decodeTriple("", (char) (CharKeyD.nextInt() ^ 0xb86ed730), (char) (CharKeyC.nextInt() ^ 0xfcf45a5e), (char) (CharKeyA.nextInt() ^ 0x58d05069)), username, StringDecoder.decodeTriple("", (char) (CharKeyC.nextInt() ^ 0xfcf45a8d), (char) (CharKeyD.nextInt() ^ 0xb86ed78c), (char) (CharKeyD.nextInt() ^ 0xb86ed7ae)));
    }

    public static String formatSecond(String username, String tag) {
        // Arguments go in this order: username, a decoded piece of text, then the tag.
        return String.format(StringDecoder.decodeTriple("", (char) (CharKeyC.nextInt() ^ 0xfcf45a38), (char) (CharKeyB.nextInt() ^ 0xe5c60ef), (char) (CharKeyA.nextInt() ^ 0x58d0506c)), username, StringDecoder.decodeTriple("", (char) (CharKeyC.nextInt() ^ 0xfcf45a04), (char) (CharKeyD.nextInt() ^ 0xb86ed7e1), (char) (CharKeyC.nextInt() ^ 0xfcf45aaa)), tag);
    }

    public static String formatThird(String username, String profile, String deepLink) {
        // A null deepLink becomes an empty string, so the last argument disappears. Otherwise a
        // decoded prefix is joined to the link.
        return String.format(StringDecoder.decodePair("", (char) (CharKeyB.nextInt() ^ 0xe5c60a8), (char) (CharKeyD.nextInt() ^ 0xb86ed7ae)), username, StringDecoder.decodeTriple("", (char) (CharKeyA.nextInt() ^ 0x58d050ee), (char) (CharKeyB.nextInt() ^ 0xe5c6036), (char) (CharKeyD.nextInt() ^ 0xb86ed7ae)), profile, (deepLink != null ? (StringDecoder.decodePair("", (char) (CharKeyD.nextInt() ^ 0xb86ed702), (char) (CharKeyB.nextInt() ^ 0xe5c60ba)) + deepLink) : ""));
    }

    public static String formatFourth(String username) {
        // This matches formatFirst's shape, with a username and a decoded text, but builds
        // different characters.
        return String.format(StringDecoder.decodePair("", (char) (CharKeyB.nextInt() ^ 0xe5c6097), (char) (CharKeyD.nextInt() ^ 0xb86ed7ac)), username, StringDecoder.decodeTriple("", (char) (CharKeyA.nextInt() ^ 0x58d050da), (char) (CharKeyC.nextInt() ^ 0xfcf45a4d), (char) (CharKeyB.nextInt() ^ 0xe5c60b9)));
    }

    public static String formatFifth(String username, String tag) {
        return String.format(StringDecoder.decodePair("", (char) (CharKeyA.nextInt() ^ 0x58d050fa), (char) (CharKeyC.nextInt() ^ 0xfcf45aaa)), username, StringDecoder.decodeTriple("", (char) (CharKeyA.nextInt() ^ 0x58d050d8), (char) (CharKeyA.nextInt() ^ 0x58d05050), (char) (CharKeyA.nextInt() ^ 0x58d0506e)), tag);
    }

    public static String formatSixth(String username, String tag) {
        return String.format(StringDecoder.decodePair("", (char) (CharKeyC.nextInt() ^ 0xfcf45aee), (char) (CharKeyA.nextInt() ^ 0x58d0506b)), username, StringDecoder.decodeTriple("", (char) (CharKeyD.nextInt() ^ 0xb86ed715), (char) (CharKeyD.nextInt() ^ 0xb86ed72d), (char) (CharKeyC.nextInt() ^ 0xfcf45aa8)), tag);
    }

    public static String formatSeventh(String oldUsername, String newUsername) {
        // A null newUsername gives an empty final argument. Otherwise it follows a decoded
        // lead-in.
        return String.format(StringDecoder.decodePair("", (char) (CharKeyA.nextInt() ^ 0x58d050a5), (char) (CharKeyA.nextInt() ^ 0x58d0506b)), oldUsername, StringDecoder.decodeTriple("", (char) (CharKeyA.nextInt() ^ 0x58d05037), (char) (CharKeyD.nextInt() ^ 0xb86ed7b0), (char) (CharKeyB.nextInt() ^ 0xe5c60bf)), (newUsername != null ? (StringDecoder.decodeTriple("", (char) (CharKeyD.nextInt() ^ 0xb86ed728), (char) (CharKeyD.nextInt() ^ 0xb86ed78d), (char) (CharKeyB.nextInt() ^ 0xe5c60b8)) + newUsername) : ""));
    }
}
