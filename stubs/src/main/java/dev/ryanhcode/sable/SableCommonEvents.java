// Stand-in for Sable's common events: counts the block changes it is handed.
package dev.ryanhcode.sable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class SableCommonEvents {
    public static int handledBlockChanges;

    public static void handleBlockChange(ServerLevel level, LevelChunk chunk, int x, int y, int z, BlockState oldState, BlockState newState) {
        handledBlockChanges++;
    }
}
