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
    public static boolean loadStore(KeysetStore.KeysetSource source, Crypto crypto,
            SeosObjectStore.Storage storage)
    {
        try
        {
            storage.write(crypto.encrypt(KeysetStore.decode(source)));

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
    private final KeyInfo loaded;
    private final boolean preloaded;
    private final boolean autoRefresh;
    private SafeOptional<KeysetStore.KeysetSource> cachedState = SafeOptional.empty();


    public SeosObjectStore(Crypto crypto, SeosObjectStore.Storage storage,
        ApplicationSettings deviceMode, KeyStoreSource writer, KeyInfo loaded,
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


    private boolean tryLoad(KeysetStore.KeysetSource source)
    {
        return loadStore(source, crypto, storage);
    }


    @Override
    public KeyInfo getListener()
    {
        return loaded;
    }


    @Override
    public void refresh()
    {
        final SafeOptional<KeysetStore.KeysetSource> source = cachedState;

        if (autoRefresh && source.isPresent())
        {
            tryLoad(source.get());
        }

        if (!preloaded)
        {
            cachedState = SafeOptional.empty();
        }
    }

    @Override
    public SafeOptional<SeosApplication> parse(byte[] bytes)
    {
        return cachedState.flatMap(source -> KeysetStore.readKeyset(source.entries, bytes));
    }

    @Override
    public KeysetEntry readApplication()
    {
        return cachedState.map(source -> source.keysetEntry).orElse(KeysetStore.EMPTY);
    }

    @Override
    public boolean isLoaded()
    {
        if (preloaded && cachedState.isPresent())
        {
            return true;
        }

        final byte[] storageBytes = storage.read();

        if (storageBytes.length == 0)
        {
            cachedState = SafeOptional.of(new KeysetStore.KeysetSource(
                Collections.emptyList(), KeysetStore.EMPTY));

            return true;
        }

        cachedState = KeysetStore.parseKeyset(crypto.decrypt(storageBytes), deviceMode,
            loaded);

        return cachedState.isPresent();
    }


    @Override
    public ApplicationSettings getDeviceMode()
    {
        return deviceMode;
    }


    @Override
    public void clear()
    {
        if (!cachedState.isPresent())
        {
            isLoaded();
        }

        final List<WritableSeosObject> write = new ArrayList<>();

        for (final SeosApplication application : cachedState.get().entries)
        {
            for (final WritableSeosObject object : application.getSeosObjects().values())
            {
                KeysetStore.addObject(write, object);
            }
        }

        storage.flush();

        if (!write.isEmpty())
        {
            writer.writeObjects(Collections.unmodifiableList(write));
        }

        cachedState = SafeOptional.empty();
    }


    @Override
    public List<SeosApplication> listObjects()
    {
        return cachedState.map(source -> source.entries).orElse(Collections.emptyList());
    }


    @Override
    public KeyStoreSource getWriter()
    {
        return writer;
    }


    @Override
    public synchronized CommandState.Status sync(CommandState partial)
    {
        if (!cachedState.isPresent())
        {
            return CommandState.Status.NOT_READY;
        }

        KeysetStore.KeysetSource source = cachedState.get();
        CommandState.Status status;
        List<WritableSeosObject> results;

        final Either<CommandState.Status, KeysetStore.KeysetRecord> outcome =
            KeysetStore.writeObjects(partial, source, deviceMode, writer);

        if (!outcome.isRight())
        {
            status = outcome.getLeft();

            if (status != CommandState.Status.SUCCESS)
            {
                return status;
            }

            results = Collections.emptyList();
        }
        else
        {
            final KeysetStore.KeysetRecord result = outcome.getRight();

            source = result.source;
            status = result.status;
            results = result.list;
        }

        if (!autoRefresh && !tryLoad(source))
        {
            return CommandState.Status.NOT_READY;
        }

        if (!results.isEmpty())
        {
            writer.writeObjects(results);
        }

        cachedState = SafeOptional.of(source);

        return status;
    }
}
