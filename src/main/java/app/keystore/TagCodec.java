package app.keystore;

import com.assaabloy.seos.access.domain.AccessAdf;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One application of the stored vault (AkeKeysetCollection.serialize/parse): tag 70 holding the OID's TLV, then
 * the TLV of each other object the application keeps; keysets are read back with the keyset parsers, without
 * transport keys. This build's layout. Written from its callers.
 */
public final class TagCodec {
    public static final TagCodec INSTANCE = new TagCodec();
    private static final int TAG = 0x70;

    public enum DecodeError {
        NOT_AN_APPLICATION, UNREADABLE_OBJECT, NO_OID
    }

    private TagCodec() {
    }

    public byte[] encode(SeosApplication application) {
        Oid oid = application.oid();
        TlvBuilder2 body = TlvBuilder2.create().raw(oid.tlvEncode());
        for (WritableSeosObject object : application.getSeosObjects().values()) {
            if (object != oid) {
                body.raw(object.tlvEncode());
            }
        }
        return TlvBuilder2.create().tlv(TAG, body).toByteArray();
    }

    public Either<DecodeError, SeosApplication> decode(byte[] encoded, ApplicationSettings settings, KeyFactory2 keyFactory) {
        try (SeosInputStream outer = new SeosInputStream(encoded)) {
            SeosObject application = outer.readObject();
            if (application == null || application.seosTag().tag() != TAG || outer.available() != 0) {
                return Either.left(DecodeError.NOT_AN_APPLICATION);
            }
            SeosInputStream in = new SeosInputStream(application.seosData())
                    .addCustomDataParser(new AuthenticationKeyset.Parser(SafeOptional.empty(), settings, keyFactory))
                    .addCustomDataParser(new PrivacyKeyset.Parser(SafeOptional.empty(), settings, keyFactory))
                    .addCustomDataParser(new SharedSecretKeyset.Parser(SafeOptional.empty(), settings, keyFactory));
            Map<SeosTag, WritableSeosObject> objects = new LinkedHashMap<>();
            boolean hasOid = false;
            for (SeosObject object : in.readAll()) {
                if (!(object instanceof WritableSeosObject)) {
                    return Either.left(DecodeError.UNREADABLE_OBJECT);
                }
                hasOid |= object instanceof Oid;
                objects.put(object.seosTag(), (WritableSeosObject) object);
            }
            return hasOid ? Either.right(new AccessAdf(objects)) : Either.left(DecodeError.NO_OID);
        } catch (IOException | RuntimeException e) {
            return Either.left(DecodeError.UNREADABLE_OBJECT);
        }
    }
}
