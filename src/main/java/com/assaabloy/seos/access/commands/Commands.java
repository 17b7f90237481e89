package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Seos commands a session executes. */
public final class Commands {
    private static final byte TAG_LIST = 0x5C;

    private Commands() {
    }

    /** GET DATA of one object; the answer is the object's TLV. No data (an object the ADF lacks) reads as null. */
    public static <T> Command<T> getSeosObject(SeosObjects.ObjectType<T> object) {
        return new BaseCommand<T>() {
            @Override
            public ApduCommand createCommand(SelectionResult selection) {
                byte[] tag = object.tag().tagBytes();
                return SeosApduFactory.getDataCommand(
                        new FluentOutputStream().write(TAG_LIST).writeLength(tag.length).write(tag).toByteArray());
            }

            @Override
            T read(byte[] data) {
                for (SeosObject found : readObjects(data)) {
                    if (found.seosTag().equals(object.tag())) {
                        return object.read(found.seosData());
                    }
                }
                return null;
            }
        };
    }

    /** LIST ADF: each ADF's OID, followed by its metadata object when asked for, in the order the applet lists them. */
    public static Command<Map<Oid, Metadata>> listAdf(boolean withMetadata, boolean allAdfs) {
        return new BaseCommand<Map<Oid, Metadata>>() {
            @Override
            public ApduCommand createCommand(SelectionResult selection) {
                return SeosApduFactory.listAdfCommand(withMetadata, allAdfs);
            }

            @Override
            Map<Oid, Metadata> read(byte[] data) {
                Map<Oid, Metadata> adfs = new LinkedHashMap<>();
                Oid last = null;
                for (SeosObject found : readObjects(data)) {
                    if (found instanceof Oid) {
                        last = (Oid) found;
                        adfs.put(last, null);
                    } else if (last != null && found.seosTag().equals(Metadata.METADATA_TAG)) {
                        adfs.put(last, new Metadata(found.seosData()));
                    } else {
                        throw new SeosException("Unexpected object " + found.seosTag() + " in the ADF list");
                    }
                }
                return adfs;
            }

            @Override
            boolean readsEmpty() {
                return true;
            }
        };
    }

    /** Enables or disables an ADF. */
    public static Command<Void> enableDisableAdf(Oid oid, boolean enable) {
        return new BaseCommand<Void>() {
            @Override
            public ApduCommand createCommand(SelectionResult selection) {
                return enable ? SeosApduFactory.activateAdfCommand(oid.seosData(), false)
                        : SeosApduFactory.deactivateAdfCommand(oid.seosData(), false);
            }

            @Override
            Void read(byte[] data) {
                return null;
            }
        };
    }

    static List<SeosObject> readObjects(byte[] data) {
        try (SeosInputStream in = new SeosInputStream(data)) {
            return in.readAll();
        } catch (IOException e) {
            throw new SeosException("Malformed Seos objects in the answer", e);
        }
    }

    /** Reads a successful answer's data; any other status, or no data, gives null. */
    abstract static class BaseCommand<T> implements Command<T> {
        abstract T read(byte[] data);

        boolean readsEmpty() {
            return false;
        }

        @Override
        public T parseResponse(byte[] response) {
            ApduResult result = new ApduResult(response);
            if (!result.isValidStatus() || (!result.hasData() && !readsEmpty())) {
                return null;
            }
            return read(result.data());
        }
    }
}
