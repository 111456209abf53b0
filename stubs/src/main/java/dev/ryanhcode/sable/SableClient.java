// Stand-in for Sable's client entry: holds its water occlusion renderer.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.render.water_occlusion.WaterOcclusionRenderer;

public class SableClient {
    public static final WaterOcclusionRenderer WATER_OCCLUSION_RENDERER = new WaterOcclusionRenderer();
}
