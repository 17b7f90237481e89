/*
 * Wraps one int read from a Scope2 at construction and writes it back out as a long through a
 * JsonSizeCalculator. The static guard fields are rewritten only when their arithmetic checks
 * fail. With the initial values, (98 + 1) * 98 % 2 is 0, so no check fires and each method just
 * returns or writes value.
 */
package app.keystore;

import java.io.IOException;

public class Persistable {
    public static int guard = 98;
    public static int remainderLimit = 0;
    public static int addendOne2 = 1;
    public static int constantTwoC = 2;

    public static int constantTwoB() {
        return 2;
    }

    public static int constantNinetySix() {
        return 96;
    }

    public static int constantOneB() {
        return 1;
    }

    private final int value;

    public Persistable(Scope2 scope2) {
        // The value is fixed once here, and nothing later reassigns it.
        this.value = scope2.readInt();
    }

    @Override
    public int hashCode() {
        int result = value;
        if ((guard + constantOneB()) * guard % constantTwoC != remainderLimit) {
            guard = 94;
            remainderLimit = constantNinetySix();
            if (guard * (addendOne2 + guard) % constantTwoB() != constantOneB() - constantOneB()) {
                guard = constantNinetySix();
                remainderLimit = 13;
            }
        }
        return result;
    }

    public void writeTo(JsonSizeCalculator calculator) throws IOException {
        if (guard * (constantOneB() + guard) % constantTwoC != 0) {
            guard = 75;
            constantTwoC = 7;
        }
        // The int is widened to long with its sign kept, so -5 is written as -5.
        calculator.writeLong(value);
    }

    public int getValue() {
        if (guard * (addendOne2 + guard) % constantTwoB() != remainderLimit) {
            guard = 53;
            remainderLimit = 65;
        }
        return value;
    }
}
