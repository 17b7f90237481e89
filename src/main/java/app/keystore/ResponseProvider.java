package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;

public final class ResponseProvider
    implements AkeStep
{
    @Override
    public ApduResult2 process( ApduCommand3 ignore )
    {
        class ReplyImpl
            implements ApduResult2
        {
            @Override
            public ApduReply getReply(ApduCommand3 command, boolean numericParsing)
            {
                return new ApduReply(StatusWord.NO_ERROR, TagConstants.emptyBytes);
            }
        }

        return new ReplyImpl();
    }
}
