package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.core.util.Function;

/** The Seos objects that {@link Commands#getSeosObject} reads, each with its tag and the type its data reads as. */
public final class SeosObjects {
    public static final ObjectType<EndpointParameters> ENDPOINT_PARAMETERS =
            new ObjectType<>(EndpointParameters.TAG, EndpointParameters::new);
    public static final ObjectType<AuthenticationInfo> LAST_AUTHENTICATION_INFO =
            new ObjectType<>(AuthenticationInfo.TAG, AuthenticationInfo::new);
    public static final ObjectType<OtpCounter> OTP_COUNTER_VALUE = new ObjectType<>(OtpCounter.TAG, OtpCounter::new);
    public static final ObjectType<OtpValue> OTP_VALUE = new ObjectType<>(OtpValue.TAG, OtpValue::new);

    private SeosObjects() {
    }

    /** Any data object, read as its bytes. */
    public static ObjectType<DataObject> dataObject(SeosTag tag) {
        return new ObjectType<>(tag, data -> new DataObject(tag, data));
    }

    public static final class ObjectType<T> {
        private final SeosTag tag;
        private final Function<byte[], T> reader;

        ObjectType(SeosTag tag, Function<byte[], T> reader) {
            this.tag = tag;
            this.reader = reader;
        }

        public SeosTag tag() {
            return tag;
        }

        T read(byte[] data) {
            return reader.apply(data);
        }
    }
}
