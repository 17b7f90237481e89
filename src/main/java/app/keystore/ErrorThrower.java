package app.keystore;

import com.android.tools.r8.GeneratedOutlineSupport;

public class ErrorThrower implements AkeResult {

    @Override
    public ApduReply fail(final CommandContext context, final boolean errorLogging) {
        throw new IllegalStateException(GeneratedOutlineSupport.outline1(StringDecoder.decodeA("", (char) (XorKeySourceB.nextInt() ^ 0x58d050c5), (char) (XorKeySourceB.nextInt() ^ 0x58d0506d))).append("").toString());
    }
}
