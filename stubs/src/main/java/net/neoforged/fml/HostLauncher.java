// Stand-in for the NeoForge loader: boots the mod as NeoForge would (mod bus, registration events, setup,
// client registration, @EventBusSubscriber classes on the game bus) and prints what got registered.
package net.neoforged.fml;

import appeng.api.client.AEKeyRendering;
import appeng.api.features.GridLinkables;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.ICellHandler;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.ItemDefinition;
import appeng.hotkeys.HotkeyActions;
import dev.dalmetec.tc4modern.Content;
import dev.dalmetec.tc4modern.Golemancy;
import dev.dalmetec.tc4modern.StrawGolem;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HostLauncher {
    private static HostLauncher booted;

    public final Dist dist;
    /** The mod's own bus, as FML builds it for each mod. */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ThaumicEnergistics mod;
    /** The @EventBusSubscriber classes registered on NeoForge.EVENT_BUS. */
    public final List<Class<?>> subscribers = new ArrayList<>();
    /** The client registration events as posted (null on a dedicated server): tests read what they hold. */
    public RegisterMenuScreensEvent screens;
    public RegisterColorHandlersEvent.Block blockColors;
    public RegisterColorHandlersEvent.Item itemColors;
    public EntityRenderersEvent.RegisterRenderers renderers;
    public EntityRenderersEvent.AddLayers layers;
    public RegisterClientExtensionsEvent clientExtensions;

    private HostLauncher(Dist dist) {
        this.dist = dist;
        FMLEnvironment.dist = dist;
        // AE2 and TC4 Modern load before this mod (its mods.toml orders it after them): their stand-ins
        // register their content when these classes initialise.
        for (Class<?> dependency : List.of(AEItems.class, Content.class)) {
            try {
                Class.forName(dependency.getName(), true, dependency.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The mod is built directly with only its bus, whereas FML builds it by reflection and may
        // also pass its container and dist.
        mod = new ThaumicEnergistics(modBus);
        registerSubscribers();
        // Only these six registries get a RegisterEvent here, whereas NeoForge posts one for each
        // registry.
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE,
                Registries.MENU, Registries.DATA_COMPONENT_TYPE, Registries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(key));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        if (dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
            screens = modBus.post(new RegisterMenuScreensEvent());
            blockColors = modBus.post(new RegisterColorHandlersEvent.Block());
            itemColors = modBus.post(new RegisterColorHandlersEvent.Item());
            renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
            layers = new EntityRenderersEvent.AddLayers();
            // The game has made its entity renderers by now, TC4 Modern's straw golem renderer among them.
            layers.renderers.put(Golemancy.ENTITY.get(),
                    new LivingEntityRenderer<StrawGolem, EntityModel<StrawGolem>>(new EntityModel<>() {}) {});
            modBus.post(layers);
            clientExtensions = modBus.post(new RegisterClientExtensionsEvent());
        }
    }

    /** Boots the mod once per JVM on the client dist and returns the booted host. */
    public static synchronized HostLauncher boot() {
        // boot always passes CLIENT, and the constructor is private, so nothing here boots a
        // dedicated server.
        if (booted == null) booted = new HostLauncher(Dist.CLIENT);
        return booted;
    }

    public static void main(String[] args) {
        boot().print(System.out);
    }

    /** Finds the mod's @EventBusSubscriber classes for this dist and registers their static listeners. */
    private void registerSubscribers() {
        for (String name : modClassNames()) {
            Class<?> c;
            try {
                c = Class.forName(name, false, HostLauncher.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s == null || !s.modid().equals(ThaumicEnergistics.ID) || !Arrays.asList(s.value()).contains(dist)) continue;
            NeoForge.EVENT_BUS.register(c);
            subscribers.add(c);
        }
    }

    /** Names of the classes in the mod's package, read from the directory or jar that holds the mod class. */
    private static List<String> modClassNames() {
        // Only classes under the mod class's package and its subpackages are scanned, while FML
        // reads annotations from every class in the mod file.
        String pkg = ThaumicEnergistics.class.getPackageName().replace('.', '/') + "/";
        try {
            Path root = Path.of(ThaumicEnergistics.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<String> files;
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root.resolve(pkg))) {
                    files = walk.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).toList();
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    files = jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(pkg)).toList();
                }
            }
            return files.stream().filter(n -> n.endsWith(".class")).sorted()
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).toList();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the mod's classes", e);
        }
    }

    /** Prints what the mod registered. */
    public void print(PrintStream out) {
        out.println("Thaumic Energistics booted on " + dist);
        list(out, "Blocks", BuiltInRegistries.BLOCK);
        list(out, "Items", BuiltInRegistries.ITEM);
        list(out, "Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        List<String> menus = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.MENU.keySet()) {
            if (!id.getNamespace().equals(ThaumicEnergistics.ID)) continue;
            Object screen = screens == null ? null : screens.screens.get(BuiltInRegistries.MENU.get(id));
            menus.add(id + (screens == null ? "" : screen != null ? " -> screen" : " -> NO SCREEN"));
        }
        section(out, "Menus", menus);
        list(out, "Data components", BuiltInRegistries.DATA_COMPONENT_TYPE);
        list(out, "Creative tabs", BuiltInRegistries.CREATIVE_MODE_TAB);
        section(out, "Payloads", PayloadRegistrar.registered().stream()
                .map(r -> r.type().id() + (r.toServer() ? " to server" : " to client") + ", version " + r.version()).toList());
        section(out, "Game bus subscribers", subscribers.stream().map(Class::getName).toList());
        section(out, "AE2 key types", AEKeyTypes.getAll().stream().filter(t -> t.getId().getNamespace().equals(ThaumicEnergistics.ID))
                .map(t -> t.getId() + (AEKeyRendering.get(t) != null ? " (rendered)" : "")).toList());
        List<Item> items = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet())
            if (id.getNamespace().equals(ThaumicEnergistics.ID)) items.add(BuiltInRegistries.ITEM.get(id));
        List<String> cells = new ArrayList<>(), upgrades = new ArrayList<>(), linkables = new ArrayList<>();
        for (Item item : items) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            ICellHandler handler = StorageCells.getHandler(new ItemStack(item));
            if (handler != null) cells.add(id + " -> " + handler.getClass().getSimpleName());
            for (ItemDefinition<Item> card : List.of(AEItems.CAPACITY_CARD, AEItems.REDSTONE_CARD, AEItems.SPEED_CARD,
                    AEItems.INVERTER_CARD, AEItems.ENERGY_CARD)) {
                int n = Upgrades.getMaxInstallable(card, item);
                if (n > 0) upgrades.add(id + ": " + n + " x " + card.id());
            }
            if (GridLinkables.get(item) != null) linkables.add(id.toString());
        }
        section(out, "Cell handlers", cells);
        section(out, "Upgrade slots", upgrades);
        section(out, "Grid linkables", linkables);
        section(out, "Hotkeys", HotkeyActions.registered().entrySet().stream()
                .map(e -> e.getKey() + ": " + e.getValue().size() + " action(s)").toList());
    }

    private static void list(PrintStream out, String title, Registry<?> registry) {
        section(out, title, registry.keySet().stream().filter(id -> id.getNamespace().equals(ThaumicEnergistics.ID))
                .map(ResourceLocation::toString).toList());
    }

    private static void section(PrintStream out, String title, List<String> lines) {
        out.println(title + " (" + lines.size() + "):");
        for (String l : lines) out.println("  " + l);
    }
}
