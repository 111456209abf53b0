package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

/**
 * Client only: marks render sections for re-render after a ship's occlusion region changes.
 */
public class ClientWaterOcclusionUpdater {
    /**
     * Marks every section the box touches, the box floored to block coordinates.
     */
    public static void invalidateSections(AABB box) {
        Minecraft.getInstance().levelRenderer.setBlocksDirty(
                (int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.floor(box.maxX), (int) Math.floor(box.maxY), (int) Math.floor(box.maxZ));
    }
}
