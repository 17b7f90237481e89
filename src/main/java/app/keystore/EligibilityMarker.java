/*
 * Declares no members, so it only marks implementing types.
 */
package app.keystore;

public interface EligibilityMarker
{
}
