/*
 * A static flag that stays false until markReady sets it true, and nothing here resets it.
 */
package app.keystore;

public class ReadyFlag {

    private ReadyFlag() {
    }

    public static boolean ready = false;

    public static void markReady() {
        ReadyFlag.ready = true;
    }
}
