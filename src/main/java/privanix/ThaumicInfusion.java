/*
 * Forge builds this class once at mod load, and its constructor wires everything the other classes
 * need. It hooks the item register onto the mod bus, registers the common config spec, and opens
 * the network channel. InfusionRuntime is registered as an instance and InfusionNetwork as a
 * class. Last it touches the effects table so it exists before data reloads.
 */
package privanix;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod class Forge constructs: registers the items, the config, the network channel and the
 * event handlers.
 */
@Mod(ThaumicInfusion.MODID)
public class ThaumicInfusion {
    public static final String MODID = "thaumicinfusion";
    /**
     * The item suppliers run only when the registry fires on the mod bus, so a RegistryObject's
     * get fails before that.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    /**
     * A plain Item with no behaviour of its own.
     */
    public static final RegistryObject<Item> PAPER = ITEMS.register("linking_paper", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FOCUS = ITEMS.register("infusing_focus", () -> new InfusingFocus(new Item.Properties()));

    public ThaumicInfusion() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, InfusionConfig.SPEC);
        InfusionNetwork.register();
        // Registering an instance subscribes its non-static @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(new InfusionRuntime());
        // Registering the class subscribes only its static handlers, such as unloadChunk.
        MinecraftForge.EVENT_BUS.register(InfusionNetwork.class);
        // Reading the table initializes InfusionEffects, which registers it before the host's
        // first data reload.
        InfusionEffects.ALL.size();
    }
}
