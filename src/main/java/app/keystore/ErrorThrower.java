/*
 * An AkeResult whose applySecurity never returns a reply and always throws IllegalStateException
 * with a decoded message.
 */
package app.keystore;


public class ErrorThrower implements AkeResult {

    @Override
    public ApduReply applySecurity(final CommandContext context, final boolean errorLogging) {
        throw new IllegalStateException(new StringBuilder(StringDecoder.decodeA("", (char) (XorKeySourceB.nextInt() ^ 0x58d050c5), (char) (XorKeySourceB.nextInt() ^ 0x58d0506d))).append("").toString());
    }
}
