package com.example.examplemod;

import com.example.examplemod.physics.ShipPhysicsManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's common entry. ShipPhysicsManager has no @EventBusSubscriber, so it is registered on
 * the game bus here.
 */
@Mod("sablewaterfix")
public class SableWaterfix {
    public static final Logger LOGGER = LoggerFactory.getLogger("sablewaterfix");

    public SableWaterfix(IEventBus modEventBus, ModContainer modContainer) {
        NeoForge.EVENT_BUS.register(ShipPhysicsManager.class);
    }
}
