// Stand-in for Sable's physics system of a server level: holds the bodies and moves each ship by its velocities.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    private final ServerLevel level;
    private final Map<SubLevel, RigidBodyHandle> bodies = new HashMap<>();

    public SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() { return level; }

    public RigidBodyHandle getPhysicsHandle(SubLevel subLevel) {
        return bodies.get(subLevel);
    }

    public RigidBodyHandle addBody(SubLevel subLevel, double mass) {
        return bodies.computeIfAbsent(subLevel, s -> new RigidBodyHandle(s, mass));
    }

    public void tick(double timeStep) {
        bodies.forEach((subLevel, body) -> {
            Pose3d pose = subLevel.logicalPose();
            Vector3d w = body.getAngularVelocity(new Vector3d());
            pose.position().fma(timeStep, body.getLinearVelocity(new Vector3d()));
            new Quaterniond().integrate(timeStep, w.x, w.y, w.z).mul(pose.orientation(), pose.orientation());
        });
    }
}
