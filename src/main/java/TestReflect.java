/*
 * Prints to standard output the methods declared by Sable's WaterOcclusionContainer and
 * WaterOcclusionRegion classes, one per line, each group under a header line.
 */
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionRegion;

import java.lang.reflect.Method;

public class TestReflect {
    public static void main(String[] args) throws Exception {
        System.out.println("--- WaterOcclusionContainer Methods ---");
        // getDeclaredMethods lists methods of every access level that the class declares itself,
        // leaving out inherited ones.
        for (Method m : WaterOcclusionContainer.class.getDeclaredMethods()) {
            System.out.println(m);
        }
        
        System.out.println("--- WaterOcclusionRegion Methods ---");
        for (Method m : WaterOcclusionRegion.class.getDeclaredMethods()) {
            System.out.println(m);
        }
    }
}
