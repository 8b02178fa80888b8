// Stand-in for AE2's Setting: only the members this mod calls.
package appeng.api.config;

import java.util.EnumSet;
import java.util.Set;

/** A named config option whose values are the constants of one enum. */
public final class Setting<T extends Enum<T>> {
    private final String name;
    private final Class<T> enumClass;
    private final EnumSet<T> values;

    @SafeVarargs
    Setting(String name, Class<T> enumClass, T... values) {
        this.name = name;
        this.enumClass = enumClass;
        this.values = values.length == 0 ? EnumSet.allOf(enumClass) : EnumSet.of(values[0], values);
    }

    public String getName() { return name; }
    public Class<T> getEnumClass() { return enumClass; }
    public Set<T> getValues() { return values; }

    public T getValue(String name) { return Enum.valueOf(enumClass, name); }

    @Override public String toString() { return name; }
}
