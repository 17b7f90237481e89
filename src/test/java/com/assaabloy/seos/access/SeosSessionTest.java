package com.assaabloy.seos.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.Parsable;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The Seos access session over an APDU link: the selection, the commands' APDUs and how their answers read. */
public class SeosSessionTest {
    /** The OID that the lock SDK's certificate fetch selects, and its TLV. */
    private static final Oid CERT_ADF = Oid.fromDotNotation("1.2.752.158.16.0.80.1");
    private static final String CERT_ADF_TLV = "06092A8570811E10005001";

    /** A reader-side script: each command APDU (hex) the session must send, in order, and the answer to give. */
    private static final class Script implements ApduConnection {
        private final Iterator<String[]> steps;
        final List<String> sent = new ArrayList<>();

        Script(String... commandsAndAnswers) {
            List<String[]> list = new ArrayList<>();
            for (int i = 0; i < commandsAndAnswers.length; i += 2) {
                list.add(new String[]{commandsAndAnswers[i], commandsAndAnswers[i + 1]});
            }
            steps = list.iterator();
        }

        @Override
        public ApduResult process(ApduCommand command) {
            String[] step = steps.next();
            sent.add(command.toHexString());
            assertEquals(step[0], command.toHexString());
            return new ApduResult(HexUtils.toBytes(step[1]));
        }

        @Override
        public ApduResult send(ApduCommand command) {
            return process(command);
        }

        @Override
        public boolean requiresSelectAid() {
            return true;
        }
    }

    private static SessionParameters adf(Oid oid) {
        return new SessionParameters.Builder().setSelection(Select.selectAdf(oid))
                .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0)).build();
    }

    @Test
    public void sessionSelectsAdfAndReadsDataObjectAcrossGetResponse() throws Exception {
        assertEquals("1.2.752.158.16.0.80.1", CERT_ADF.toDotNotation());
        Script card = new Script(
                "00A4040007F053454F530001" + "00", "9000",
                "80A504000B" + CERT_ADF_TLV + "00", CERT_ADF_TLV + "9000",
                "00CB3FFF045C02FF0100", "FF01050102" + "6103",
                "00C0000003", "030405" + "9000");
        Session session = new SeosConnection(card).establishSession(adf(CERT_ADF));
        assertTrue(session.isOpen());
        assertEquals(CERT_ADF, session.selectionResult().selectedAdf());

        CommandResult<DataObject> result = session.execute(Commands.getSeosObject(SeosObjects.dataObject(new SeosTag(0xFF01))));
        assertSame(StatusWord.NO_ERROR, result.status());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, result.responseData().seosData());
        session.close();
        assertFalse(session.isOpen());
    }

    @Test
    public void selectOfAdfNotHeldFailsWithFileNotFound() {
        Script card = new Script(
                "00A4040007F053454F530001" + "00", "9000",
                "80A504000B" + CERT_ADF_TLV + "00", "6A82");
        try {
            new SeosConnection(card).establishSession(adf(CERT_ADF));
            fail("selected an ADF the card does not hold");
        } catch (SessionException e) {
            assertSame(StatusWord.FILE_NOT_FOUND, e.statusWord());
        }
    }

    @Test
    public void adfListAndOtpObjectsRead() throws Exception {
        Oid second = new Oid(new byte[]{0x2B, 0x06});
        Script card = new Script(
                "00A4040007F053454F530001" + "00", "9000",
                "80A504000B" + CERT_ADF_TLV + "00", CERT_ADF_TLV + "9000",
                "80A6000300", CERT_ADF_TLV + "DF0403A10100" + "86022B06" + "9000",
                "00CB3FFF045C02DF2300", "DF230400000102" + "9000",
                "00CB3FFF045C02DF2400", "DF2406000102030405" + "9000",
                "00CB3FFF045C02DF2200", "9000");
        Session session = new SeosConnection(card).establishSession(adf(CERT_ADF));

        Map<Oid, Metadata> adfs = session.execute(Commands.listAdf(true, true)).responseData();
        assertEquals(new ArrayList<>(List.of(CERT_ADF, second)), new ArrayList<>(adfs.keySet()));
        assertArrayEquals(HexUtils.toBytes("A10100"), adfs.get(CERT_ADF).seosData());
        assertNull(adfs.get(second));
        Oid disabled = adfs.keySet().stream().filter(second::equals).findFirst().get();
        assertSame(Oid.State.DISABLED, disabled.oidState());
        assertEquals("86022B06", HexUtils.toHex(Oid.stateAwareOid(disabled).tlvEncode()));
        assertEquals("06022B06", HexUtils.toHex(new Oid(new byte[]{0x2B, 0x06}).tlvEncode()));

        OtpCounter counter = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE)).responseData();
        assertEquals(258L, counter.counter());
        OtpValue otp = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE)).responseData();
        assertEquals("012345", otp.formatted());
        assertFalse(session.execute(Commands.getSeosObject(SeosObjects.LAST_AUTHENTICATION_INFO)).hasResponseData());
    }

    @Test
    public void inputStreamReadsBerTagsAndLengthsAndAsksParsersFirst() throws IOException {
        byte[] big = new byte[200];
        byte[] data = HexUtils.toBytes("FF4781C8" + HexUtils.toHex(big) + "0D012A" + "5C01AA" + "DF6001");
        SeosInputStream in = new SeosInputStream(data).addCustomDataParser(new Parsable<DataObject>() {
            @Override
            public boolean canParse(SeosTag tag, SeosTag innerTag, byte[] value) {
                return tag.tag() == 0x5C;
            }

            @Override
            public DataObject parse(SeosTag tag, SeosTag innerTag, byte[] value) {
                return new DataObject(new SeosTag(0xC0DE), value);
            }
        });
        SeosObject keyset = in.readObject();
        assertEquals(0xFF47, keyset.seosTag().tag());
        assertEquals(200, keyset.seosData().length);
        assertEquals("FF4781C8", HexUtils.toHex(keyset.tlvEncode()).substring(0, 8));
        Oid relative = (Oid) in.readObject();
        assertSame(Oid.Type.RELATIVE, relative.oidType());
        assertEquals(0xC0DE, in.readObject().seosTag().tag());
        try {
            in.readObject();
            fail("read an object cut short");
        } catch (IOException expected) {
            // DF60 announces one byte that is missing
        }
    }
}
