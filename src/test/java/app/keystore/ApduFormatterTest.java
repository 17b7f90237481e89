package app.keystore;

import static org.junit.Assert.assertTrue;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Oid;

import org.junit.Test;

/** The SDK's log lines for reader APDUs: a SELECT ADF names the ADFs it asks for in dotted form. */
public class ApduFormatterTest {
    @Test
    public void selectAdfIsDescribedWithItsOids() {
        Oid first = Oid.fromDotNotation("1.3.6.1.4.1.99.1");
        Oid second = Oid.fromDotNotation("1.3.6.1.4.1.99.7");
        String text = ApduFormatter.formatCommand(
                SeosApduFactory.selectAdfCommand((byte) 1, new byte[][]{first.tlvEncode(), second.tlvEncode()}));

        assertTrue(text, text.contains("1.3.6.1.4.1.99.1"));
        assertTrue(text, text.contains("1.3.6.1.4.1.99.7"));
    }
}
