/*
 * Keeps a keyset snapshot cached in memory, loaded from encrypted Storage by open and written back
 * through Crypto and loadStore. The query methods read only the cache and fall back to empty
 * results when nothing is cached. apply updates the snapshot through AkeKeysetCollection.update
 * and hands new key bytes to the writer. It saves the snapshot at once unless autoRefresh is set,
 * in which case close saves it. reset collects object bytes, flushes storage and drops the cache.
 * With preloaded set, close keeps the cache and open reuses it instead of rereading storage.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeosObjectStore
    implements SecureElementConfig
{
    public interface Crypto
    {
        byte[] encrypt(byte[] value);

        byte[] decrypt(byte[] value);
    }

    public interface Storage
    {
        byte[] read();

        void write(byte[] data);

        void flush();
    }


    /** Serializes the keyset, encrypts it and writes it to the storage. */
    public static boolean loadStore(AkeKeysetCollection.KeysetSnapshot source, Crypto crypto,
            SeosObjectStore.Storage storage)
    {
        // Any exception from serializing, encrypting or writing is caught here, so callers only
        // see true or false.
        try
        {
            storage.write(crypto.encrypt(AkeKeysetCollection.serialize(source)));

            return true;
        }
        catch (final Exception exception)
        {
            // nothing to do here
        }

        return false;
    }


    private final Crypto crypto;
    private final Storage storage;
    private final ApplicationSettings deviceMode;
    private final KeyStoreSource writer;
    private final KeyFactory2 loaded;
    /**
     * When true, open reuses an existing cache and close keeps it.
     */
    private final boolean preloaded;
    /**
     * When true, apply skips saving and close writes the cached snapshot instead.
     */
    private final boolean autoRefresh;
    /**
     * Empty until open succeeds; reset and, without preloaded, close empty it again.
     */
    private SafeOptional<AkeKeysetCollection.KeysetSnapshot> cachedState = SafeOptional.empty();


    public SeosObjectStore(Crypto crypto, SeosObjectStore.Storage storage,
        ApplicationSettings deviceMode, KeyStoreSource writer, KeyFactory2 loaded,
        boolean preloaded, boolean autoRefresh)
    {
        this.crypto = crypto;
        this.storage = storage;
        this.deviceMode = deviceMode;
        this.writer = writer;
        this.loaded = loaded;
        this.preloaded = preloaded;
        this.autoRefresh = autoRefresh;
    }


    private boolean tryLoad(AkeKeysetCollection.KeysetSnapshot source)
    {
        return loadStore(source, crypto, storage);
    }


    public KeyFactory2 getListener()
    {
        return loaded;
    }


    @Override
    public void close()
    {
        final SafeOptional<AkeKeysetCollection.KeysetSnapshot> source = cachedState;

        if (autoRefresh && source.isPresent())
        {
            tryLoad(source.get());
        }

        // Dropping the cache makes the next open read and decrypt storage again.
        if (!preloaded)
        {
            cachedState = SafeOptional.empty();
        }
    }

    @Override
    public SafeOptional<SeosApplication> findApplication(byte[] bytes)
    {
        return cachedState.flatMap(source -> AkeKeysetCollection.selectKeyset(source.keysets, bytes));
    }

    @Override
    public KeysetRecord getKeysetRecord()
    {
        return cachedState.map(source -> source.context).orElse(AkeKeysetCollection.EMPTY);
    }

    @Override
    public boolean open()
    {
        // A preloaded store that already holds a snapshot skips reading storage entirely.
        if (preloaded && cachedState.isPresent())
        {
            return true;
        }

        final byte[] storageBytes = storage.read();

        // Empty storage is treated as a new store: an empty snapshot is cached without decrypting,
        // and open reports success.
        if (storageBytes.length == 0)
        {
            cachedState = SafeOptional.of(new AkeKeysetCollection.KeysetSnapshot(
                Collections.emptyList(), AkeKeysetCollection.EMPTY));

            return true;
        }

        // If parsing yields nothing, the cache becomes empty and open returns false.
        cachedState = AkeKeysetCollection.parse(crypto.decrypt(storageBytes), deviceMode,
            loaded);

        return cachedState.isPresent();
    }


    @Override
    public ApplicationSettings getSettings()
    {
        return deviceMode;
    }


    @Override
    public synchronized void reset()
    {
        // Loads the snapshot first when nothing is cached, so that stored objects are still
        // collected.
        if (!cachedState.isPresent())
        {
            open();
        }

        final List<byte[]> write = new ArrayList<>();

        for (final SeosApplication application : cachedState.get().keysets)
        {
            for (final WritableSeosObject object : application.getSeosObjects().values())
            {
                AkeKeysetCollection.addBytes(write, object);
            }
        }

        // Storage is flushed before the collected bytes go to the writer, which is called only
        // when the list is non-empty.
        storage.flush();

        if (!write.isEmpty())
        {
            writer.writeObjects(Collections.unmodifiableList(write));
        }

        cachedState = SafeOptional.empty();
    }


    @Override
    public List<SeosApplication> listApplications()
    {
        return cachedState.map(source -> source.keysets).orElse(Collections.emptyList());
    }


    public KeyStoreSource getWriter()
    {
        return writer;
    }


    @Override
    public synchronized CommandState.Status apply(CommandState partial)
    {
        // Nothing can be updated before open has cached a snapshot.
        if (!cachedState.isPresent())
        {
            return CommandState.Status.NOT_READY;
        }

        AkeKeysetCollection.KeysetSnapshot source = cachedState.get();
        CommandState.Status status;
        List<byte[]> results;

        final Either<CommandState.Status, AkeKeysetCollection.UpdateResult> outcome =
            AkeKeysetCollection.update(partial, source, deviceMode, writer);

        // A Left carries a status: UNCHANGED goes on with the current snapshot and no key bytes,
        // and any other status is returned at once without touching storage or the cache.
        if (!outcome.isRight())
        {
            status = outcome.getLeft();

            if (status != CommandState.Status.UNCHANGED)
            {
                return status;
            }

            results = Collections.emptyList();
        }
        else
        {
            final AkeKeysetCollection.UpdateResult result = outcome.getRight();

            source = result.snapshot;
            status = result.status;
            results = result.keyBytes;
        }

        // Without autoRefresh, the snapshot is saved before the writer runs or the cache changes;
        // a failed save returns NOT_READY and keeps the old cache.
        if (!autoRefresh && !tryLoad(source))
        {
            return CommandState.Status.NOT_READY;
        }

        if (!results.isEmpty())
        {
            writer.writeObjects(results);
        }

        // Reached only after saving succeeded, or when saving is left to close under autoRefresh.
        cachedState = SafeOptional.of(source);

        return status;
    }
}
