/*
 * Keeps a table of sessions keyed by handle, each holding a CommandContext built from this codec's
 * application id, key data, config, key and current channel state. Raw command bytes come in
 * through processCommand or sendCommand and are parsed into an APDU command. The session then runs
 * its next key-agreement step on the command, and the response goes back out through the session's
 * transmit. Once a session reports OPEN, executeOperation uses its key provider to encrypt,
 * decrypt, fetch a result or close the session. setChallenge, setReaderId and setPendingData only
 * affect sessions opened after the call, because openSession copies their current values into each
 * new context.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.util.SeosException;
import com.assaabloy.seos.core.util.Function;

import java.util.HashMap;

public class SessionCodec {
    private static final String TAG = StringDecoder.decode("", (char) (XorKeySourceA.nextInt() ^ 0xfcf45aeb), (char) (XorKeySourceC.nextInt() ^ 0x58d050df), (char) (XorKeySourceB.nextInt() ^ 0xe5c60bf));
    private final ApduDataParser apduParser = new ApduDataParser();
    /**
     * Live sessions by handle. The synchronized methods read and change this map, and a handle
     * that is not in it is reported as CLOSED.
     */
    private final HashMap<SessionHandle, CommandContext> sessions = new HashMap<>();
    /**
     * Replaced on every setChallenge call, including the one in the constructor, so it is set
     * before any session can be opened.
     */
    private SeosApplication channelState;

    private final SecureElementConfig config;
    private final byte[] applicationId;
    private final byte[] keyData;
    private final SymmetricKey sessionKey;
    private final ErrorCallback logger;
    private final boolean legacyMode;
    private final boolean strictMode;
    private String readerId = StringDecoder.decode("", (char) (XorKeySourceD.nextInt() ^ 0xb86ed79a), (char) (XorKeySourceA.nextInt() ^ 0xfcf45a73), (char) (XorKeySourceC.nextInt() ^ 0x58d05069));
    /**
     * Starts as an empty array rather than null, so sessions opened before setPendingData still
     * receive an array.
     */
    private byte[] pendingData = new byte[0];

    private SafeOptional<byte[]> challenge = SafeOptional.empty();

    public SessionCodec(byte[] applicationId, byte[] keyData, SecureElementConfig seosAccessConfig, SymmetricKey key, ErrorCallback errorConsumer, boolean legacyMode, boolean strictMode) {
        this.applicationId = applicationId;
        this.keyData = keyData;
        config = seosAccessConfig;
        sessionKey = key;
        logger = errorConsumer;
        this.legacyMode = legacyMode;
        this.strictMode = strictMode;
        // Builds channelState from the default keyset. It has to run after config and legacyMode
        // are assigned, because setChallenge reads both.
        setChallenge(null);
        initializeClasses();
    }

    private SafeOptional<CommandContext> getSession(SessionHandle handle) {
        return SafeOptional.ofNullable(this.sessions.get(handle));
    }

    // Loads the classes needed by sessions up front, including the key agreement for the configured mode.
    private void initializeClasses() {
        loadClass(StringCipher.class);
        loadClass(CommandProcessor.class);
        // The elliptic-curve key pair generator class is loaded only when the configured settings
        // are the custom settings value.
        if (config.getSettings() == ApplicationSettings.customSettings) {
            loadClass(EccKeyPairGenerator.class);
        }
    }

    /**
     * Class.forName loads and statically initializes the class ahead of first use; a class that
     * cannot be found is ignored, so construction does not fail.
     */
    private static void loadClass(Class<?> cls) {
        try {
            Class.forName(cls.getName());
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * Any exception from the transform resets the key provider and marks the session FAILED before
     * being rethrown as SeosException. Because the state is no longer OPEN, later executeOperation
     * calls on that session are rejected.
     */
    private byte[] applyTransform(CommandContext accessSession, Function<byte[], byte[]> function, byte[] data) {
        try {
            return function.apply(data);
        } catch (Exception e) {
            accessSession.keyProviderState().reset();
            accessSession.setState(SessionState3.FAILED);
            throw new SeosException(StringDecoder.decodeAlt("", (char) (XorKeySourceD.nextInt() ^ 0xb86ed768), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aab)), e);
        }
    }

    private byte[] encrypt(CommandContext accessSession, byte[] data) {
        return applyTransform(accessSession, accessSession.keyProviderState()::encrypt, data);
    }

    private byte[] decrypt(CommandContext accessSession, byte[] data) {
        return applyTransform(accessSession, accessSession.keyProviderState()::decrypt, data);
    }

    /**
     * Only looks up an existing context: an unknown or already removed handle throws
     * IllegalStateException.
     */
    private CommandContext getOrCreateSession(SessionHandle sessionHandle) {
        return getSession(sessionHandle).orThrow(() -> new IllegalStateException());
    }

    /**
     * Errors in the key-agreement step become an empty response carrying the ApduException's
     * status word, or UNKNOWN for any other exception, so transmit still runs. An error inside
     * transmit itself yields an UNKNOWN result with empty data.
     */
    public synchronized ApduResult transmitApdu(SessionHandle sessionHandle, ApduCommand2 apduCommand) {
        CommandContext session = getOrCreateSession(sessionHandle);
        AkeResult response = null;
        try {
            response = session.nextAkeStep(apduCommand).process(session);
        } catch (ApduException e) {
            logger.onKeyError(TAG, new StringBuilder().append(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0xe5c60aa), (char) (XorKeySourceD.nextInt() ^ 0xb86ed792), (char) (XorKeySourceB.nextInt() ^ 0xe5c60bc))).append(e.getMessage()).toString(), e);
            response = new ApduResponse(TagConstants.emptyBytes, e.getStatusWord());
        } catch (Exception e) {
            logger.onKeyWarning(TAG, StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0xe5c60f4), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aad), (char) (XorKeySourceC.nextInt() ^ 0x58d05069)), e);
            response = new ApduResponse(TagConstants.emptyBytes, StatusWord.UNKNOWN);
        }
        try {
            return session.transmit(response, apduCommand.isSecured(), 0);
        } catch (Exception e) {
            logger.onKeyWarning(TAG, StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0xe5c6087), (char) (XorKeySourceB.nextInt() ^ 0xe5c60a4), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aaf)), e);
            return new ApduResult(StatusWord.UNKNOWN, TagConstants.emptyBytes);
        }
    }

    public void setReaderId(String readerId) {
        this.readerId = readerId;
    }

    /**
     * Returns null for an unknown handle; otherwise the summary records whether the removed
     * context reported itself closed.
     */
    public synchronized SessionSummary closeSession(SessionHandle sessionHandle) {
        CommandContext removed = sessions.remove(sessionHandle);
        if (removed == null) {
            return null;
        }
        return new SessionSummary(removed.isClosed());
    }

    public synchronized SessionState3 getState(SessionHandle sessionHandle) {
        return getSession(sessionHandle).map(CommandContext::getStatus).orElse(SessionState3.CLOSED);
    }

    /**
     * Requires an OPEN session. T must match what the envelope yields, because the final cast is
     * unchecked: a byte array for plain and encrypted envelopes, the key provider's result or null
     * for the result envelope, and a SessionSummary for close. A mismatch only fails as a
     * ClassCastException at the caller.
     */
    public <T> T executeOperation(SessionHandle sessionHandle, SessionOperation<T> sessionOperation) {
        CommandContext session = getOrCreateSession(sessionHandle);
        if (session.getStatus() != SessionState3.OPEN) {
            throw new IllegalStateException(StringDecoder.decodeAlt("", (char) (XorKeySourceB.nextInt() ^ 0xe5c607a), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aaa)));
        }
        Object result;
        if (sessionOperation instanceof SessionOperation.PlainEnvelope) {
            result = encrypt(session, ((SessionOperation.PlainEnvelope) sessionOperation).toBytes());
        } else if (sessionOperation instanceof SessionOperation.EncryptedEnvelope) {
            result = decrypt(session, ((SessionOperation.EncryptedEnvelope) sessionOperation).toBytes());
        } else if (sessionOperation instanceof SessionOperation.ResultEnvelope) {
            result = session.keyProviderState().getOptionalResult().valueOrNull();
        } else if (sessionOperation instanceof SessionOperation.CloseEnvelope) {
            result = closeSession(sessionHandle);
        } else {
            throw new IllegalStateException(StringDecoder.decodeAlt("", (char) (XorKeySourceD.nextInt() ^ 0xb86ed772), (char) (XorKeySourceC.nextInt() ^ 0x58d0506d)));
        }
        return (T) result;
    }

    public <T> T sendCommand(SessionHandle sessionHandle, Command<T> command) {
        // Builds the command bytes with a null argument and routes them through processCommand.
        // The command then parses the raw reply, which can be a bare WRONG_DATA status word if the
        // bytes fail to parse.
        return command.parseResponse(processCommand(sessionHandle, command.createCommand(null).toBytes()));
    }

    public void setPendingData(byte[] data) {
        pendingData = data;
    }

    public synchronized SessionHandle openSession(SecureMode secureMode) {
        SessionHandle sessionHandle;
        sessionHandle = new SessionHandle();
        // Each call adds a fresh context that snapshots the current channelState, readerId and
        // pendingData.
        this.sessions.put(sessionHandle, new CommandContext(applicationId, keyData, secureMode, config, channelState, sessionKey, legacyMode, strictMode, readerId, pendingData));
        return sessionHandle;
    }

    public void setChallenge(byte[] challengeBytes) {
        ApplicationSettings settings = config.getSettings();
        SeosApplication application;
        // Null resets to a default keyset, the genesis keyset in legacy mode and the AKE keyset
        // otherwise. Non-null input keeps a copy in challenge and parses the bytes into the
        // application config.
        if (challengeBytes == null) {
            challenge = SafeOptional.empty();
            application = legacyMode ? new SeosAppConfig(settings, SeosAppConfig.genesisKeyset(settings)) : new SeosAppConfig(settings, SeosAppConfig.createAkeKeyset(settings));
        } else {
            challenge = SafeOptional.of(challengeBytes.clone());
            application = SeosAppConfig.parse(settings, challengeBytes);
        }
        channelState = application;
    }

    public byte[] processCommand(SessionHandle sessionHandle, byte[] data) {
        ParseResult<String, ApduCommand2> parsed = apduParser.decode(data);
        // A parse failure returns WRONG_DATA without looking up the session, so an unknown handle
        // goes unnoticed in that case.
        if (!parsed.isRight()) {
            return StatusWord.WRONG_DATA.toBytes();
        }
        return transmitApdu(sessionHandle, parsed.requireRight()).toBytes();
    }
}
