/*
 * IllegalStateException whose message wraps the session's current state, via toString, between two
 * strings decoded at run time; a null handle or state raises NullPointerException.
 */
package app.keystore;

public class ProtocolStateException extends IllegalStateException {
    public ProtocolStateException(SessionHandle sessionHandle) {
        super(StringDecoder.decodeAlt("", (char) (CharKeyD.nextInt() ^ 0xfcf45ad4), (char) (CharKeyB.nextInt() ^ 0xe5c608a), (char) (CharKeyC.nextInt() ^ 0xb86ed7ad))
                + sessionHandle.getState().toString() + StringDecoder.decode("", (char) (CharKeyD.nextInt() ^ 0xfcf45a3c), (char) (XorKeySourceB.nextInt() ^ 0x58d05069)));
    }
}
