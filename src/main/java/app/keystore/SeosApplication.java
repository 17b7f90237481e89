package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.domain.AkeKeysetObject;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.util.Collections;
import java.util.Map;

/** An application (ADF) of the vault as a card session sees it: its OID and the keysets it holds. */
public interface SeosApplication {
    Oid oid();

    SafeOptional<AuthenticationKeyset> authenticationKey(KeyNumber keyNumber);

    /** The identifier of the application's next authentication. */
    byte[] nextId();

    /** The data objects the application holds beside its keysets, by tag; none unless the application keeps some. */
    default Map<SeosTag, WritableSeosObject> getSeosObjects() {
        return Collections.emptyMap();
    }

    default SafeOptional<WritableSeosObject> getDataForTag(SeosTag tag) {
        return SafeOptional.ofNullable(getSeosObjects().get(tag));
    }

    /** The application as the vault stores it, its keys turned by {@code source}; unchanged unless it holds keys. */
    default SeosApplication prepare(ApplicationSettings settings, KeyStoreSource source) {
        return this;
    }

    /** The application with its OID in this state; unchanged unless it keeps its OID's state. */
    default SeosApplication updateState(Oid.State state) {
        return this;
    }

    /** An AKE keyset as the vault stores it: its private key turned by {@code source}. */
    static AkeKeysetObject prepareKeyset(AkeKeysetObject keyset, ApplicationSettings settings, KeyStoreSource source) {
        byte[] privateKey = source.transform(EncryptionAlgorithm.AES_128, keyset.privateKey().getBytes());
        return keyset.isX509()
                ? new AkeKeysetObject(keyset.getKeyNumber(), keyset.getKeyFlags(), settings.eccPrivateKey(privateKey),
                        keyset.x509CertificateTag(), keyset.rootPublicKeyTag())
                : new AkeKeysetObject(keyset.getKeyNumber(), keyset.getKeyFlags(), settings.eccPrivateKey(privateKey),
                        keyset.certificate(), keyset.ifdRootKey());
    }
}
