/*
 * Maps an iterable of ErrorConstants or subtypes to an iterable of ErrorConstants.
 */
package app.keystore;

public interface ListTransformer {
    Iterable<ErrorConstants> transform(Iterable<? extends ErrorConstants> uiStateList);
}
