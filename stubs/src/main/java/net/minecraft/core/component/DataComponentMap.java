// Stand-in for Minecraft's DataComponentMap: component values by type.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Built maps take a Map.copyOf of the builder, so later sets leave them unchanged and keySet loses
 * insertion order.
 */
public interface DataComponentMap {
    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    static Builder builder() { return new Builder(); }

    final class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) map.remove(type); else map.put(type, value);
            return this;
        }

        public DataComponentMap build() {
            Map<DataComponentType<?>, Object> m = Map.copyOf(map);
            return new DataComponentMap() {
                @SuppressWarnings("unchecked") public <T> T get(DataComponentType<? extends T> type) { return (T) m.get(type); }
                public Set<DataComponentType<?>> keySet() { return m.keySet(); }
            };
        }
    }
}
