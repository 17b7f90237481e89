/*
 * Generic contract that opens a session for target data of type T and returns its ChannelState.
 */
package app.keystore;

public interface SessionOpener<T> {
	ChannelState openSession(T targetData);
}
