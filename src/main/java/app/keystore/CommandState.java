package app.keystore;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The changes a card command makes to the vault, applied together: updated keysets and authentication records. */
public class CommandState {
    public enum Status {
        ACCEPT, PENDING, CHANGED, UNCHANGED, SUCCESS, NOT_READY, ERROR
    }

    private final Map<SeosApplication, List<AuthenticationKeyset>> changedKeysets = new LinkedHashMap<>();
    private final List<KeysetRecord> records = new ArrayList<>();
    private final Set<WritableSeosObject> stored = Collections.newSetFromMap(new IdentityHashMap<>());

    /** As the vault applies them (AkeKeysetCollection.update): applications added (left) or removed by OID (right). */
    public final List<Either<SeosApplication, Oid>> oids = new ArrayList<>();
    /** Per application, objects written (left) or removed by tag (right). */
    public final Map<SeosApplication, List<Either<WritableSeosObject, SeosTag>>> objects = new LinkedHashMap<>();
    /** Per application, its OID's new state. */
    public final Map<SeosApplication, Oid.State> statuses = new LinkedHashMap<>();
    /** The authentication record after the change. */
    public final RecordChange keysets = new RecordChange();

    /** Gives the last record a command added, else the vault's current one. */
    public final class RecordChange {
        public KeysetRecord get(KeysetRecord current) {
            return records.isEmpty() ? current : records.get(records.size() - 1);
        }
    }

    /** A keyset the command changed; it comes from the vault, so it is written back as it is. */
    public void applyKeyset(SeosApplication application, AuthenticationKeyset keyset) {
        changedKeysets.computeIfAbsent(application, a -> new ArrayList<>()).add(keyset);
        stored.add(keyset);
        store(application, keyset);
    }

    /** An object to write into the application. */
    public void store(SeosApplication application, WritableSeosObject object) {
        objects.computeIfAbsent(application, a -> new ArrayList<>()).add(Either.left(object));
    }

    /** Whether the change set holds anything to apply. */
    public boolean isReady() {
        return !oids.isEmpty() || !objects.isEmpty() || !statuses.isEmpty() || !records.isEmpty();
    }

    /** Whether the object is already in the vault's stored form (its keys need not be turned again). */
    public boolean isValid(WritableSeosObject object) {
        return stored.contains(object);
    }

    public void addRecord(KeysetRecord record) {
        records.add(record);
    }

    /** Whether this change set touches the application with this OID. */
    public boolean appliesTo(Oid oid) {
        for (SeosApplication application : changedKeysets.keySet()) {
            if (Arrays.equals(application.oid().seosData(), oid.seosData())) {
                return true;
            }
        }
        return false;
    }

    public Map<SeosApplication, List<AuthenticationKeyset>> getKeysets() {
        return changedKeysets;
    }

    public List<KeysetRecord> getRecords() {
        return records;
    }
}
