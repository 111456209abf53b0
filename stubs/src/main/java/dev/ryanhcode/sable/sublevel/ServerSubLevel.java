// Stand-in for Sable's ServerSubLevel: a sub-level on the server.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(UUID id, LevelPlot plot, Pose3d pose) {
        super(id, plot, pose);
    }
}
