/*
 * Forwards each block change that Sable's SableCommonEvents.handleBlockChange receives to
 * ShipFloodingManager.onBlockChange, with the same level, chunk, coordinates and old and new
 * states. The injection sits at the method head, so the forward happens before Sable's own
 * handling.
 */
package com.example.examplemod.mixin.compat;

import com.example.examplemod.physics.ShipFloodingManager;

import dev.ryanhcode.sable.SableCommonEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin injection into Sable's SableCommonEvents to forward block changes to ShipFloodingManager.
 */
@Mixin(value = SableCommonEvents.class, remap = false)
public class SableCommonEventsMixin {

    /**
     * The handler is static to match the static target, and it is not cancellable, so Sable's
     * method always continues afterwards.
     */
    @Inject(method = "handleBlockChange", at = @At("HEAD"))
    private static void sablewaterfix$onBlockChange(ServerLevel level, LevelChunk chunk, int x, int y, int z, 
                                                   BlockState oldState, BlockState newState, CallbackInfo ci) {
        ShipFloodingManager.onBlockChange(level, chunk, x, y, z, oldState, newState);
    }
}
