/*
 * Presents an ArcanePattern to AE2 as pattern details. The definition key is an arcane_pattern
 * item whose custom data holds the saved pattern: definitionOf builds that key, and DECODER reads
 * it back through ArcanePattern.load and wraps the result. The constructor turns each non-empty
 * grid slot into one input that accepts any of that slot's options, one item each. Equality and
 * hashing use only the definition key, so details decoded from the same encoded stack compare
 * equal.
 */
package dev.dalmetec.thaumicenergistics.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.IPatternDetailsDecoder;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link IPatternDetails} for an arcane pattern. The item definition is the {@code arcane_pattern} stack carrying
 * the recipe as custom data, decoded back through {@link #DECODER}.
 */
public final class ArcanePatternDetails implements IPatternDetails {

	/**
	 * Identity of these details; equals and hashCode depend on it alone.
	 */
	final AEItemKey definition;
	public final ArcanePattern pattern;
	/**
	 * Built once in the constructor and returned as-is by getInputs.
	 */
	final IPatternDetails.IInput[] inputs;

	public ArcanePatternDetails(AEItemKey definition, ArcanePattern pattern) {
		this.definition = definition;
		this.pattern = pattern;
		// One input per non-empty grid slot.
		var inputs = new ArrayList<IPatternDetails.IInput>();
		// Reads exactly nine slots; patterns from of and load always have nine, because valid()
		// rejects any other size. For example, a recipe filling five grid slots yields five
		// inputs.
		for (int i = 0; i < ArcanePattern.SIZE; i++) {
			var options = pattern.slots().get(i);
			if (options.isEmpty()) {
				continue;
			}
			// Each option becomes a one-item stack; the placed stack comes first in the slot's
			// list, so it leads the possible inputs.
			var stacks = options.stream().map(s -> new GenericStack(AEItemKey.of(s), 1))
					.toArray(GenericStack[]::new);
			inputs.add(new IPatternDetails.IInput() {

				@Override
				public GenericStack[] getPossibleInputs() {
					return stacks;
				}

				@Override
				public long getMultiplier() {
					return 1;
				}

				@Override
				public boolean isValid(AEKey key, Level level) {
					// A key is accepted only if it equals one of the listed options exactly,
					// components included.
					for (var s : stacks) {
						if (s.what().equals(key)) {
							return true;
						}
					}
					return false;
				}

				@Nullable
				@Override
				public AEKey getRemainingKey(AEKey key) {
					// Nothing is left over.
					return null;
				}

			});
		}
		this.inputs = inputs.toArray(IPatternDetails.IInput[]::new);
	}

	/** The item definition for {@code pattern}. */
	public static AEItemKey definitionOf(ArcanePattern pattern, HolderLookup.Provider registries) {
		ItemStack stack = new ItemStack(ThaumicEnergistics.ARCANE_PATTERN.get());
		// The whole saved pattern goes into custom data, so patterns that differ anywhere produce
		// different keys.
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(pattern.save(registries)));
		return AEItemKey.of(stack);
	}

	@Override
	public AEItemKey getDefinition() {
		return definition;
	}

	@Override
	public IPatternDetails.IInput[] getInputs() {
		return inputs;
	}

	@Override
	public List<GenericStack> getOutputs() {
		// A pattern always produces its single output stack.
		return List.of(GenericStack.fromItemStack(pattern.output()));
	}

	@Override
	public boolean supportsPushInputsToExternalInventory() {
		// Inputs are not pushed out to external inventories.
		return false;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ArcanePatternDetails d && d.definition.equals(definition);
	}

	@Override
	public int hashCode() {
		return definition.hashCode();
	}

	public static final IPatternDetailsDecoder DECODER = new IPatternDetailsDecoder() {

		@Override
		public boolean isEncodedPattern(ItemStack stack) {
			return stack.is(ThaumicEnergistics.ARCANE_PATTERN.get());
		}

		@Nullable
		@Override
		public IPatternDetails decodePattern(AEItemKey what, Level level) {
			// A missing level or any other item decodes to null, because loading needs the level's
			// registries.
			if (level == null || what.getItem() != ThaumicEnergistics.ARCANE_PATTERN.get()) {
				return null;
			}
			var data = what.get(DataComponents.CUSTOM_DATA);
			if (data == null) {
				return null;
			}
			var pattern = ArcanePattern.load(data.copyTag(), level.registryAccess());
			// The original key is reused as the definition, so these details equal those built
			// from definitionOf for the same pattern; a pattern that fails valid() decodes to
			// null.
			return pattern == null ? null : new ArcanePatternDetails(what, pattern);
		}

	};

}
