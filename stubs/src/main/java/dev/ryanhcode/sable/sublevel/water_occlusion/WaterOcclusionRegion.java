// Stand-in for Sable's WaterOcclusionRegion: a volume where water is hidden.
package dev.ryanhcode.sable.sublevel.water_occlusion;

import dev.ryanhcode.sable.util.BoundedBitVolume3i;

public class WaterOcclusionRegion {
    private final BoundedBitVolume3i volume;

    public WaterOcclusionRegion(BoundedBitVolume3i volume) {
        this.volume = volume;
    }

    public BoundedBitVolume3i getVolume() { return volume; }
}
