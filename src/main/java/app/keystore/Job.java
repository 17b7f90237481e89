/*
 * Unit of work whose prepare call produces a CallResult.
 */
package app.keystore;

public interface Job {
	CallResult prepare();
}
