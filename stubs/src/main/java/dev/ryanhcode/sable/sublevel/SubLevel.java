// Stand-in for Sable's SubLevel: a ship, its plot of blocks and the pose that places the plot in the world.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import org.joml.Vector3d;

public class SubLevel {
    private final UUID id;
    private final LevelPlot plot;
    private final Pose3d pose;

    public SubLevel(UUID id, LevelPlot plot, Pose3d pose) {
        this.id = id;
        this.plot = plot;
        this.pose = pose;
    }

    public UUID getUniqueId() { return id; }
    public LevelPlot getPlot() { return plot; }
    public Pose3d logicalPose() { return pose; }

    /** The world box around the plot's blocks as the pose places them. */
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic b = plot.getBoundingBox();
        Vector3d min = new Vector3d(Double.POSITIVE_INFINITY), max = new Vector3d(Double.NEGATIVE_INFINITY);
        for (int i = 0; i < 8; i++) {
            Vector3d corner = pose.transformPosition(new Vector3d((i & 1) == 0 ? b.minX() : b.maxX() + 1,
                    (i & 2) == 0 ? b.minY() : b.maxY() + 1, (i & 4) == 0 ? b.minZ() : b.maxZ() + 1));
            min.min(corner);
            max.max(corner);
        }
        return new BoundingBox3dc(min.x, min.y, min.z, max.x, max.y, max.z);
    }
}
