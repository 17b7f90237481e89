/*
 * Turns SEOS APDU commands and responses into one-line text for logs, starting from either parsed
 * objects or raw bytes. formatCommand hands a command to describeCommand. That method builds a
 * template command for each known instruction with SeosApduFactory and tests the templates in a
 * fixed order against the command's header. The first match yields a label plus details read from
 * the command data; if nothing matches, the result is a fallback with the whole command in hex.
 * formatResult does the same for responses through describeResult, and the byte-array entry points
 * parse first and then call these. Each public formatter catches Exception and returns text that
 * includes the exception, so logging an odd APDU does not throw. The private fields serve only as
 * arguments for building templates, and only template headers take part in matching.
 */
package app.keystore

import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants

import java.io.IOException

import kotlin.jvm.JvmStatic

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Builds readable descriptions of SEOS APDU commands and results for logging.
 */
object ApduFormatter {
    val logger: Logger = LoggerFactory.getLogger(ApduFormatter::class.java)!!

    /**
     * Empty ADF name list used as an argument when building the select-ADF and admin select-ADF
     * templates; the template's data is never compared.
     */
    private val adfNames = arrayOf<ByteArray>()
    /**
     * OID built from no bytes, used as an argument for the remove-application, activate-ADF and
     * deactivate-ADF templates.
     */
    private val applicationOid = Oid(byteArrayOf())
    /**
     * Key reference passed when building the select-ADF, global-ADF-with-response, get-challenge,
     * AKE and both general-authenticate templates; it matters only as far as it reaches the
     * template's header.
     */
    private var keyRef: Byte = 1
    /**
     * GET DATA marker: when the first data byte equals this value, the description skips two bytes
     * (this one and the next) and prints the rest in hex.
     */
    private var tagWithLength = 0x5C
    /**
     * Second GET DATA marker: when the first data byte equals this value, only that byte is
     * skipped before the rest is printed in hex.
     */
    private var tagWithoutLength = 0x4D
    private val emptyTagList = byteArrayOf()

    /**
     * Entry point for parsed commands. Any exception raised while describing, including from
     * substring, copyOfRange or TLV parsing on short or malformed data, becomes label text plus
     * ExceptionDescriber's text plus the raw command hex, so the caller always gets a string.
     */
    @JvmStatic
    fun formatCommand(command: ApduCommand): String {
        return try {
            describeCommand(command)
        } catch (e: Exception) {
            StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d050e7).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60ba).toChar()) +
                    ExceptionDescriber.exceptionText(e) +
                    StringDecoder.decode("",
                        (DecoderKeyDelta.value() xor 0xfcf45a79.toInt()).toChar(),
                        (DecoderKeyAlpha.value() xor 0xb86ed7ab.toInt()).toChar()) +
                    command.toHexString() +
                    StringDecoder.decode("",
                        (DecoderKeyBeta.value() xor 0xe5c6037).toChar(),
                        (DecoderKeyBeta.value() xor 0xe5c60bf).toChar())
        }
    }

    /**
     * Goes through the templates top to bottom and returns at the first match. Most checks use
     * matchesHeaderPrefix, which accepts a match on CLA, INS and P1 alone, so when two templates
     * share those three bytes the earlier check wins and the later one is never reached.
     * Reordering the checks can therefore change labels. The secure-messaging and chaining prefix
     * computed first is prepended to every result, including the fallback.
     */
    private fun describeCommand(command: ApduCommand): String {
        // Four cases checked in order: both secure messaging and chaining, chaining only, secure
        // messaging only, or neither (empty prefix). The combined case must come first, or a
        // chained secure-messaging command would get only the chaining label.
        val sm = when {
            command.usesSecureMessaging() && command.isChained() -> StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d0503b).toChar(),
                (DecoderKeyGamma.value() xor 0x58d0506d).toChar())
            command.isChained() -> StringDecoder.decode("",
                (DecoderKeyBeta.value() xor 0xe5c60f2).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c6059).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed7ad.toInt()).toChar())
            command.usesSecureMessaging() -> StringDecoder.decode("",
                (DecoderKeyBeta.value() xor 0xe5c60e4).toChar(),
                (DecoderKeyGamma.value() xor 0x58d05069).toChar())
            else -> ""
        }

        // The template is built from the SEOS applet AID, but only its first three header bytes
        // are compared, so a select of any AID with the same CLA/INS/P1 gets this label and its
        // AID is printed from the data.
        val commandHeader = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())

        if (matchesHeaderPrefix(commandHeader, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d05051).toChar(),
                (DecoderKeyGamma.value() xor 0x58d05064).toChar()) + HexUtils.toHex(command.data)
        }

        // Select ADF
        val selectAdfKeyCommand = SeosApduFactory.selectAdfCommand(keyRef, adfNames)

        // The data is read as a sequence of Seos objects, and only the OIDs among them are
        // printed, joined by joinSeosObjects.
        if (matchesHeaderPrefix(selectAdfKeyCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a9c.toInt()).toChar(),
                (DecoderKeyGamma.value() xor 0x58d05037).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed7af.toInt()).toChar()) + joinSeosObjects(command.data)
        }

        // List ADFs
        val listAdfs = SeosApduFactory.listAdfCommand(false, false)
        if (matchesHeaderPrefix(listAdfs, command)) {
            // header[3] is P2, used here as a flag byte. Bits 1 and 0, as BitOperation.isBitSet
            // numbers them, choose one of four suffixes. Both set is tested first, so it is not
            // swallowed by the single-bit cases.
            val listAdfsFlags = command.header[3]
            val continuation = when {
                BitOperation.isBitSet(listAdfsFlags, 1) && BitOperation.isBitSet(listAdfsFlags, 0) -> StringDecoder.decode("",
                    (DecoderKeyDelta.value() xor 0xfcf45ad1.toInt()).toChar(),
                    (DecoderKeyDelta.value() xor 0xfcf45aa9.toInt()).toChar())
                BitOperation.isBitSet(listAdfsFlags, 1) -> StringDecoder.decode("",
                    (DecoderKeyBeta.value() xor 0xe5c60b2).toChar(),
                    (DecoderKeyAlpha.value() xor 0xb86ed71d.toInt()).toChar(),
                    (0xb86ed7ad.toInt() xor DecoderKeyAlpha.value()).toChar())
                BitOperation.isBitSet(listAdfsFlags, 0) -> StringDecoder.decode("",
                    (DecoderKeyGamma.value() xor 0x58d05005).toChar(),
                    (DecoderKeyDelta.value() xor 0xfcf45aad.toInt()).toChar())
                else -> ""
            }
            return sm + StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d0508c).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed7a8.toInt()).toChar()) + continuation
        }

        // Select ADF Global with response
        val selectAdfGlobalWithResponse = SeosApduFactory.selectGlobalAdfWithResponseCommand(keyRef)
        // The format string takes the prefix and the P2 byte, passed as a Byte; the template's own
        // P2 is irrelevant because only the prefix is compared.
        if (matchesHeaderPrefix(selectAdfGlobalWithResponse, command)) {
            return String.format(
                StringDecoder.decode("",
                    (DecoderKeyDelta.value() xor 0xfcf45a8a.toInt()).toChar(),
                    (DecoderKeyDelta.value() xor 0xfcf45a03.toInt()).toChar(),
                    (0x58d0506e xor DecoderKeyGamma.value()).toChar()),
                sm,
                command.header[3]
            )
        }

        // Select Global ADF
        val selectGlobalAdf = SeosApduFactory.selectGlobalAdfCommand()
        // Label only; any data in the command is not shown.
        if (matchesHeaderPrefix(selectGlobalAdf, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d050b6).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c6055).toChar(),
                (0xb86ed7a9.toInt() xor DecoderKeyAlpha.value()).toChar())
        }

        // Get challenges
        val getChallengeCommand = SeosApduFactory.getChallengeCommand(keyRef, byteArrayOf())
        // The get-challenge template is built with empty data, so only the header prefix
        // identifies it.
        if (matchesHeaderPrefix(getChallengeCommand, command)) {
            // A null payload (no data, or data that KeyBlock.parse rejects) just leaves the tag
            // note empty.
            val payload = parseCommandPayload(command)
            // When both tags are present, PRIMARY_TAG wins because it is tested first. A payload
            // with neither tag gives an empty note.
            val idNote = when {
                payload == null -> ""
                payload.hasTag(KeyBlock.PRIMARY_TAG) -> StringDecoder.decode("",
                    (DecoderKeyBeta.value() xor 0xe5c6035).toChar(),
                    (DecoderKeyGamma.value() xor 0x58d0508e).toChar(),
                    (0xb86ed7ac.toInt() xor DecoderKeyAlpha.value()).toChar())
                payload.hasTag(KeyBlock.SECONDARY_TAG) -> StringDecoder.decode("",
                    (DecoderKeyAlpha.value() xor 0xb86ed77d.toInt()).toChar(),
                    (DecoderKeyDelta.value() xor 0xfcf45ab3.toInt()).toChar(),
                    (0xb86ed7ae.toInt() xor DecoderKeyAlpha.value()).toChar())
                else -> ""
            }
            // Four format arguments in this order: prefix, tag note, P2 byte, data hex. Changing
            // the format string means keeping this order.
            return String.format(
                StringDecoder.decode("",
                    (DecoderKeyDelta.value() xor 0xfcf45acf.toInt()).toChar(),
                    (DecoderKeyGamma.value() xor 0x58d05038).toChar(),
                    (DecoderKeyDelta.value() xor 0xfcf45aa9.toInt()).toChar()),
                sm,
                idNote,
                command.header[3],
                HexUtils.toHex(command.data)
            )
        }

        // GET DATA
        val getData: ApduCommand = SeosApduFactory.getDataCommand(emptyTagList)
        // The template is built with an empty tag list; matching again ignores data.
        if (matchesHeaderPrefix(getData, command)) {
            var content = ""
            if (hasCommandData(command)) {
                // Byte.toInt sign-extends, but both marker values are below 0x80, so a match
                // happens only when the byte has exactly that value. Any other first byte leaves
                // the content empty. Example: data 5C 02 AA BB gives the hex of AA BB, and data 4D
                // AA gives the hex of AA. A single-byte data of the first marker makes
                // copyOfRange(2, 1) throw, which formatCommand turns into its error text.
                when (command.data[0].toInt()) {
                    tagWithLength -> {
                        content = StringDecoder.decode("",
                            (DecoderKeyBeta.value() xor 0xe5c60fd).toChar(),
                            (DecoderKeyBeta.value() xor 0xe5c603a).toChar(),
                            (DecoderKeyDelta.value() xor 0xfcf45aad.toInt()).toChar()) + HexUtils.toHex(
                            command.data.copyOfRange(
                                2,
                                command.data.size
                            )
                        )
                    }

                    tagWithoutLength -> {
                        content = StringDecoder.decode("",
                            (DecoderKeyGamma.value() xor 0x58d050e1).toChar(),
                            (DecoderKeyDelta.value() xor 0xfcf45a9a.toInt()).toChar(),
                            (DecoderKeyAlpha.value() xor 0xb86ed7af.toInt()).toChar()) + HexUtils.toHex(
                            command.data.copyOfRange(
                                1,
                                command.data.size
                            )
                        )
                    }
                }
            }
            return sm + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a57.toInt()).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45a1f.toInt()).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45aa9.toInt()).toChar()) + content
        }

        // PUT DATA
        val putDataCommand = SeosApduFactory.putDataCommand()
        // describeObject reads only the first Seos object in the data. When that yields nothing,
        // the label stands alone without the separator.
        if (matchesHeaderPrefix(putDataCommand, command)) {
            val seosObjectDescription = describeObject(command)
            var objectText = ""
            if (seosObjectDescription.isNotEmpty()) {
                objectText = StringDecoder.decode("",
                    (DecoderKeyAlpha.value() xor 0xb86ed7a8.toInt()).toChar(),
                    (DecoderKeyBeta.value() xor 0xe5c60b0).toChar()) + seosObjectDescription
            }
            return sm + StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d050a3).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c600e).toChar(),
                (0xe5c60be xor DecoderKeyBeta.value()).toChar()) + objectText
        }

        // AMR APDU
        val amrCommand = SeosApduFactory.amrCommand()
        // The full data is printed in hex with no parsing.
        if (matchesHeaderPrefix(amrCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyAlpha.value() xor 0xb86ed78c.toInt()).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c6040).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60b9).toChar()) + HexUtils.toHex(command.data)
        }

        //  Remove application directory
        val removeApplicationCommand = SeosApduFactory.removeApplicationCommand(applicationOid)
        // The template's OID is a placeholder; the OIDs actually carried in the command data are
        // printed.
        if (matchesHeaderPrefix(removeApplicationCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyAlpha.value() xor 0xb86ed7d2.toInt()).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45a3f.toInt()).toChar(),
                (DecoderKeyGamma.value() xor 0x58d0506a).toChar()) + joinSeosObjects(command.data)
        }

        // Get response
        val getResponse = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)

        // Any response length the command carries is formatted into the suffix; a command without
        // Le gets the bare label.
        if (matchesHeaderPrefix(getResponse, command)) {
            var extra = ""
            if (command.le != null) {
                extra = String.format(
                    StringDecoder.decode("",
                        (DecoderKeyGamma.value() xor 0x58d05000).toChar(),
                        (DecoderKeyGamma.value() xor 0x58d0506c).toChar()),
                    command.le
                )
            }
            return sm + StringDecoder.decode("",
                (DecoderKeyAlpha.value() xor 0xb86ed7d6.toInt()).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed7a8.toInt()).toChar()) + extra
        }

        // Activate ADF
        val activateAdfCommand = SeosApduFactory.activateAdfCommand(
            applicationOid.seosData(),
            false
        )
        // From here to the deactivate checks, matching uses matchesHeader. All header bytes, P2
        // included, must equal the template's after adaptation to the command's flags, so a
        // differing P2 falls through to later checks.
        if (matchesHeader(activateAdfCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a86.toInt()).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45acb.toInt()).toChar(),
                (DecoderKeyGamma.value() xor 0x58d0506a).toChar()) + joinSeosObjects(command.data)
        }

        // Activate ADF (Global)
        val activateGlobalAdfCommand = SeosApduFactory.activateGlobal()
        // Label only, exact header match.
        if (matchesHeader(activateGlobalAdfCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyBeta.value() xor 0xe5c6073).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60c0).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed7a8.toInt()).toChar())
        }

        // Activate ADF (Global One Time)
        val activateGlobalAdfOneTimeCommand = SeosApduFactory.activateGlobalOneTime()
        // Label only, exact header match; tested after the plain global activate.
        if (matchesHeader(activateGlobalAdfOneTimeCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45aa2.toInt()).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c609c).toChar(),
                (DecoderKeyGamma.value() xor 0x58d0506d).toChar())
        }

        // Deactivate ADF
        val deactivateAdfCommand = SeosApduFactory.deactivateAdfCommand(
            applicationOid.seosData(),
            false
        )
        // Same shape as activate ADF: exact header match, OIDs from the data joined into the
        // label.
        if (matchesHeader(deactivateAdfCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a40.toInt()).toChar(),
                (DecoderKeyGamma.value() xor 0x58d050c3).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45aac.toInt()).toChar()) + joinSeosObjects(command.data)
        }

        // Deactivate ADF (Global)
        val deactivateGlobalAdfCommand = SeosApduFactory.deactivateGlobalCommand()
        // Label only, exact header match.
        if (matchesHeader(deactivateGlobalAdfCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45ab7.toInt()).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45aaf.toInt()).toChar())
        }


        // AKE
        val akeCommand = SeosApduFactory.akeCommand(keyRef)
        // The EPK and token are shown only when the payload parses and has both tag 0xA0 and
        // PRIMARY_TAG. Otherwise the extra part stays empty.
        if (matchesHeaderPrefix(akeCommand, command)) {
            var extraWithEpk = ""
            val payload = parseCommandPayload(command)
            if (payload != null && payload.hasTag(SeosTag(0xA0)) && payload.hasTag(KeyBlock.PRIMARY_TAG)) {
                val epk = payload.tagValue(SeosTag(0xA0))
                val token = payload.tagValue(KeyBlock.PRIMARY_TAG)
                // Only the first 16 hex characters (8 bytes) of each value are printed. A value
                // shorter than 8 bytes makes substring throw, and formatCommand reports it.
                extraWithEpk = StringDecoder.decode("",
                    (DecoderKeyGamma.value() xor 0x58d05010).toChar(),
                    (DecoderKeyBeta.value() xor 0xe5c60d9).toChar(),
                    (DecoderKeyDelta.value() xor 0xfcf45aaf.toInt()).toChar()) + HexUtils.toHex(epk).substring(
                    0,
                    16
                ) + StringDecoder.decode("",
                    (DecoderKeyAlpha.value() xor 0xb86ed7c5.toInt()).toChar(),
                    (DecoderKeyGamma.value() xor 0x58d0500e).toChar(),
                    (0xfcf45aaf.toInt() xor DecoderKeyDelta.value()).toChar()) + StringDecoder.decode("",
                    (DecoderKeyAlpha.value() xor 0xb86ed706.toInt()).toChar(),
                    (DecoderKeyDelta.value() xor 0xfcf45aac.toInt()).toChar()) + HexUtils.toHex(token).substring(0, 16) +
                        StringDecoder.decode("",
                            (DecoderKeyGamma.value() xor 0x58d05039).toChar(),
                            (DecoderKeyGamma.value() xor 0x58d05068).toChar())
            }
            // Format arguments are the prefix, the EPK/token part and the P2 byte.
            return String.format(
                StringDecoder.decode("",
                    (DecoderKeyDelta.value() xor 0xfcf45a8d.toInt()).toChar(),
                    (DecoderKeyAlpha.value() xor 0xb86ed7ac.toInt()).toChar()),
                sm,
                extraWithEpk,
                command.header[3]
            )
        }

        // General Authenticate (ECC)
        val generalAuthenticateECCCommand = SeosApduFactory.generalAuthenticateEcc(keyRef)
        // PRIMARY_TAG is tested before ALTERNATE_TAG, so a payload with both shows only the
        // primary value. As above, 16 hex characters are taken, and shorter values throw into
        // formatCommand's handler.
        if (matchesHeaderPrefix(generalAuthenticateECCCommand, command)) {
            val payload = parseCommandPayload(command)
            var extra = ""
            if (payload != null) {
                if (payload.hasTag(KeyBlock.PRIMARY_TAG)) {
                    extra =
                        StringDecoder.decode("",
                            (DecoderKeyGamma.value() xor 0x58d05000).toChar(),
                            (DecoderKeyGamma.value() xor 0x58d050b7).toChar(),
                            (DecoderKeyGamma.value() xor 0x58d0506e).toChar()) +
                                HexUtils.toHex(payload.tagValue(KeyBlock.PRIMARY_TAG)).substring(0, 16)
                    extra += StringDecoder.decode("",
                        (DecoderKeyBeta.value() xor 0xe5c60d1).toChar(),
                        (DecoderKeyDelta.value() xor 0xfcf45a15.toInt()).toChar(),
                        (DecoderKeyGamma.value() xor 0x58d0506d).toChar())
                } else if (payload.hasTag(KeyBlock.ALTERNATE_TAG)) {
                    extra =
                        StringDecoder.decode("",
                            (DecoderKeyGamma.value() xor 0x58d0502c).toChar(),
                            (DecoderKeyGamma.value() xor 0x58d0506b).toChar()) +
                                HexUtils.toHex(payload.tagValue(KeyBlock.ALTERNATE_TAG)).substring(0, 16)
                    extra += StringDecoder.decode("",
                        (DecoderKeyAlpha.value() xor 0xb86ed77a.toInt()).toChar(),
                        (DecoderKeyBeta.value() xor 0xe5c60be).toChar())
                }
            }
            return String.format(
                StringDecoder.decode("",
                    (DecoderKeyDelta.value() xor 0xfcf45a4a.toInt()).toChar(),
                    (DecoderKeyGamma.value() xor 0x58d05069).toChar()),
                sm,
                extra,
                command.header[3]
            )
        }

        // General Authenticate (ECC Terminal mode)
        val generalAuthenticateECCTerminalModeCommand = SeosApduFactory.generalAuthenticateEccTerminalMode(keyRef)
        // This template is tested after the plain ECC one. Since matching uses the header prefix,
        // it can only be reached when its CLA/INS/P1 differ from that template's.
        if (matchesHeaderPrefix(generalAuthenticateECCTerminalModeCommand, command)) {
            val payload = parseCommandPayload(command)
            var extra = ""
            if (payload != null) {
                // The whole data, as HexUtils.toHex text, is compared with one fixed string. An
                // exact match gives a fixed note and skips the tag inspection entirely.
                val cmdData = HexUtils.toHex(command.data)
                if (StringDecoder.decode("",
                        (DecoderKeyGamma.value() xor 0x58d0504c).toChar(),
                        (DecoderKeyBeta.value() xor 0xe5c606d).toChar(),
                        (DecoderKeyGamma.value() xor 0x58d05068).toChar()) == cmdData) {
                    extra = StringDecoder.decode("",
                        (DecoderKeyAlpha.value() xor 0xb86ed782.toInt()).toChar(),
                        (DecoderKeyDelta.value() xor 0xfcf45afd.toInt()).toChar(),
                        (DecoderKeyDelta.value() xor 0xfcf45aae.toInt()).toChar())
                } else {
                    // Same primary-before-alternate choice and 16-character cut as the
                    // non-terminal case.
                    if (payload.hasTag(KeyBlock.PRIMARY_TAG)) {
                        extra =
                            StringDecoder.decode("",
                                (DecoderKeyDelta.value() xor 0xfcf45a62.toInt()).toChar(),
                                (DecoderKeyGamma.value() xor 0x58d0506e).toChar()) +
                                    HexUtils.toHex(payload.tagValue(KeyBlock.PRIMARY_TAG)).substring(0, 16)
                        extra += StringDecoder.decode("",
                            (DecoderKeyBeta.value() xor 0xe5c60a2).toChar(),
                            (DecoderKeyGamma.value() xor 0x58d0506e).toChar())
                    } else if (payload.hasTag(KeyBlock.ALTERNATE_TAG)) {
                        extra =
                            StringDecoder.decode("",
                                (DecoderKeyBeta.value() xor 0xe5c605a).toChar(),
                                (DecoderKeyBeta.value() xor 0xe5c60ba).toChar()) +
                                    HexUtils.toHex(payload.tagValue(KeyBlock.ALTERNATE_TAG)).substring(0, 16)
                        extra += StringDecoder.decode("",
                            (DecoderKeyAlpha.value() xor 0xb86ed70d.toInt()).toChar(),
                            (DecoderKeyAlpha.value() xor 0xb86ed761.toInt()).toChar(),
                            (0xb86ed7ac.toInt() xor DecoderKeyAlpha.value()).toChar())
                    }
                }
            }
            // Format arguments are the prefix, the extra note and the P2 byte.
            return String.format(
                StringDecoder.decode("",
                    (DecoderKeyAlpha.value() xor 0xb86ed7e8.toInt()).toChar(),
                    (DecoderKeyAlpha.value() xor 0xb86ed7af.toInt()).toChar()),
                sm,
                extra,
                command.header[3]
            )
        }

        // Select ADF (admin)
        val adminSelectADFCommand = SeosApduFactory.adminSelectAdfCommand(adfNames)
        // The data is read as Seos objects and only the OIDs are printed.
        if (matchesHeaderPrefix(adminSelectADFCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyBeta.value() xor 0xe5c606e).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60ce).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60bd).toChar()) + joinSeosObjects(command.data)
        }

        // Format filesystem
        val clearFileSystemCommand = SeosApduFactory.clearFileSystemCommand()
        // Label only; the data is not shown.
        if (matchesHeaderPrefix(clearFileSystemCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyBeta.value() xor 0xe5c60c3).toChar(),
                (DecoderKeyGamma.value() xor 0x58d0506f).toChar())
        }

        // Initialize filesystem
        val initializeFileSystemCommand = SeosApduFactory.initializeFileSystemCommand(
            byteArrayOf()
        )
        // The template is built with empty data; the actual data is printed as hex.
        if (matchesHeaderPrefix(initializeFileSystemCommand, command)) {
            return sm + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a6f.toInt()).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60be).toChar()) + HexUtils.toHex(command.data)
        }

        // Fallback when no template matched: the prefix, a label and the full command in hex, so
        // unknown commands still show all their bytes.
        return sm + StringDecoder.decode("",
            (DecoderKeyGamma.value() xor 0x58d050a7).toChar(),
            (DecoderKeyBeta.value() xor 0xe5c60be).toChar()) + command.toHexString()
    }


    // Exact header match against the expected command, adapted to the actual command's SM and chaining flags
    private fun matchesHeader(expressionCommand: ApduCommand, command: ApduCommand): Boolean {
        // The template is copied without data but with the command's own secure-messaging and
        // chaining settings, so a flagged command is compared against a header carrying the same
        // settings rather than the plain template's. The byte arrays are then compared in full,
        // which includes their lengths.
        val expectedHeader = expressionCommand.copyWithoutData(command.usesSecureMessaging(), command.isChained()).header
        return command.header.contentEquals(expectedHeader)
    }

    // Same as matchesHeader, but the first three header bytes (CLA, INS, P1) are enough
    private fun matchesHeaderPrefix(expressionCommand: ApduCommand, command: ApduCommand): Boolean {
        val expectedHeader = expressionCommand.copyWithoutData(command.usesSecureMessaging(), command.isChained()).header
        val header = command.header
        // Example: a template header 00 A4 04 00 and a command header 00 A4 04 0C fail the full
        // comparison but pass on the first three bytes. A header shorter than three bytes makes
        // the indexing throw, and formatCommand reports it.
        return header.contentEquals(expectedHeader) || (expectedHeader[0] == header[0] && expectedHeader[1] == header[1] && expectedHeader[2] == header[2])
    }

    /**
     * Checks for null as well as emptiness, so both a missing data field and an empty one count as
     * no data.
     */
    private fun hasCommandData(command: ApduCommand) = (command.data != null && command.data.isNotEmpty())

    /**
     * Any parse exception is swallowed and yields null, so callers only omit the tag-based details
     * instead of failing the whole description.
     */
    private fun parseCommandPayload(command: ApduCommand): KeyBlock? {
        if (hasCommandData(command)) {
            try {
                return KeyBlock.parse(command.data)
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * Only IOException is turned into null here. Other exceptions from reading reach
     * formatCommand's handler.
     */
    private fun readSeosObject(command: ApduCommand): SeosObject? {
        if (hasCommandData(command)) {
            try {
                val seosInputStream = SeosInputStream(command.data)
                return seosInputStream.readObject()
            } catch (e: IOException) {
            }
        }
        return null
    }

    /**
     * Re-reads the OID's TLV encoding with BouncyCastle and returns its dotted-decimal identifier.
     * Bytes that BouncyCastle cannot read as an OID make getInstance throw
     * IllegalArgumentException, which no caller in this file catches short of formatCommand.
     */
    fun formatOid(oid: Oid): String {
        val objectId = ASN1ObjectIdentifier.getInstance(oid.tlvEncode())
        return objectId.id
    }

    /** A Seos object as its BER-TLV in hex (SeosObjectToText's form of an object that is no OID). */
    fun formatObject(seosObject: SeosObject): String = HexUtils.toHex(seosObject.tlvEncode())

    /**
     * Entry point for parsed results. Any exception in describeResult becomes label text around
     * ExceptionDescriber's text, without the raw bytes.
     */
    @JvmStatic
    fun formatResult(result: ApduResult): String {
        return try {
            describeResult(result)
        } catch (e: Exception) {
            StringBuilder(StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a3b.toInt()).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45aaa.toInt()).toChar()))
                .append(ExceptionDescriber.exceptionText(e))
                .append(StringDecoder.decode("",
                    (DecoderKeyGamma.value() xor 0x58d05034).toChar(),
                    (DecoderKeyAlpha.value() xor 0xb86ed7aa.toInt()).toChar())).toString()
        }
    }

    /**
     * Builds the text from three parts: a trimmed form of the status word's toString, the status
     * in hex, and, when data is present, only the data length (never its content). Example: a
     * result with 12 data bytes gets its suffix formatted with 12.
     */
    private fun describeResult(result: ApduResult): String {
        val returnData = if (result.hasData()) {
            String.format(
                StringDecoder.decode("",
                    (DecoderKeyGamma.value() xor 0x58d05010).toChar(),
                    (DecoderKeyGamma.value() xor 0x58d0502b).toChar(),
                    (DecoderKeyBeta.value() xor 0xe5c60be).toChar()),
                result.data().size
            )
        } else {
            ""
        }
        // The substring runs between the positions of two markers in StatusWord's toString, and
        // three replacements follow. If the first marker is missing, indexOf returns -1 and
        // substring throws, which formatResult catches. The output therefore depends on that
        // toString keeping its layout.
        val statusString = result.status().toString()
        return StringBuilder()
            .append(
                statusString
                    .substring(
                        statusString.indexOf(StringDecoder.decode("",
                            (DecoderKeyBeta.value() xor 0xe5c6014).toChar(),
                            (DecoderKeyGamma.value() xor 0x58d0504f).toChar(),
                            (DecoderKeyDelta.value() xor 0xfcf45aa9.toInt()).toChar())),
                        statusString.indexOf(StringDecoder.decode("",
                            (DecoderKeyDelta.value() xor 0xfcf45a99.toInt()).toChar(),
                            (DecoderKeyAlpha.value() xor 0xb86ed78b.toInt()).toChar(),
                            (DecoderKeyBeta.value() xor 0xe5c60bf).toChar()))
                    )
                    .replace(StringDecoder.decode("",
                        (DecoderKeyDelta.value() xor 0xfcf45a1d.toInt()).toChar(),
                        (DecoderKeyBeta.value() xor 0xe5c60a2).toChar(),
                        (DecoderKeyDelta.value() xor 0xfcf45aab.toInt()).toChar()), "")
                    .replace(StringDecoder.decode("",
                        (DecoderKeyGamma.value() xor 0x58d050dd).toChar(),
                        (DecoderKeyAlpha.value() xor 0xb86ed708.toInt()).toChar(),
                        (DecoderKeyBeta.value() xor 0xe5c60bc).toChar()), "")
                    .replace(
                        StringDecoder.decode("",
                            (DecoderKeyBeta.value() xor 0xe5c60c2).toChar(),
                            (0x58d05069 xor DecoderKeyGamma.value()).toChar()),
                        StringDecoder.decode("",
                            (DecoderKeyAlpha.value() xor 0xb86ed78f.toInt()).toChar(),
                            (DecoderKeyGamma.value() xor 0x58d050f3).toChar(),
                            (DecoderKeyAlpha.value() xor 0xb86ed7af.toInt()).toChar())
                    )
            )
            .append(StringDecoder.decode("",
                (DecoderKeyAlpha.value() xor 0xb86ed77a.toInt()).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60bd).toChar()))
            .append(result.status().toHexString())
            .append(StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d05022).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60bd).toChar()))
            .append(returnData)
            .toString()
    }

    /**
     * Reads objects until readObject returns null, which ends generateSequence. Non-OID objects
     * are dropped. The sequence is lazy and is consumed by joinToString inside the try, so an
     * IOException raised mid-stream is still caught here and replaced by fixed text. Empty data
     * gives an empty string.
     */
    private fun joinSeosObjects(data: ByteArray): String {
        try {
            val inStream = SeosInputStream(data)
            val objects: Sequence<SeosObject> = generateSequence { inStream.readObject() }
            return objects.mapNotNull { seosObject -> (seosObject as? Oid)?.let { formatOid(it) } }
                .joinToString(StringDecoder.decode("",
                    (DecoderKeyDelta.value() xor 0xfcf45a56.toInt()).toChar(),
                    (DecoderKeyAlpha.value() xor 0xb86ed7ab.toInt()).toChar(),
                    (0xb86ed7ab.toInt() xor DecoderKeyAlpha.value()).toChar()))

        } catch (e: IOException) {
            return StringDecoder.decode("",
                (DecoderKeyAlpha.value() xor 0xb86ed794.toInt()).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60bb).toChar())
        }
    }

    /**
     * Shows the tag number and the data hex of the first object only, filled into a two-argument
     * format string. No data, or data that cannot be read, gives an empty string.
     */
    private fun describeObject(command: ApduCommand): String {
        val seosObject = readSeosObject(command)
        var result = ""
        if (seosObject != null) {
            result = String.format(
                StringDecoder.decode("",
                    (DecoderKeyDelta.value() xor 0xfcf45aa1.toInt()).toChar(),
                    (DecoderKeyAlpha.value() xor 0xb86ed7a5.toInt()).toChar()),
                seosObject.seosTag().tag(),
                HexUtils.toHex(seosObject.seosData())
            )
        }
        return result
    }

    /**
     * Parses the raw bytes first. A parse failure produces error text that includes the raw bytes
     * in hex, since no parsed command exists to print.
     */
    @JvmStatic
    fun formatCommandBytes(rawCommand: ByteArray): String {
        return try {
            val command = ApduCommand.parse(rawCommand)
            formatCommand(command)
        } catch (e: Exception) {
            StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a10.toInt()).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed7ad.toInt()).toChar()) +
                    ExceptionDescriber.exceptionText(e) +
                    StringDecoder.decode("",
                        (DecoderKeyBeta.value() xor 0xe5c60cb).toChar(),
                        (DecoderKeyDelta.value() xor 0xfcf45aa9.toInt()).toChar()) + HexUtils.toHex(
                rawCommand
            ) + StringDecoder.decode("",
                (DecoderKeyDelta.value() xor 0xfcf45a5d.toInt()).toChar(),
                (DecoderKeyDelta.value() xor 0xfcf45aa2.toInt()).toChar())
        }
    }

    /**
     * Wraps the raw bytes in an ApduResult and formats it. Construction failures produce error
     * text with the raw bytes in hex; failures inside formatResult are already handled there.
     */
    @JvmStatic
    fun formatResponseBytes(rawResult: ByteArray): String {
        return try {
            formatResult(ApduResult(rawResult))
        } catch (e: Exception) {
            StringDecoder.decode("",
                (DecoderKeyGamma.value() xor 0x58d050a0).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed71c.toInt()).toChar(),
                (DecoderKeyAlpha.value() xor 0xb86ed7a8.toInt()).toChar()) +
                    ExceptionDescriber.exceptionText(e) +
                    StringDecoder.decode("",
                        (DecoderKeyGamma.value() xor 0x58d05024).toChar(),
                        (DecoderKeyDelta.value() xor 0xfcf45aa8.toInt()).toChar()) + HexUtils.toHex(
                rawResult
            ) + StringDecoder.decode("",
                (DecoderKeyAlpha.value() xor 0xb86ed7af.toInt()).toChar(),
                (DecoderKeyBeta.value() xor 0xe5c60b9).toChar())
        }
    }

}
