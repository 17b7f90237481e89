package app.keystore;

import com.assaabloy.seos.access.domain.Oid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The changes a card command makes to the vault, applied together: updated keysets and authentication records. */
public class CommandState {
    public enum Status {
        ACCEPT, PENDING, CHANGED, UNCHANGED, SUCCESS, NOT_READY, ERROR
    }

    private final Map<SeosApplication, List<AuthenticationKeyset>> keysets = new LinkedHashMap<>();
    private final List<KeysetRecord> records = new ArrayList<>();

    public void applyKeyset(SeosApplication application, AuthenticationKeyset keyset) {
        keysets.computeIfAbsent(application, a -> new ArrayList<>()).add(keyset);
    }

    public void addRecord(KeysetRecord record) {
        records.add(record);
    }

    /** Whether this change set touches the application with this OID. */
    public boolean appliesTo(Oid oid) {
        for (SeosApplication application : keysets.keySet()) {
            if (Arrays.equals(application.oid().seosData(), oid.seosData())) {
                return true;
            }
        }
        return false;
    }

    public Map<SeosApplication, List<AuthenticationKeyset>> getKeysets() {
        return keysets;
    }

    public List<KeysetRecord> getRecords() {
        return records;
    }
}
