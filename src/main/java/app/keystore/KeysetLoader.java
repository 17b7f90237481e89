package app.keystore;

import com.assaabloy.seos.access.domain.KeyNumber;

/** The application that answers for a key slot when the selected application holds no usable keyset. */
public interface KeysetLoader extends SeosApplication {
    AuthenticationKeyset load(KeyNumber keyNumber);
}
