package app.keystore;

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
}
