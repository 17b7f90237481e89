/*
 * Recognises AKE command headers: first-variant headers with instruction 21 or -91, and
 * second-variant headers with -121, are accepted, but create always throws a byte-only error built
 * from the class byte, so no AkeStep is ever produced here.
 */
package app.keystore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Accepts a fixed set of instruction bytes; building a command from them is always rejected.
 */
public class AkeResponseProcessor implements CommandFactory<AkeStep> {

    @Override
    public boolean accepts(ApduHeader hdr) {
        byte ins = hdr.getIns();
        List<Byte> akeFirstInstructions = Arrays.asList((byte) 21, (byte) -91);
        List<Byte> akeActivateInstruction = Collections.singletonList((byte) -121);

        return (hdr.isFirstVariant() && akeFirstInstructions.contains(ins)) ||
                (hdr.isSecondVariant() && akeActivateInstruction.contains(ins));
    }

    @Override
    public AkeStep create(ApduHeader hdr, byte[] body) {
        throw ErrorFactory.byteOnlyError(hdr.getCla());
    }
}
