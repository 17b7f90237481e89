/*
 * Holds an in-memory collection of Seos keyset applications together with a keyset record, and
 * lets callers look them up, apply edit commands to them, and convert them to and from bytes.
 * Edits go through the static update, which works on copies and returns either a failure status or
 * a new snapshot plus the key bytes of removed objects; apply then swaps that snapshot in under
 * the object lock. Lookups and edits find a keyset by a linear scan that compares OID bytes.
 * Serialization writes the record first and then each keyset, and parse reads that same layout
 * back.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.AccessAdf;
import com.assaabloy.seos.access.domain.AkeKeysetObject;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class AkeKeysetCollection implements ElementConfig {
    /**
     * Default record with two empty optionals, a zero and an empty map; parse falls back to it
     * when no leading record is read, and reset installs it.
     */
    public static final KeysetRecord EMPTY = new KeysetRecord(SafeOptional.empty(), SafeOptional.empty(), 0, Collections.emptyMap());
    public KeysetSnapshot snapshot;
    private final ApplicationSettings keyAgreement;
    private final KeyFactory2 keyInfo;

    public AkeKeysetCollection(List<SeosApplication> currentKeysets, KeysetRecord currentStatus, ApplicationSettings agreement, KeyFactory2 meta) {
        this.snapshot = new KeysetSnapshot(currentKeysets, currentStatus);
        this.keyAgreement = agreement;
        this.keyInfo = meta;
    }

    /**
     * Gives the first keyset whose OID bytes equal oid, or empty if none match.
     */
    public static SafeOptional<SeosApplication> selectKeyset(List<SeosApplication> store, byte[] oid) {
        SafeOptional<ListIteratorWrapper<SeosApplication>> partialSelection = locate(store, oid);
        if (!partialSelection.isPresent()) {
            return SafeOptional.empty();
        }
        return SafeOptional.of((SeosApplication) ListIteratorWrapper.currentOf(partialSelection.get()));
    }

    /**
     * Edits run in three passes: whole-keyset OID entries, then per-keyset object batches, then
     * state changes. Because later passes locate keysets after the first pass, a keyset added
     * earlier in the same command can receive objects, while one removed earlier makes a later
     * pass return ERROR. All work is on copies, so an ERROR return leaves the given snapshot's
     * list untouched.
     */
    public static Either<CommandState.Status, UpdateResult> update(CommandState args, KeysetSnapshot snapshot, ApplicationSettings agreement, KeyStoreSource source) {
        if (!args.isReady()) {
            return Either.left(CommandState.Status.UNCHANGED);
        }
        List<byte[]> removedKeys = new ArrayList<>();
        List<SeosApplication> keysets = new ArrayList<>(snapshot.keysets);
        // Any OID entry counts as a change, even an upsert whose data matches what is stored.
        boolean changes = !args.oids.isEmpty();
        for (Either<SeosApplication, Oid> parsedEntry : args.oids) {
            if (parsedEntry.isRight()) {
                // Removal of a whole keyset by its OID
                SafeOptional<ListIteratorWrapper<SeosApplication>> location = locate(keysets, parsedEntry.getRight().seosData());
                if (!location.isPresent()) {
                    return Either.left(CommandState.Status.ERROR);
                }
                for (WritableSeosObject object : ((SeosApplication) ListIteratorWrapper.currentOf(location.get())).getSeosObjects().values()) {
                    addBytes(removedKeys, object);
                }
                ListIteratorWrapper.removeAt(location.get());
                continue;
            }
            // An entry for an OID already present replaces that keyset in place and keeps its list
            // position; an unknown OID is appended at the end.
            SeosApplication obj = parsedEntry.getLeft().prepare(agreement, source);
            SafeOptional<ListIteratorWrapper<SeosApplication>> location2 = locate(keysets, obj.oid().seosData());
            if (location2.isPresent()) {
                ListIteratorWrapper.setAt(location2.get(), obj);
                continue;
            }
            keysets.add(obj);
        }
        for (Map.Entry<SeosApplication, List<Either<WritableSeosObject, SeosTag>>> batch : args.objects.entrySet()) {
            SafeOptional<ListIteratorWrapper<SeosApplication>> location3 = locate(keysets, batch.getKey().oid().seosData());
            if (!location3.isPresent()) {
                return Either.left(CommandState.Status.ERROR);
            }
            ListIteratorWrapper<SeosApplication> position = location3.get();
            // Objects are edited in a copied map, then rebuilt into a new AccessAdf that replaces
            // the keyset in the list.
            Map<SeosTag, WritableSeosObject> store = new LinkedHashMap<>(((SeosApplication) ListIteratorWrapper.currentOf(position)).getSeosObjects());
            for (Either<WritableSeosObject, SeosTag> item : batch.getValue()) {
                if (item.isRight()) {
                    WritableSeosObject obj2 = store.remove(item.getRight());
                    addBytes(removedKeys, obj2);
                    // Removing a tag that is not stored returns null, which adds no key bytes and
                    // no change.
                    changes |= obj2 != null;
                } else {
                    WritableSeosObject obj3 = item.getLeft();
                    // Objects that args does not accept are derived or prepared with the source
                    // first; objects of any other type are stored as given.
                    if (!args.isValid(obj3)) {
                        if (obj3 instanceof KeysetDerivable) {
                            obj3 = (WritableSeosObject) ((KeysetDerivable<?>) obj3).derive(source);
                        } else if (obj3 instanceof AkeKeysetObject) {
                            obj3 = SeosApplication.prepareKeyset((AkeKeysetObject) obj3, agreement, source);
                        }
                    }
                    WritableSeosObject prior = store.put(obj3.seosTag(), obj3);
                    // Storing identical bytes under an existing tag does not count as a change; a
                    // new tag or differing bytes does.
                    changes |= prior == null || !Arrays.equals(prior.seosData(), obj3.seosData());
                }
            }
            ListIteratorWrapper.setAt(position, new AccessAdf(store));
        }
        for (Map.Entry batch2 : args.statuses.entrySet()) {
            SafeOptional<ListIteratorWrapper<SeosApplication>> location4 = locate(keysets, ((SeosApplication) batch2.getKey()).oid().seosData());
            if (!location4.isPresent()) {
                return Either.left(CommandState.Status.ERROR);
            }
            ListIteratorWrapper<SeosApplication> itStatus = location4.get();
            // The prior state is read before updateState, so the comparison sees the old value.
            Oid.State priorStatus = ((SeosApplication) ListIteratorWrapper.currentOf(itStatus)).oid().oidState();
            SeosApplication update = ((SeosApplication) ListIteratorWrapper.currentOf(itStatus)).updateState((Oid.State) batch2.getValue());
            changes |= priorStatus != batch2.getValue();
            ListIteratorWrapper.setAt(itStatus, update);
        }
        // The next record is looked up in args.keysets, keyed by the current record, and the
        // result is flagged CHANGED if that record differs or any pass made a change.
        KeysetRecord find = args.keysets.get(snapshot.context);
        boolean changed = !snapshot.context.equals(find) || changes;
        return Either.right(new UpdateResult(new KeysetSnapshot(keysets, find), changed ? CommandState.Status.CHANGED : CommandState.Status.UNCHANGED, Collections.unmodifiableList(removedKeys)));
    }

    /**
     * Writes the record's encoding first and then each keyset in list order, which is the layout
     * parse expects. An empty snapshot still yields the record's bytes.
     */
    public static byte[] serialize(KeysetSnapshot snapshot) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        TagCodec codec = TagCodec.INSTANCE;
        byte[] encoded = snapshot.context.encode();
        baos.write(encoded, 0, encoded.length);
        for (SeosApplication obj : snapshot.keysets) {
            byte[] encoded2 = codec.encode(obj);
            baos.write(encoded2, 0, encoded2.length);
        }
        return baos.toByteArray();
    }

    /**
     * Returns a wrapper around an iterator left just past the first match, so current, set and
     * remove act on that element. The wrapper must be used before the list is changed by any other
     * means, or the iterator fails with ConcurrentModificationException; update uses each one
     * straight away.
     */
    public static SafeOptional<ListIteratorWrapper<SeosApplication>> locate(List<SeosApplication> keysets, byte[] oid) {
        ListIterator<SeosApplication> iterator = keysets.listIterator();
        while (iterator.hasNext()) {
            if (Arrays.equals(iterator.next().oid().seosData(), oid)) {
                return SafeOptional.of(new ListIteratorWrapper<>(iterator));
            }
        }
        return SafeOptional.empty();
    }

    /**
     * An empty array gives an empty list with the EMPTY record. Any unreadable header or failed
     * decode makes the whole parse empty instead of returning the keysets read so far.
     */
    public static SafeOptional<KeysetSnapshot> parse(byte[] wire, ApplicationSettings agreement, KeyFactory2 meta) {
        List<SeosApplication> keysets = new ArrayList<>();
        KeysetRecord status = EMPTY;
        if (wire.length > 0) {
            TagCodec codec = TagCodec.INSTANCE;
            int offset = 0;
            SafeOptional<ObjectHeader.Result> header = ObjectHeader.read(wire, 0);
            if (header.isPresent()) {
                ObjectHeader.Result result = header.get();
                // A leading object tagged 144 carries the keyset record
                if (result.tag == 144) {
                    // If the record does not parse, offset stays at zero and the leading object is
                    // then decoded as a keyset.
                    SafeOptional<KeysetRecord> ks = KeysetRecord.parseKeyset(Arrays.copyOfRange(wire, 0, result.length));
                    if (ks.isPresent()) {
                        status = ks.get();
                        offset = result.length;
                    }
                }
            }
            while (offset < wire.length) {
                SafeOptional<ObjectHeader.Result> header2 = ObjectHeader.read(wire, offset);
                if (!header2.isPresent()) {
                    return SafeOptional.empty();
                }
                ObjectHeader.Result result2 = header2.get();
                Either<TagCodec.DecodeError, SeosApplication> decoded = codec.decode(Arrays.copyOfRange(wire, offset, result2.length), agreement, meta);
                if (!decoded.isRight()) {
                    return SafeOptional.empty();
                }
                keysets.add(decoded.getRight());
                offset = result2.length;
            }
        }
        return SafeOptional.of(new KeysetSnapshot(keysets, status));
    }

    /**
     * Only the two recognised object types add bytes; a KeysetDerivable may add several arrays,
     * and null or any other type adds nothing.
     */
    public static void addBytes(List<byte[]> keys, WritableSeosObject obj) {
        if (obj instanceof KeysetDerivable) {
            for (byte[] key : ((KeysetDerivable<?>) obj).keyBytes()) {
                keys.add(key);
            }
        } else if (obj instanceof AkeKeysetObject) {
            keys.add(((AkeKeysetObject) obj).privateKey().getBytes());
        }
    }

    public KeyFactory2 getKeyInfo() {
        return this.keyInfo;
    }

    @Override
    public SafeOptional<SeosApplication> findApplication(byte[] oid) {
        return selectKeyset(this.snapshot.keysets, oid);
    }

    @Override
    public KeysetRecord getKeysetRecord() {
        return this.snapshot.context;
    }

    @Override
    public ApplicationSettings getSettings() {
        return this.keyAgreement;
    }

    @Override
    public synchronized void reset() {
        this.snapshot = new KeysetSnapshot(Collections.emptyList(), EMPTY);
    }

    @Override
    public List<SeosApplication> listApplications() {
        // A read-only view of the current list; a later apply or reset swaps the snapshot, so a
        // view taken earlier keeps showing the old list.
        return Collections.unmodifiableList(this.snapshot.keysets);
    }

    public KeyStoreSource getSource() {
        return KeyStoreSource.PASSTHROUGH;
    }

    @Override
    public synchronized CommandState.Status apply(CommandState arg) {
        Either<CommandState.Status, UpdateResult> nextSnapshot = update(arg, this.snapshot, this.keyAgreement, KeyStoreSource.PASSTHROUGH);
        if (!nextSnapshot.isRight()) {
            return nextSnapshot.getLeft();
        }
        UpdateResult result = nextSnapshot.getRight();
        this.snapshot = nextSnapshot.getRight().snapshot;
        return result.status;
    }

    public byte[] serialize() {
        return serialize(this.snapshot);
    }

    /**
     * Outcome of a successful update: the new snapshot, whether anything changed, and an
     * unmodifiable list of key bytes taken from removed objects.
     */
    public static class UpdateResult {
        public final KeysetSnapshot snapshot;
        public final CommandState.Status status;
        public final List<byte[]> keyBytes;

        public UpdateResult(KeysetSnapshot snapshot, CommandState.Status status, List<byte[]> keyBytes) {
            this.snapshot = snapshot;
            this.status = status;
            this.keyBytes = keyBytes;
        }
    }

    /**
     * Static helpers take raw wrappers and return Object, so callers cast the current element back
     * to SeosApplication.
     */
    private static class ListIteratorWrapper<T> {
        private final ListIterator<T> iterator;

        private ListIteratorWrapper(ListIterator<T> iterator2) {
            this.iterator = iterator2;
        }

        private void set(T value) {
            this.iterator.set(value);
        }

        public static void removeAt(ListIteratorWrapper wrapper) {
            wrapper.remove();
        }

        // Returns the element last returned by the iterator, leaving the cursor where it was
        private T current() {
            // Calling previous then next moves the cursor back to where it was and keeps this
            // element as the last one returned, so a later set or remove still applies to it.
            T current = this.iterator.previous();
            this.iterator.next();
            return current;
        }

        private void remove() {
            this.iterator.remove();
        }

        public static Object currentOf(ListIteratorWrapper wrapper) {
            return wrapper.current();
        }

        public static void setAt(ListIteratorWrapper wrapper, Object value) {
            wrapper.set(value);
        }
    }

    /**
     * Pairs a keyset list with its record; update builds a new snapshot instead of mutating the
     * old one.
     */
    public static class KeysetSnapshot {
        public final List<SeosApplication> keysets;
        public final KeysetRecord context;

        public KeysetSnapshot(List<SeosApplication> keysets2, KeysetRecord context2) {
            this.keysets = keysets2;
            this.context = context2;
        }
    }
}
