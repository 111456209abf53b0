// Stand-in for Sable's RigidBodyHandle: a ship's body, whose velocities change under impulses (inertia taken as its mass).
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final SubLevel subLevel;
    private final double mass;
    private final Vector3d linearVelocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();

    public RigidBodyHandle(SubLevel subLevel, double mass) {
        this.subLevel = subLevel;
        this.mass = mass;
    }

    public boolean isValid() {
        return mass > 0;
    }

    /** World frame. */
    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(linearVelocity);
    }

    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(angularVelocity);
    }

    /** Point and impulse in plot space; the point's arm about the rotation point gives torque. */
    public void applyImpulseAtPoint(Vector3dc localPoint, Vector3dc localImpulse) {
        Vector3d arm = new Vector3d(localPoint).sub(subLevel.logicalPose().rotationPoint());
        applyLinearAndAngularImpulse(localImpulse, arm.cross(localImpulse), true);
    }

    public void applyLinearAndAngularImpulse(Vector3dc linear, Vector3dc angular, boolean wakeUp) {
        Pose3d pose = subLevel.logicalPose();
        linearVelocity.add(pose.orientation().transform(new Vector3d(linear)).div(mass));
        angularVelocity.add(pose.orientation().transform(new Vector3d(angular)).div(mass));
    }
}
