// Stand-in for Sable's Pose3d: places plot space in the world by turning about a rotation point and moving to a position.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
    public Vector3d transformPosition(Vector3d v) {
        return v.sub(rotationPoint).rotate(orientation).add(position);
    }

    public Vector3d transformNormalInverse(Vector3d v) {
        return orientation.transformInverse(v);
    }
}
