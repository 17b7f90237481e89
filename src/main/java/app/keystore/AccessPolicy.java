/*
 * Decides whether a session may read (GET) or write (PUT) one tag's data, using the permission
 * list that the keyset context holds for that tag. isAccessGranted picks the GET or PUT list and
 * then runs two checks in order. The key check passes on an optional key enabled for the current
 * channel, or on the session's authenticated key matching a permission's key number and scope. The
 * interface check passes when a permission's qualifier matches the channel's always-access value
 * or the general always-access value.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.AccessListObject;
import com.assaabloy.seos.access.domain.InterfacePermission;
import com.assaabloy.seos.access.domain.KeyPermission;
import com.assaabloy.seos.access.domain.Permission;
import com.assaabloy.seos.access.domain.SeosTag;

import java.util.List;

public final class AccessPolicy {
    private AccessPolicy() {
    }

    /**
     * Returns true on the first key permission that passes either test below. Non-key permissions
     * are skipped, and an empty list yields false.
     */
    private static boolean hasKeyPermission(
            KeysetContext keysetContext,
            KeysetContext globalKeysetContext,
            boolean isGlobalAccess,
            boolean isContactless,
            SecureMode channel,
            List<? extends Permission> permissions,
            SafeOptional<KeyPermission> activePermission
    ) {
        for (Permission permission : permissions) {
            if (!(permission instanceof KeyPermission)) {
                continue;
            }

            KeyPermission regularPermission = (KeyPermission) permission;

            // The optional path looks the key number up in the global or the local keyset, as the
            // permission says. It grants only if that key's flags mark it optional and enable the
            // channel in use, for example contact-enabled on a CONTACT channel.
            if (regularPermission.isOptional()) {
                SafeOptional<?> keyset = regularPermission.isGlobalKey() ? globalKeysetContext.authenticationKey(regularPermission.keyNumber()) : keysetContext.authenticationKey(regularPermission.keyNumber());

                if (keyset.isPresent()) {
                    AuthenticationKey authenticationKey = (AuthenticationKey) keyset.get();
                    if (authenticationKey.getKeyFlags().isOptional() && ((authenticationKey.getKeyFlags().isContactEnabled() && channel == SecureMode.CONTACT) || (authenticationKey.getKeyFlags().isContactlessEnabled() && channel == SecureMode.CONTACTLESS))) {
                        return true;
                    }
                }
            }

            // Scopes must agree and key numbers must match. Example: permission key 3, non-global,
            // no global access, and active key 3, non-global, on contact gives false == false and
            // 3 == 3, so access is granted. On contactless the key side becomes global, so the
            // same permission fails unless it is global or the session has global access. An
            // absent active key gives false.
            boolean regularAccess = activePermission
                    .map(k -> {
                        boolean permissionGlobal = regularPermission.isGlobalKey() || isGlobalAccess;
                        boolean keyGlobal = k.isGlobalKey() || isContactless;

                        return permissionGlobal == keyGlobal && k.keyNumber() == regularPermission.keyNumber();
                    })
                    .orElse(false);

            if (regularAccess) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the inputs for both checks from the session, then ORs the results.
     */
    public static boolean isAccessGranted(CommandContext session, KeysetContext keysetContext, SeosTag tag, AccessListObject.AccessType type) {
        boolean isGlobal = session.isGlobalAccess(keysetContext);
        boolean isContactless = session.isContactless();

        AccessListObject accessList;
        switch (type) {
            case GET:
                accessList = keysetContext.getPermissions();
                break;

            case PUT:
                accessList = keysetContext.putPermissions();
                break;

            // Any access type other than GET or PUT is rejected with an error instead of falling
            // back to a list.
            default:
                throw ErrorFactory.unknownStatus(StringCipher.decode("",
                        (char) (StringKeyTertiary.seed() ^ 0xe5c6011),
                        (char) (StringKeyTertiary.seed() ^ 0xe5c60b1)));
        }

        List<Permission> permissions = accessList.getPermissionsForTag(tag);

        // The channel selects which always-access qualifier the interface check compares against.
        InterfacePermission interfacePermission = (session.getChannel() == SecureMode.CONTACTLESS) ? InterfacePermission.ALWAYS_ACCESS_CONTACTLESS : InterfacePermission.ALWAYS_ACCESS_CONTACT;

        // When the keyset has no authentication key this stays empty, so only optional keys or
        // interface permissions can grant access.
        SafeOptional<KeyPermission> authKey = session.getKeyset().getAuthKeyOptional().map(KeyFlagsAdapter::toAuthenticationKey);

        return hasKeyPermission(keysetContext, session.getGlobalKeyset(), isGlobal, isContactless, session.getChannel(), permissions, authKey) ||
                hasInterfacePermission(permissions, interfacePermission);
    }

    private static boolean hasInterfacePermission(List<? extends Permission> permissions, InterfacePermission reference) {
        for (Permission permission : permissions) {
            if (!(permission instanceof InterfacePermission)) {
                continue;
            }

            InterfacePermission iPermission = (InterfacePermission) permission;

            // The generic ALWAYS_ACCESS qualifier matches on either channel.
            boolean hasAccess = iPermission.dataReferenceQualifier() == reference.dataReferenceQualifier() || iPermission.dataReferenceQualifier() == InterfacePermission.ALWAYS_ACCESS.dataReferenceQualifier();

            if (hasAccess) {
                return true;
            }
        }

        return false;
    }
}
