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
    private final ByteDecoder apduParser = new ApduDataParser();
    private final HashMap<SessionHandle, AccessSession> sessions = new HashMap<>();
    private SeosApplication channelState;

    private final SecureElementConfig config;
    private final byte[] applicationId;
    private final byte[] keyData;
    private final SymmetricKey sessionKey;
    private final ErrorCallback logger;
    private final boolean legacyMode;
    private final boolean strictMode;
    private String readerId = StringDecoder.decode("", (char) (XorKeySourceD.nextInt() ^ 0xb86ed79a), (char) (XorKeySourceA.nextInt() ^ 0xfcf45a73), (char) (XorKeySourceC.nextInt() ^ 0x58d05069));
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
        setChallenge(null);
        initializeClasses();
    }

    private SafeOptional<AccessSession> getSession(SessionHandle handle) {
        return SafeOptional.ofNullable(this.sessions.get(handle));
    }

    // Loads the classes needed by sessions up front, including the key agreement for the configured mode.
    private void initializeClasses() {
        loadClass(StringCipher.class);
        loadClass(AkeSession.class);
        loadClass(AkeCrypto.Keys.class);
        loadClass(CommandProcessor.class);
        loadClass(SessionModes.Mode.class);
        loadClass(SessionModes.Mode2.class);
        if (config.getMode() == ApplicationSettings.protectedFactory) {
            loadClass(EccKeyPairGenerator.class);
        } else if (config.getMode() == ApplicationSettings.defaultFactory) {
            loadClass(KeyAgreementFallback.class);
        }
    }

    private static void loadClass(Class<?> cls) {
        try {
            Class.forName(cls.getName());
        } catch (ClassNotFoundException ignored) {
        }
    }

    private byte[] applyTransform(AccessSession accessSession, Function<byte[], byte[]> function, byte[] data) {
        try {
            return function.apply(data);
        } catch (Exception e) {
            accessSession.updateState(accessSession.getState(), true, false);
            accessSession.setState(SessionState3.FAILED);
            throw new SeosException(StringDecoder.decodeAlt("", (char) (XorKeySourceD.nextInt() ^ 0xb86ed768), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aab)), e);
        }
    }

    private byte[] encrypt(AccessSession accessSession, byte[] data) {
        return applyTransform(accessSession, accessSession.getProcessor()::encrypt, data);
    }

    private byte[] decrypt(AccessSession accessSession, byte[] data) {
        return applyTransform(accessSession, accessSession.getProcessor()::decrypt, data);
    }

    private AccessSession getOrCreateSession(SessionHandle sessionHandle) {
        return getSession(sessionHandle).orElseThrow(() -> new SessionNotFoundException(sessionHandle));
    }

    public synchronized ApduResult transmitApdu(SessionHandle sessionHandle, ApduCommand2 apduCommand) {
        AccessSession session = getOrCreateSession(sessionHandle);
        ApduResult2 response = null;
        try {
            response = session.parse(apduCommand).process(session);
        } catch (ApduException e) {
            logger.error(TAG, new StringBuilder().append(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0xe5c60aa), (char) (XorKeySourceD.nextInt() ^ 0xb86ed792), (char) (XorKeySourceB.nextInt() ^ 0xe5c60bc))).append(e.getMessage()).toString());
            response = new ApduResponse(DiversifierData.emptyBytes, e.getStatusWord());
        } catch (Exception e) {
            logger.warn(TAG, StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0xe5c60f4), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aad), (char) (XorKeySourceC.nextInt() ^ 0x58d05069)), e);
            response = new ApduResponse(DiversifierData.emptyBytes, StatusWord.UNKNOWN);
        }
        try {
            return session.execute(response, apduCommand.getCla(), apduCommand.getIns());
        } catch (Exception e) {
            logger.warn(TAG, StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0xe5c6087), (char) (XorKeySourceB.nextInt() ^ 0xe5c60a4), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aaf)), e);
            return new ApduResult(StatusWord.UNKNOWN, DiversifierData.emptyBytes);
        }
    }

    public void setReaderId(String readerId) {
        this.readerId = readerId;
    }

    public synchronized SessionSummary closeSession(SessionHandle sessionHandle) {
        AccessSession removed = sessions.remove(sessionHandle);
        if (removed == null) {
            return null;
        }
        return new SessionSummary(removed.snapshot());
    }

    public synchronized SessionState3 getState(SessionHandle sessionHandle) {
        return getSession(sessionHandle).map(AccessSession::getStatus).orElse(SessionState3.CLOSED);
    }

    public <T> T executeOperation(SessionHandle sessionHandle, SessionOperation<T> sessionOperation) {
        AccessSession session = getOrCreateSession(sessionHandle);
        if (session.getStatus() != SessionState3.OPEN) {
            throw new IllegalStateException(StringDecoder.decodeAlt("", (char) (XorKeySourceB.nextInt() ^ 0xe5c607a), (char) (XorKeySourceA.nextInt() ^ 0xfcf45aaa)));
        }
        Object result;
        if (sessionOperation instanceof SessionOperation.PlainEnvelope) {
            result = encrypt(session, ((SessionOperation.PlainEnvelope) sessionOperation).toBytes());
        } else if (sessionOperation instanceof SessionOperation.EncryptedEnvelope) {
            result = decrypt(session, ((SessionOperation.EncryptedEnvelope) sessionOperation).toBytes());
        } else if (sessionOperation instanceof SessionOperation.ResultEnvelope) {
            result = session.getProcessor().getOptionalResult().valueOrNull();
        } else if (sessionOperation instanceof SessionOperation.CloseEnvelope) {
            result = closeSession(sessionHandle);
        } else {
            throw new IllegalStateException(StringDecoder.decodeAlt("", (char) (XorKeySourceD.nextInt() ^ 0xb86ed772), (char) (XorKeySourceC.nextInt() ^ 0x58d0506d)));
        }
        return (T) result;
    }

    public <T> T sendCommand(SessionHandle sessionHandle, Command<T> command) {
        return command.parseResponse(processCommand(sessionHandle, command.createCommand(null).toBytes()));
    }

    public void setPendingData(byte[] data) {
        pendingData = data;
    }

    public synchronized SessionHandle openSession(SecureMode secureMode) {
        SessionHandle sessionHandle;
        sessionHandle = new SessionHandle();
        this.sessions.put(sessionHandle, new AccessSession(applicationId, keyData, secureMode, config, channelState, sessionKey, legacyMode, strictMode, readerId, pendingData));
        return sessionHandle;
    }

    public void setChallenge(byte[] challengeBytes) {
        ApplicationSettings settings = config.getMode();
        SeosApplication application;
        if (challengeBytes == null) {
            challenge = SafeOptional.empty();
            application = legacyMode ? new SeosAppConfig(settings, SeosAppConfig.forProtected(settings)) : new SeosAppConfig(settings, SeosAppConfig.forDefault(settings));
        } else {
            challenge = SafeOptional.of(challengeBytes.clone());
            application = SeosAppConfig.fromBytes(settings, challengeBytes);
        }
        channelState = application;
    }

    public byte[] processCommand(SessionHandle sessionHandle, byte[] data) {
        ParseResult<String, ApduCommand2> parsed = apduParser.decode(data);
        if (!parsed.isSuccess()) {
            return StatusWord.WRONG_DATA.toBytes();
        }
        return transmitApdu(sessionHandle, parsed.getValue()).toBytes();
    }
}
