// Stand-in for Sable's ServerSubLevelContainer: a server level's sub-levels and their physics system.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final SubLevelPhysicsSystem physicsSystem;

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
        physicsSystem = new SubLevelPhysicsSystem(level);
    }

    public SubLevelPhysicsSystem physicsSystem() { return physicsSystem; }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerSubLevel> getAllSubLevels() {
        return (List<ServerSubLevel>) (List<?>) subLevels;
    }
}
