// Stand-in for Thaumcraft 4's AspectList: aspects with amounts in insertion order; only the members this mod calls.
package thaumcraft.api.aspects;

import java.util.LinkedHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AspectList {
    private final LinkedHashMap<Aspect, Integer> aspects = new LinkedHashMap<>();

    public AspectList copy() {
        var out = new AspectList();
        out.aspects.putAll(aspects);
        return out;
    }

    public int size() { return aspects.size(); }

    public int visSize() {
        int n = 0;
        for (int v : aspects.values()) n += v;
        return n;
    }

    public Aspect[] getAspects() { return aspects.keySet().toArray(new Aspect[0]); }

    // Largest amount first.
    public Aspect[] getAspectsSortedAmount() {
        return aspects.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .map(e -> e.getKey()).toArray(Aspect[]::new);
    }

    public int getAmount(Aspect a) { return aspects.getOrDefault(a, 0); }

    public AspectList add(Aspect a, int amount) {
        aspects.merge(a, amount, Integer::sum);
        return this;
    }

    // Takes amount away when that much is there (dropping the aspect at 0); false otherwise.
    public boolean reduce(Aspect a, int amount) {
        int have = getAmount(a);
        // Thaumcraft 4's reduce accepts a negative amount and so raises the aspect; this stub
        // refuses it.
        if (amount < 0 || have < amount) return false;
        // Thaumcraft 4 keeps the aspect at amount 0 after an exact reduce, so size() and
        // getAspects() still list it; this stub drops it.
        if (have == amount) aspects.remove(a); else aspects.put(a, have - amount);
        return true;
    }

    public AspectList remove(Aspect a) {
        aspects.remove(a);
        return this;
    }

    // Written as a list "Aspects" of {key, amount}.
    public void readFromNBT(CompoundTag tag) {
        aspects.clear();
        ListTag list = tag.getList("Aspects", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            Aspect a = Aspect.getAspect(e.getString("key"));
            if (a != null) add(a, e.getInt("amount"));
        }
    }

    public void writeToNBT(CompoundTag tag) {
        ListTag list = new ListTag();
        aspects.forEach((a, n) -> {
            CompoundTag e = new CompoundTag();
            e.putString("key", a.getTag());
            e.putInt("amount", n);
            list.add(e);
        });
        tag.put("Aspects", list);
    }
}
