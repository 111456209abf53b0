// Stand-in for Minecraft's ServerLevel: a level of a server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(false);
        server.getAllLevels().add(this);
    }
}
