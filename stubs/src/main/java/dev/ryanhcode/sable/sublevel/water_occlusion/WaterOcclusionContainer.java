// Stand-in for Sable's WaterOcclusionContainer: the water occlusion regions of one level.
package dev.ryanhcode.sable.sublevel.water_occlusion;

import dev.ryanhcode.sable.util.BoundedBitVolume3i;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public class WaterOcclusionContainer<L extends Level> {
    private static final Map<Level, WaterOcclusionContainer<?>> CONTAINERS = new WeakHashMap<>();
    private final List<WaterOcclusionRegion> regions = new ArrayList<>();
    /** How many regions the container takes; addRegion gives null past it. */
    public int capacity = Integer.MAX_VALUE;

    public WaterOcclusionContainer(L level) {
        CONTAINERS.put(level, this);
    }

    public static WaterOcclusionContainer<?> getContainer(Level level) {
        return CONTAINERS.get(level);
    }

    public List<WaterOcclusionRegion> getRegions() { return regions; }

    public WaterOcclusionRegion addRegion(BoundedBitVolume3i volume) {
        if (regions.size() >= capacity) return null;
        WaterOcclusionRegion region = new WaterOcclusionRegion(volume);
        regions.add(region);
        return region;
    }

    public void removeRegion(WaterOcclusionRegion region) {
        regions.remove(region);
    }
}
