package com.example.examplemod.client;

import com.example.examplemod.mixin.WaterOcclusionRendererAccessor;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;

import dev.ryanhcode.sable.SableClient;
import dev.ryanhcode.sable.render.water_occlusion.WaterOcclusionRenderer;

import foundry.veil.api.client.render.framebuffer.AdvancedFbo;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;

/**
 * Hands Sable's water-occlusion depth buffers to Sodium's terrain program, under the uniform
 * names Sable's translucent shader reads.
 */
public class SodiumWaterOcclusionBridge {
    private static final int GL_TEXTURE0 = 0x84C0;
    // Spare texture units, clear of those Sodium's terrain shader samples.
    private static final int CLOSE_UNIT = 10;
    private static final int FAR_UNIT = 11;

    /**
     * Called with the program bound. Occlusion is on only for a translucent pass with both
     * buffers present; otherwise the shader's flag is set to 0.
     */
    public static void applyToProgram(int programHandle, boolean translucent) {
        WaterOcclusionRendererAccessor renderer = (WaterOcclusionRendererAccessor) SableClient.WATER_OCCLUSION_RENDERER;
        AdvancedFbo close = renderer.sablewaterfix$getCloseBuffer();
        AdvancedFbo far = renderer.sablewaterfix$getFarBuffer();
        boolean enabled = translucent && WaterOcclusionRenderer.isEnabled() && close != null && far != null;
        if (enabled) {
            int previousUnit = GlStateManager._getActiveTexture();
            bindDepth(programHandle, "SableCloseSampler", CLOSE_UNIT, close);
            bindDepth(programHandle, "SableFarSampler", FAR_UNIT, far);
            GlStateManager._activeTexture(previousUnit);
            Window window = Minecraft.getInstance().getWindow();
            GlStateManager._glUniform2(GlStateManager._glGetUniformLocation(programHandle, "ScreenSize"),
                    FloatBuffer.wrap(new float[] {window.getWidth(), window.getHeight()}));
        }
        GlStateManager._glUniform1(GlStateManager._glGetUniformLocation(programHandle, "SableWaterOcclusionEnabled"),
                FloatBuffer.wrap(new float[] {enabled ? 1.0f : 0.0f}));
    }

    private static void bindDepth(int programHandle, String sampler, int unit, AdvancedFbo buffer) {
        GlStateManager._activeTexture(GL_TEXTURE0 + unit);
        GlStateManager._bindTexture(buffer.getDepthTextureAttachment().getId());
        GlStateManager._glUniform1i(GlStateManager._glGetUniformLocation(programHandle, sampler), unit);
    }
}
