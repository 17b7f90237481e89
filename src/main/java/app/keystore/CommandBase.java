/*
 * Declares CommandBase, an interface with no members.
 */
package app.keystore;

public interface CommandBase {
}
