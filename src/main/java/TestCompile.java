/*
 * Only references WaterOcclusionRegion as a parameter type; the method body is empty.
 */
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionRegion;

public class TestCompile {
    public static void test(WaterOcclusionRegion region) {
    }
}
