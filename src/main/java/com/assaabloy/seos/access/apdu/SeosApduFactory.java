package com.assaabloy.seos.access.apdu;

/**
 * Builds the command APDUs that the Seos access layer sends. ISO commands (SELECT by AID, GET/PUT DATA with
 * P1P2 3FFF, GENERAL AUTHENTICATE, GET RESPONSE) use class 00; the Seos administration commands use class 80.
 */
public final class SeosApduFactory {
    private static final byte INS_GET_RESPONSE = (byte) 0xC0;
    private static final byte INS_SELECT = (byte) 0xA4;
    private static final byte INS_SELECT_ADF = (byte) 0xA5;
    private static final byte INS_LIST_ADF = (byte) 0xA6;
    private static final byte INS_GENERAL_AUTHENTICATE = (byte) 0x87;
    private static final byte INS_GET_DATA = (byte) 0xCB;
    private static final byte INS_PUT_DATA = (byte) 0xDB;
    private static final byte INS_AMR = (byte) 0xDA;
    private static final byte INS_ACTIVATE = (byte) 0xE6;
    private static final byte INS_REMOVE = (byte) 0xED;
    private static final byte INS_CLEAR_FILE_SYSTEM = (byte) 0xE4;
    private static final byte INS_INITIALIZE_FILE_SYSTEM = (byte) 0xE2;
    private static final byte CLA_ISO = 0x00;
    private static final byte CLA_SEOS = (byte) 0x80;
    private static final int LE_ANY = 256;

    private SeosApduFactory() {
    }

    /** GET RESPONSE asking for as many bytes as a 61xx status word announced (00 = 256). */
    public static ApduCommand getResponseCommand(StatusWord bytesRemaining) {
        int count = bytesRemaining.toBytes()[1] & 0xFF;
        return new ApduCommand(new byte[]{0x00, INS_GET_RESPONSE, 0x00, 0x00}, null, count == 0 ? 256 : count);
    }

    private static ApduCommand command(byte cla, byte ins, int p1, int p2, byte[] data, Integer le) {
        return new ApduCommand(new byte[]{cla, ins, (byte) p1, (byte) p2}, data, le);
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** An OID's content octets as the TLV (tag 06) that the ADF commands carry. */
    private static byte[] oidTlv(byte[] oidData) {
        return new com.assaabloy.seos.access.domain.Oid(oidData).tlvEncode();
    }

    /** SELECT by AID (ISO 7816-4, P1 04). */
    public static ApduCommand selectAidCommand(byte[] aid) {
        return command(CLA_ISO, INS_SELECT, 0x04, 0x00, aid, LE_ANY);
    }

    /** SELECT ADF: the first of the named ADFs (each an OID TLV) that the applet holds, with a privacy key reference. */
    public static ApduCommand selectAdfCommand(byte keyRef, byte[][] adfNames) {
        return command(CLA_SEOS, INS_SELECT_ADF, 0x04, keyRef, concat(adfNames), LE_ANY);
    }

    /** SELECT ADF for administration (P1 05): no privacy key, the named ADFs whatever their state. */
    public static ApduCommand adminSelectAdfCommand(byte[][] adfNames) {
        return command(CLA_SEOS, INS_SELECT_ADF, 0x05, 0x00, concat(adfNames), LE_ANY);
    }

    /** SELECT ADF asking for an extended-length answer. */
    public static ApduCommand extendedSelectAdfCommand(byte keyRef, byte[][] adfNames) {
        return command(CLA_SEOS, INS_SELECT_ADF, 0x04, keyRef, concat(adfNames), 65536);
    }

    /** SELECT of the global ADF, answering with the data of the key reference. */
    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyRef) {
        return command(CLA_SEOS, INS_SELECT_ADF, 0x06, keyRef, null, LE_ANY);
    }

    public static ApduCommand selectGlobalAdfCommand() {
        return command(CLA_SEOS, INS_SELECT_ADF, 0x07, 0x00, null, null);
    }

    /** LIST ADF; P2 bit 0 asks for each ADF's metadata, bit 1 for disabled ADFs too. */
    public static ApduCommand listAdfCommand(boolean withMetadata, boolean allAdfs) {
        return command(CLA_SEOS, INS_LIST_ADF, 0x00, (withMetadata ? 1 : 0) | (allAdfs ? 2 : 0), null, LE_ANY);
    }

    /** GENERAL AUTHENTICATE, mutual authentication with a symmetric keyset: the challenge step. */
    public static ApduCommand getChallengeCommand(byte keyRef, byte[] data) {
        return command(CLA_ISO, INS_GENERAL_AUTHENTICATE, 0x00, keyRef, data, LE_ANY);
    }

    /** GENERAL AUTHENTICATE with the authenticated key exchange (P1 87). */
    public static ApduCommand akeCommand(byte keyRef) {
        return command(CLA_ISO, INS_GENERAL_AUTHENTICATE, 0x87, keyRef, null, LE_ANY);
    }

    /** GENERAL AUTHENTICATE with an ECC key, the card authenticating itself. */
    public static ApduCommand generalAuthenticateEcc(byte keyRef) {
        return command(CLA_ISO, INS_GENERAL_AUTHENTICATE, 0x04, keyRef, null, LE_ANY);
    }

    /** GENERAL AUTHENTICATE with an ECC key, the terminal authenticating itself. */
    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyRef) {
        return command(CLA_ISO, INS_GENERAL_AUTHENTICATE, 0x05, keyRef, null, LE_ANY);
    }

    /** GET DATA of the tags in a tag list (5C) or an extended header list (4D). */
    public static ApduCommand getDataCommand(byte[] tagList) {
        return command(CLA_ISO, INS_GET_DATA, 0x3F, 0xFF, tagList, LE_ANY);
    }

    public static ApduCommand putDataCommand() {
        return command(CLA_ISO, INS_PUT_DATA, 0x3F, 0xFF, null, null);
    }

    public static ApduCommand amrCommand() {
        return command(CLA_SEOS, INS_AMR, 0x3F, 0xFF, null, null);
    }

    /** Removes an ADF and its keys (P1 06: the data is an OID). */
    public static ApduCommand removeApplicationCommand(com.assaabloy.seos.access.domain.Oid oid) {
        return command(CLA_SEOS, INS_REMOVE, 0x06, 0x00, oid.tlvEncode(), null);
    }

    /** Enables an ADF; P2 01 for one use only. */
    public static ApduCommand activateAdfCommand(byte[] oidData, boolean oneUse) {
        return command(CLA_SEOS, INS_ACTIVATE, 0x00, oneUse ? 1 : 0, oidTlv(oidData), null);
    }

    /** Disables an ADF; the flag is sent as P2 bit 0. */
    public static ApduCommand deactivateAdfCommand(byte[] oidData, boolean flag) {
        return command(CLA_SEOS, INS_ACTIVATE, 0x01, flag ? 1 : 0, oidTlv(oidData), null);
    }

    public static ApduCommand activateGlobal() {
        return command(CLA_SEOS, INS_ACTIVATE, 0x02, 0x00, null, null);
    }

    public static ApduCommand activateGlobalOneTime() {
        return command(CLA_SEOS, INS_ACTIVATE, 0x02, 0x01, null, null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        return command(CLA_SEOS, INS_ACTIVATE, 0x03, 0x00, null, null);
    }

    public static ApduCommand clearFileSystemCommand() {
        return command(CLA_SEOS, INS_CLEAR_FILE_SYSTEM, 0x00, 0x00, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] data) {
        return command(CLA_SEOS, INS_INITIALIZE_FILE_SYSTEM, 0x00, 0x00, data, null);
    }
}
