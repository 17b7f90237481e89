/*
 * Invokes a static no-argument method found by reflection and then ends the current process; the
 * reflected result feeds an arithmetic check that only rewrites the shared static fields.
 */
package app.keystore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProcessTerminator {
    public static int baseValue = 97, limitValue, divisor = 2;

    private ProcessTerminator() {
    }

    // Calls a static method looked up by reflection, then kills the current process in every case.
    public static void terminateIfTampered() throws Throwable {
        // The pid is taken before the reflective call, so the process killed is this one.
        int pid = android.os.Process.myPid();

        int base = baseValue;

        Class<?> origin = Class.forName(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0x0e5c6032), (char) (XorKeySourceC.key() ^ 0xfcf45a71), (char) (XorKeySourceC.key() ^ 0xfcf45aad)));
        Method met = origin.getMethod(StringDecoder.decodeWithThreeKeys("", (char) (CharKeyC.key() ^ 0x58d0509d), (char) (XorKeySourceC.key() ^ 0xfcf45a57),
                (char) (CharKeyC.key() ^ 0x58d0506d)));

        Object obj;
        try {
            // No receiver is passed, so the target must be static and return an Integer; an
            // exception it throws is unwrapped and rethrown, skipping the kill.
            obj = met.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }

        // Opaque branch; it does not change the outcome.
        if ((base + ((Integer) obj).intValue()) * baseValue % divisor != limitValue) {
            baseValue = 26;
            limitValue = 98;
        }

        android.os.Process.killProcess(pid);
    }

    public static int getFlag() {
        return 1;
    }
}
