package com.assaabloy.seos.access.domain;

import app.keystore.ApplicationSettings;
import app.keystore.AuthenticationKeyset;
import app.keystore.KeyStoreSource;
import app.keystore.KeysetDerivable;
import app.keystore.SafeOptional;
import app.keystore.SeosApplication;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An application (ADF) of the vault as it is stored: its data objects by tag, its OID and its keysets among them
 * (AkeKeysetCollection writes an application back as one). Written from its callers.
 */
public final class AccessAdf implements SeosApplication {
    private final Map<SeosTag, WritableSeosObject> objects;

    public AccessAdf(Map<SeosTag, WritableSeosObject> objects) {
        this.objects = Collections.unmodifiableMap(new LinkedHashMap<>(objects));
    }

    @Override
    public Oid oid() {
        for (WritableSeosObject object : objects.values()) {
            if (object instanceof Oid) {
                return (Oid) object;
            }
        }
        throw new IllegalStateException("application without OID");
    }

    @Override
    public SafeOptional<AuthenticationKeyset> authenticationKey(KeyNumber keyNumber) {
        WritableSeosObject object = objects.get(keyNumber.seosTag());
        return object instanceof AuthenticationKeyset ? SafeOptional.of((AuthenticationKeyset) object) : SafeOptional.empty();
    }

    @Override
    public byte[] nextId() {
        return oid().seosData();
    }

    @Override
    public Map<SeosTag, WritableSeosObject> getSeosObjects() {
        return objects;
    }

    @Override
    public SeosApplication prepare(ApplicationSettings settings, KeyStoreSource source) {
        Map<SeosTag, WritableSeosObject> prepared = new LinkedHashMap<>();
        for (Map.Entry<SeosTag, WritableSeosObject> entry : objects.entrySet()) {
            WritableSeosObject object = entry.getValue();
            if (object instanceof KeysetDerivable) {
                object = (WritableSeosObject) ((KeysetDerivable<?>) object).derive(source);
            } else if (object instanceof AkeKeysetObject) {
                object = SeosApplication.prepareKeyset((AkeKeysetObject) object, settings, source);
            }
            prepared.put(entry.getKey(), object);
        }
        return new AccessAdf(prepared);
    }

    @Override
    public SeosApplication updateState(Oid.State state) {
        Oid oid = oid();
        Map<SeosTag, WritableSeosObject> updated = new LinkedHashMap<>();
        for (Map.Entry<SeosTag, WritableSeosObject> entry : objects.entrySet()) {
            if (entry.getValue() == oid) {
                Oid changed = oid.withState(state);
                updated.put(changed.seosTag(), changed);
            } else {
                updated.put(entry.getKey(), entry.getValue());
            }
        }
        return new AccessAdf(updated);
    }
}
