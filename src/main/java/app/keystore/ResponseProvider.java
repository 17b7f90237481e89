/*
 * Step that ignores its command and returns a result whose applySecurity always replies with
 * status NO_ERROR and TagConstants.emptyBytes as data.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;

public final class ResponseProvider
    implements AkeStep
{
    @Override
    public AkeResult process( CommandContext ignore )
    {
        class ReplyImpl
            implements AkeResult
        {
            @Override
            public ApduReply applySecurity(CommandContext command, boolean numericParsing)
            {
                return new ApduReply(StatusWord.NO_ERROR, TagConstants.emptyBytes);
            }
        }

        return new ReplyImpl();
    }
}
