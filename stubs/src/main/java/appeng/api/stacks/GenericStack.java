// Stand-in for AE2's GenericStack: only the members this mod calls.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public record GenericStack(AEKey what, long amount) {
    @Nullable
    public static GenericStack fromItemStack(ItemStack stack) {
        return stack.isEmpty() ? null : new GenericStack(AEItemKey.of(stack), stack.getCount());
    }
}
