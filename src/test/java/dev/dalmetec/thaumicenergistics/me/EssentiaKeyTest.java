/*
 * Checks that the essentia key type is registered with AE2 under the mod's "essentia" id and packs
 * two units per byte. It also checks that keys survive both the NBT codec and the network buffer.
 * Decoding hands back the same instance that EssentiaKey.of returns. Unknown aspect names fail:
 * the codec reports an error and the packet reader returns null.
 */
package dev.dalmetec.thaumicenergistics.me;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import com.mojang.serialization.MapCodec;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** Essentia as an AE2 key: registered by the booted mod, stored under "aspect", sent as its tag. */
class EssentiaKeyTest {
    final TestWorld world = new TestWorld();

    @Test
    @SuppressWarnings("unchecked")
    void keyTypeIsRegisteredAndKeysRoundTripThroughCodecAndPacket() {
        AEKeyType type = AEKeyTypes.get(ThaumicEnergistics.id("essentia"));
        assertSame(EssentiaKeyType.TYPE, type);
        assertEquals(2, type.getAmountPerByte());

        EssentiaKey ordo = EssentiaKey.of(Aspect.ORDER);
        var codec = (MapCodec<EssentiaKey>) type.codec();
        CompoundTag tag = new CompoundTag();
        codec.encode(ordo, tag);
        assertEquals("ordo", tag.getString("aspect"));
        assertEquals(tag, ordo.toTag(RegistryAccess.BUILTIN));
        assertSame(ordo, codec.decode(tag).result().orElseThrow());
        // Replacing the tag value with an unknown aspect name makes decoding return an error
        // result instead of a key.
        tag.putString("aspect", "nonsense");
        assertTrue(codec.decode(tag).isError());

        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        ordo.writeToPacket(buf);
        // The packet form is a single UTF string, so a bare string written after the key is read
        // as a second key. Since it names no aspect, it comes back as null.
        buf.writeUtf("nonsense");
        assertSame(ordo, type.readFromPacket(buf));
        assertNull(type.readFromPacket(buf));
    }
}
