// Stand-in for FML's mod loading on the client dist: constructs the mod's @Mod classes, registers its subscribers and posts client setup.
package net.neoforged.fml;

import com.example.examplemod.SableWaterfix;
import com.example.examplemod.SableWaterfixClient;
import com.example.examplemod.SimpleWaterOccluder;
import com.example.examplemod.physics.ShipFloodingManager;
import com.mojang.blaze3d.platform.Window;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {
    private static ModContainer container;

    /** Loads the mod once; the player's name goes to the client's Minecraft. */
    public static synchronized ModContainer load(String playerName) {
        // Loading happens once: a later call returns the first container and ignores its player
        // name.
        if (container != null) return container;
        new Minecraft(new User(playerName), new Window(854, 480));
        container = new ModContainer(BusBuilder.builder().markerType(IModBusEvent.class).build());
        new SableWaterfix(container.getEventBus(), container);
        new SableWaterfixClient(container);
        // Only these three classes are considered, whereas FML finds @EventBusSubscriber classes
        // by scanning the mods.
        for (Class<?> subscriber : List.of(SimpleWaterOccluder.class, ShipFloodingManager.class, SableWaterfixClient.class)) {
            if (!Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) continue;
            boolean modBus = Arrays.stream(subscriber.getDeclaredMethods()).filter(m -> m.isAnnotationPresent(SubscribeEvent.class))
                    .map(Method::getParameterTypes).allMatch(p -> IModBusEvent.class.isAssignableFrom(p[0]));
            (modBus ? container.getEventBus() : NeoForge.EVENT_BUS).register(subscriber);
        }
        container.getEventBus().post(new FMLClientSetupEvent());
        return container;
    }
}
