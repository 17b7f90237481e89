package com.assaabloy.seos.access.domain;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Which permissions grant reading (GET) or writing (PUT) each tag of an ADF. */
public final class AccessListObject {
    public enum AccessType {
        GET, PUT
    }

    private final AccessType accessType;
    private final Map<SeosTag, List<Permission>> permissions = new HashMap<>();

    public AccessListObject(AccessType accessType) {
        this.accessType = accessType;
    }

    /** The permissions for the tag; none when the list does not name it. */
    public List<Permission> getPermissionsForTag(SeosTag tag) {
        List<Permission> list = permissions.get(tag);
        return list == null ? Collections.emptyList() : list;
    }

    public void setPermissionsForTag(SeosTag tag, List<? extends Permission> list) {
        permissions.put(tag, Collections.unmodifiableList(list));
    }
}
