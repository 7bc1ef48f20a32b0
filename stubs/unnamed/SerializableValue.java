// Stand-in for the ad SDK's message base: named fields, Java-serialized, equal by fields.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public abstract class SerializableValue implements Serializable {
    final HashMap<String, Object> fields = new HashMap<String, Object>();

    final Object get(String key) {
        return fields.get(key);
    }

    final long getLong(String key) {
        Object value = fields.get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final byte[] toByteArray() {
        return toBytes();
    }

    static <T extends SerializableValue> T decode(byte[] bytes, Class<T> type) throws DecodeException {
        try {
            return type.cast(new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
        } catch (Exception e) {
            throw new DecodeException(e.toString());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((SerializableValue) other).fields.equals(fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }

    public static class Builder {
        SerializableValue value;

        Builder(SerializableValue value) {
            this.value = value;
        }

        final Builder put(String key, Object fieldValue) {
            value.fields.put(key, fieldValue);
            return this;
        }

        // A copy, so later changes to the builder don't reach the built message.
        public final SerializableValue build() {
            try {
                return decode(value.toBytes(), value.getClass());
            } catch (DecodeException e) {
                throw new IllegalStateException(e);
            }
        }

        public final Builder parseFrom(byte[] bytes, int length) throws DecodeException {
            value = decode(Arrays.copyOf(bytes, length), value.getClass());
            return this;
        }
    }
}
