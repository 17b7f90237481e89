package app.keystore;

import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;

/** An application (ADF) of the vault as a card session sees it: its OID and the keysets it holds. */
public interface SeosApplication {
    Oid oid();

    SafeOptional<AuthenticationKeyset> authenticationKey(KeyNumber keyNumber);

    /** The identifier of the application's next authentication. */
    byte[] nextId();
}
