// Stand-in for NeoForge's ModConfigSpec: a builder of boolean entries that hold their current value.
package net.neoforged.neoforge.common;

public final class ModConfigSpec {
    private ModConfigSpec() {}

    public static class Builder {
        /** A new entry set to its default; this host keeps no config file, so the value lives in memory only. */
        public BooleanValue define(String path, boolean defaultValue) { return new BooleanValue(path, defaultValue); }
    }

    public static class BooleanValue {
        private final String path;
        private boolean value;

        private BooleanValue(String path, boolean value) { this.path = path; this.value = value; }

        public Boolean get() { return value; }

        public void set(Boolean v) { value = v; }

        @Override public String toString() { return path + "=" + value; }
    }
}
