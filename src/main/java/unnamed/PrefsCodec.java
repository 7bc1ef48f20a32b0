/*
 * Keeps a List or Map of serialized values in one shared-preferences string, decoding it on first
 * use and rewriting the whole string after each change made through the collection's methods. Each
 * value is turned into bytes, Base64-encoded onto one line, and the lines are joined with
 * newlines; map lines also carry the key before a space. Both loads and saves pass
 * PrefsGuard.INSTANCE.check() before touching preferences. Entries that fail to decode are dropped
 * on load, so they vanish at the next save.
 */
package unnamed;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * List and map views whose serialized values are kept as Base64 lines in shared preferences.
 */
final class PrefsCodec {
    /**
     * Returns null for blank lines and for any line that fails Base64 or value decoding, so a
     * corrupt entry is dropped rather than failing the whole load. Base64.NO_WRAP keeps each
     * encoded value on one line so the newline separator stays unambiguous.
     */
    private static Object decode(ValueDecoder decoder, String encoded) {
        // An empty stored string splits into one blank line, which lands here and yields null, so
        // a missing key loads as an empty collection.
        if (!encoded.trim().isEmpty()) {
            try {
                return decoder.decode(Base64.decode(encoded, Base64.NO_WRAP));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A List of SerializableValue held under one preference key. items stays null until the first
     * call; every method loads it first, and the add, addAll, set, remove, removeAll, retainAll
     * and clear methods write the full list back.
     */
    static final class PrefsList implements List {
        private final ValueDecoder decoder;
        private final String key;
        private List items;

        PrefsList(String key, ValueDecoder decoder) {
            this.key = key;
            this.decoder = decoder;
        }

        /**
         * Runs only once: after items is set, later calls reuse the in-memory list rather than
         * rereading preferences.
         */
        private void load() {
            if (this.items == null) {
                this.items = new ArrayList();
                PrefsGuard.INSTANCE.check();
                // Lines that decode to null are skipped, so a list saved with n values may load
                // back with fewer.
                for (String encoded : AppEnvironment.getInstance().getPreferences().getString(this.key, "").split("\n")) {
                    SerializableValue item = (SerializableValue) decode(this.decoder, encoded);
                    if (item != null) {
                        this.items.add(item);
                    }
                }
            }
        }

        /**
         * Puts a newline only between entries, e.g. two values give "A\nB" with no trailing
         * separator; an empty list stores the empty string.
         */
        private void save() {
            StringBuilder encoded = new StringBuilder();
            for (SerializableValue item : (List<SerializableValue>) this.items) {
                if (encoded.length() > 0) {
                    encoded.append("\n");
                }
                encoded.append(Base64.encodeToString(item.toBytes(), Base64.NO_WRAP));
            }
            PrefsGuard.INSTANCE.check();
            // apply updates the preferences in memory at once and writes to disk in the
            // background.
            AppEnvironment.getInstance().getPreferences().edit().putString(this.key, encoded.toString()).apply();
        }

        public final void add(int index, Object obj) {
            // Casts before loading, so a value that is not a SerializableValue fails with
            // ClassCastException and leaves the list untouched.
            SerializableValue value = (SerializableValue) obj;
            load();
            this.items.add(index, value);
            save();
        }

        public final boolean add(Object obj) {
            SerializableValue value = (SerializableValue) obj;
            load();
            boolean result = this.items.add(value);
            save();
            return result;
        }

        public final boolean addAll(int index, Collection collection) {
            load();
            // Saves only when addAll reports a change, so adding an empty collection writes
            // nothing.
            if (!this.items.addAll(index, collection)) {
                return false;
            }
            save();
            return true;
        }

        public final boolean addAll(Collection collection) {
            load();
            if (!this.items.addAll(collection)) {
                return false;
            }
            save();
            return true;
        }

        public final void clear() {
            load();
            // An empty list is stored as the empty string, which loads back as an empty list.
            this.items.clear();
            save();
        }

        public final boolean contains(Object obj) {
            load();
            return this.items.contains(obj);
        }

        public final boolean containsAll(Collection collection) {
            load();
            return this.items.containsAll(collection);
        }

        public final Object get(int index) {
            load();
            return this.items.get(index);
        }

        public final int indexOf(Object obj) {
            load();
            return this.items.indexOf(obj);
        }

        public final boolean isEmpty() {
            load();
            return this.items.isEmpty();
        }

        public final Iterator iterator() {
            load();
            return this.items.iterator();
        }

        public final int lastIndexOf(Object obj) {
            load();
            return this.items.lastIndexOf(obj);
        }

        public final ListIterator listIterator() {
            load();
            return this.items.listIterator();
        }

        public final ListIterator listIterator(int index) {
            load();
            return this.items.listIterator(index);
        }

        public final Object remove(int index) {
            load();
            SerializableValue result = (SerializableValue) this.items.remove(index);
            // remove(int) saves unconditionally; an out-of-range index throws from the list before
            // save runs.
            save();
            return result;
        }

        public final boolean remove(Object obj) {
            load();
            // The Object overloads save only when the list changed; matching uses the elements'
            // equals.
            if (!this.items.remove(obj)) {
                return false;
            }
            save();
            return true;
        }

        public final boolean removeAll(Collection collection) {
            load();
            if (!this.items.removeAll(collection)) {
                return false;
            }
            save();
            return true;
        }

        public final boolean retainAll(Collection collection) {
            load();
            if (!this.items.retainAll(collection)) {
                return false;
            }
            save();
            return true;
        }

        public final Object set(int index, Object obj) {
            SerializableValue value = (SerializableValue) obj;
            load();
            SerializableValue result = (SerializableValue) this.items.set(index, value);
            save();
            return result;
        }

        public final int size() {
            load();
            return this.items.size();
        }

        public final List subList(int fromIndex, int toIndex) {
            load();
            return this.items.subList(fromIndex, toIndex);
        }

        public final Object[] toArray() {
            load();
            return this.items.toArray();
        }

        public final Object[] toArray(Object[] array) {
            load();
            return this.items.toArray(array);
        }
    }

    /**
     * Map from String keys to SerializableValue under one preference key, using the same lazy load
     * and save-after-change scheme as PrefsList.
     */
    static final class PrefsMap implements Map {
        private Map cache;
        private final ValueDecoder decoder;
        private final String key;

        PrefsMap(String key, ValueDecoder decoder) {
            this.key = key;
            this.decoder = decoder;
        }

        private void load() {
            if (this.cache == null) {
                this.cache = new HashMap();
                PrefsGuard.INSTANCE.check();
                // Each line holds "<key> <Base64 value>"
                for (String pair : AppEnvironment.getInstance().getPreferences().getString(this.key, "").split("\n")) {
                    // Splits at the first space only, so the line "k v" yields key "k" and value
                    // "v"; a line with no space, an empty key or an undecodable value is skipped.
                    // Keys must therefore contain no space or newline to read back unchanged.
                    String[] parts = pair.split(" ", 2);
                    if (parts.length == 2) {
                        String k = parts[0];
                        SerializableValue v = (SerializableValue) decode(this.decoder, parts[1]);
                        if (k.length() > 0 && v != null) {
                            this.cache.put(parts[0], v);
                        }
                    }
                }
            }
        }

        private void save() {
            StringBuilder encoded = new StringBuilder();
            for (Entry entry : (Set<Entry>) this.cache.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append("\n");
                }
                // Line order follows HashMap iteration order and carries no meaning; load rebuilds
                // the map whatever the order.
                encoded.append(entry.getKey());
                encoded.append(" ");
                encoded.append(Base64.encodeToString(((SerializableValue) entry.getValue()).toBytes(), Base64.NO_WRAP));
            }
            PrefsGuard.INSTANCE.check();
            AppEnvironment.getInstance().getPreferences().edit().putString(this.key, encoded.toString()).apply();
        }

        public final void clear() {
            load();
            this.cache.clear();
            save();
        }

        public final boolean containsKey(Object obj) {
            load();
            return this.cache.containsKey(obj);
        }

        public final boolean containsValue(Object obj) {
            load();
            return this.cache.containsValue(obj);
        }

        public final Set entrySet() {
            load();
            return this.cache.entrySet();
        }

        public final Object get(Object obj) {
            load();
            return this.cache.get(obj);
        }

        public final boolean isEmpty() {
            load();
            return this.cache.isEmpty();
        }

        public final Set keySet() {
            load();
            return this.cache.keySet();
        }

        public final Object put(Object obj, Object obj2) {
            // Casts key and value first, so a non-String key or a value that is not a
            // SerializableValue throws before the map is loaded or changed.
            String key = (String) obj;
            SerializableValue value = (SerializableValue) obj2;
            load();
            SerializableValue result = (SerializableValue) this.cache.put(key, value);
            save();
            return result;
        }

        public final void putAll(Map map) {
            load();
            this.cache.putAll(map);
            save();
        }

        public final Object remove(Object obj) {
            load();
            // Saves even when the key was absent, rewriting the same string.
            SerializableValue result = (SerializableValue) this.cache.remove(obj);
            save();
            return result;
        }

        public final int size() {
            load();
            return this.cache.size();
        }

        public final Collection values() {
            load();
            return this.cache.values();
        }
    }
}
