package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;
import com.assaabloy.stg.aadcp.thingrpc.common.ComException;

/**
 * Adapts a saltchannel byte channel to the common ByteChannel, so callers only need to catch the
 * common exception types.
 */
public class SaltChannelWrapper implements ByteChannel {

    private final saltchannel.ByteChannel channel;

    public SaltChannelWrapper(saltchannel.ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public byte[] read() {
        try {
            return this.channel.read();
        } catch (saltchannel.NoSuchServerException e) {
            throw new com.assaabloy.stg.aadcp.thingrpc.common.NoSuchServerException(e);
        } catch (saltchannel.BadPeer e) {
            throw new com.assaabloy.stg.aadcp.thingrpc.common.BadPeer(e);
        } catch (saltchannel.TimeException e) {
            throw new com.assaabloy.stg.aadcp.thingrpc.common.TimeException((e));
        } catch (Exception e) {
            throw new ComException(e);
        }
    }

    @Override
    public void write(boolean more, byte[]... data) {
        try {
            this.channel.write(more, data);
        } catch (saltchannel.NoSuchServerException e) {
            throw new com.assaabloy.stg.aadcp.thingrpc.common.NoSuchServerException(e);
        } catch (saltchannel.BadPeer e) {
            throw new com.assaabloy.stg.aadcp.thingrpc.common.BadPeer(e);
        } catch (saltchannel.TimeException e) {
            throw new com.assaabloy.stg.aadcp.thingrpc.common.TimeException((e));
        } catch (Exception e) {
            throw new ComException(e);
        }
    }

    /**
     * Does nothing; the wrapped channel is not closed here.
     */
    @Override
    public void close() {

    }

}
