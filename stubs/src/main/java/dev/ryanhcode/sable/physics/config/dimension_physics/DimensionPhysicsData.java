// Stand-in for Sable's per-dimension physics data: each level's gravity.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class DimensionPhysicsData {
    private static final Vector3dc DEFAULT_GRAVITY = new Vector3d(0, -9.8, 0);
    private static final Map<Level, Vector3dc> GRAVITY = new WeakHashMap<>();

    public static Vector3d getGravity(Level level, Vector3dc position) {
        return new Vector3d(GRAVITY.getOrDefault(level, DEFAULT_GRAVITY));
    }

    public static void setGravity(Level level, Vector3dc gravity) {
        GRAVITY.put(level, new Vector3d(gravity));
    }
}
