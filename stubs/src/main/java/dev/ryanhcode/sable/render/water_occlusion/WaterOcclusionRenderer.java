// Stand-in for Sable's water occlusion renderer: its close and far depth framebuffers.
package dev.ryanhcode.sable.render.water_occlusion;

import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;

import foundry.veil.api.client.render.framebuffer.AdvancedFbo;

import net.minecraft.world.level.Level;

public class WaterOcclusionRenderer {
    public static boolean enabled = true;
    private AdvancedFbo closeBuffer;
    private AdvancedFbo farBuffer;

    public static boolean isEnabled() {
        return enabled;
    }

    /** Before translucent terrain: makes the two depth buffers once the level holds a region. */
    public void prepare(Level level) {
        if (closeBuffer == null && !WaterOcclusionContainer.getContainer(level).getRegions().isEmpty()) {
            closeBuffer = new AdvancedFbo();
            farBuffer = new AdvancedFbo();
        }
    }
}
