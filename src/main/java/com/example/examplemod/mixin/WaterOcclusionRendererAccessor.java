/*
 * Mixin accessor that exposes the close and far framebuffer fields of WaterOcclusionRenderer
 * through generated getters. remap is off, so the field names are used exactly as written.
 */
package com.example.examplemod.mixin;

import dev.ryanhcode.sable.render.water_occlusion.WaterOcclusionRenderer;

import foundry.veil.api.client.render.framebuffer.AdvancedFbo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for WaterOcclusionRenderer's close and far framebuffers.
 */
@Mixin(value = WaterOcclusionRenderer.class, remap = false)
public interface WaterOcclusionRendererAccessor {
    @Accessor("closeBuffer")
    AdvancedFbo sablewaterfix$getCloseBuffer();
    
    @Accessor("farBuffer")
    AdvancedFbo sablewaterfix$getFarBuffer();
}
