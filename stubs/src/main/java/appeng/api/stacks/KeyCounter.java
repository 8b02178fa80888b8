// Stand-in for AE2's KeyCounter: only the members this mod calls.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Iterator;

/** Amounts per key, in a plain hash map (missing keys read as 0). */
public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongOpenHashMap<AEKey> map = new Object2LongOpenHashMap<>();

    public void add(AEKey key, long amount) { map.addTo(key, amount); }
    public long get(AEKey key) { return map.getLong(key); }
    public void removeZeros() { map.object2LongEntrySet().removeIf(e -> e.getLongValue() == 0); }
    public boolean isEmpty() { return map.isEmpty(); }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() { return map.object2LongEntrySet().iterator(); }
}
