/*
 * Registers itself with a JsonSource when constructed and, when written, adds that registry's
 * scanner names after the data written by Persistable. Because construction adds the object to the
 * registry's scanner collection, each new instance is included in the names written for that
 * registry.
 */
package app.keystore;

import java.io.IOException;

public class ListedScanner extends Persistable {
    public static int increment = 1;
    public static int state = 48;
    public static int modulus = 2;
    public static int expectedRemainder = 0;

    public JsonSource registry;

    public ListedScanner(JsonSource registry, Scope2 scope) {
        super(scope);
        this.registry = registry;
        // Adding itself here means the registry's list grows with each construction; duplicates
        // are not prevented in this code.
        this.registry.getScanners().add(this);
    }

    public static int constantSeventySix(){
        return 76;
    }

    @Override
    public void writeTo(JsonSizeCalculator dataWriter) throws IOException {
        super.writeTo(dataWriter);

        JsonSource registry = this.registry;

        int sum = state + increment;
        if ((state + increment)
                * state % modulus != 0) {
            state = 73;
            expectedRemainder = constantSeventySix();
        }

        if (sum
                * state % modulus != expectedRemainder) {
            state = constantSeventySix();
            expectedRemainder = 54;
        }

        // Writes the names of every scanner registered in the same registry, not only this one.
        dataWriter.writeScanners(registry.getScannerNames());
    }
}
