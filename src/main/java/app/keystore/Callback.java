/*
 * Generic single-method consumer that receives one value of the given type.
 */
package app.keystore;

public interface Callback<TCallbackObject>
{
    void accept(TCallbackObject callbackObject);
}
