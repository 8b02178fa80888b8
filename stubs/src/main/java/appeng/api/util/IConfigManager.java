// Stand-in for AE2's IConfigManager: only the members this mod calls.
package appeng.api.util;

import appeng.api.config.Setting;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Holds the current value of each registered setting. */
public interface IConfigManager {
    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);

    void writeToNBT(CompoundTag tag, HolderLookup.Provider registries);

    /** @return whether any known setting was read */
    boolean readFromNBT(CompoundTag tag, HolderLookup.Provider registries);

    /** A builder for a plain manager that calls {@code changeListener} after each changed value. */
    static IConfigManagerBuilder builder(Runnable changeListener) {
        Map<Setting<?>, Enum<?>> values = new LinkedHashMap<>();
        IConfigManager manager = new IConfigManager() {
            @Override
            public <T extends Enum<T>> T getSetting(Setting<T> setting) {
                if (!values.containsKey(setting)) throw new IllegalArgumentException("Setting not registered: " + setting);
                return setting.getEnumClass().cast(values.get(setting));
            }

            @Override
            public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
                if (!values.containsKey(setting)) throw new IllegalArgumentException("Setting not registered: " + setting);
                if (!setting.getValues().contains(value)) throw new IllegalArgumentException(value + " not allowed for " + setting);
                if (values.put(setting, value) != value) changeListener.run();
            }

            @Override
            public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
                values.forEach((s, v) -> tag.putString(s.getName(), v.name()));
            }

            @Override
            public boolean readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
                boolean read = false;
                for (var s : values.keySet()) {
                    if (!tag.contains(s.getName())) continue;
                    try {
                        values.put(s, s.getValue(tag.getString(s.getName())));
                        read = true;
                    } catch (IllegalArgumentException ignored) {
                        // unknown value name: keep the current one
                    }
                }
                return read;
            }
        };
        return new IConfigManagerBuilder() {
            @Override
            public <T extends Enum<T>> IConfigManagerBuilder registerSetting(Setting<T> setting, T defaultValue) {
                values.put(setting, defaultValue);
                return this;
            }

            @Override public IConfigManager build() { return manager; }
        };
    }
}
