/*
 * Adapts a salt-channel ByteChannel to the project's ByteChannel interface, so code above it sees
 * only the project's own exception types. Reads and writes go straight to the wrapped channel.
 * close acts on the separate Closeable that the channel runs over, not on the channel itself.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel;
import com.assaabloy.stg.aadcp.thingrpc.common.ComException;

import java.io.Closeable;
import java.io.IOException;

public class SaltChannelWrapper implements ByteChannel {

    private final saltchannel.ByteChannel channel;
    private final Closeable connection;

    public SaltChannelWrapper(saltchannel.ByteChannel channel, Closeable connection) {
        this.channel = channel;
        this.connection = connection;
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
            // The more flag and all data arrays pass through unchanged; failures map to the same
            // exception types as in read.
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
     * Closes the connection that the wrapped channel runs over.
     */
    @Override
    public void close() {
        try {
            connection.close();
        } catch (IOException ignored) {
            // The session is over either way.
        }
    }

}
