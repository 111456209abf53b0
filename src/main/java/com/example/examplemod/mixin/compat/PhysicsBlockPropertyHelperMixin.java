/*
 * Injects at the head of the static PhysicsBlockPropertyHelper.getMass so that any block state
 * whose description id is block.minecraft.water reports a mass of 1.0 to the physics engine. Every
 * other state, and a null state or block, falls through to the original method unchanged.
 */
package com.example.examplemod.mixin.compat;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 覆盖 Sable 物理引擎中水方块的质量。
 * 
 * 解决方案:直接 Hook PhysicsBlockPropertyHelper.getMass()，对水方块返回固定值 1.0。
 */
@Mixin(PhysicsBlockPropertyHelper.class)
public class PhysicsBlockPropertyHelperMixin {

    /**
     * Hook getMass 方法，强制对水方块返回 1.0。
     * 
     * 注意:这是一个 static 方法，注入点同样为 static。
     */
    @Inject(
            method = "getMass",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void sablewaterfix$getWaterMass(
            BlockGetter level,
            BlockPos pos,
            BlockState state,
            CallbackInfoReturnable<Double> cir
    ) {
        // 1. 跳过空状态或空方块
        if (state == null || state.getBlock() == null) return;

        // 2. 只拦截 "block.minecraft.water"，其他方块沿用原逻辑
        boolean isWaterBlock = "block.minecraft.water".equals(state.getBlock().getDescriptionId());

        // The match is on the block's description id. Waterlogged blocks and other fluids carry
        // their own ids, so they keep their normal mass.
        if (isWaterBlock) {
            // Setting a return value on a cancellable HEAD injection cancels the original body, so
            // Sable's own mass lookup never runs for water.
            cir.setReturnValue(1.0);
        }
    }
}
