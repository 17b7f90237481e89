package app.keystore;

import com.assaabloy.seos.access.domain.KeyPermission;
import com.assaabloy.seos.access.domain.KeysetFlags;

/** The key slot a session authenticated with, and that keyset's flags. */
public class KeyFlagsAdapter {
    private final KeyPermission permission;
    private final KeysetFlags flags;

    public KeyFlagsAdapter(KeyPermission permission, KeysetFlags flags) {
        this.permission = permission;
        this.flags = flags;
    }
}
