// Stand-in for Sodium's ShaderChunkRenderer: begin binds its terrain program for a pass.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.blaze3d.platform.GlStateManager;

import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

public class ShaderChunkRenderer {
    private final GlProgram program;
    protected GlProgram activeProgram;

    public ShaderChunkRenderer(GlProgram program) {
        this.program = program;
    }

    /**
     * Ignores the pass; Sodium chooses its program from the pass.
     */
    public void begin(TerrainRenderPass pass) {
        activeProgram = program;
        GlStateManager._glUseProgram(program.handle());
    }
}
