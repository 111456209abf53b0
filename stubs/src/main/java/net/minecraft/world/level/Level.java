// Stand-in for Minecraft's Level: stores block states by chunk, knows which chunks are loaded and records block updates.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;

public class Level implements BlockGetter {
    private final boolean clientSide;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    public final Set<ChunkPos> loadedChunks = new HashSet<>();
    public final List<BlockPos> blockUpdates = new ArrayList<>();
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    /**
     * Fixed here; Minecraft takes it from the dimension type.
     */
    public int getMaxBuildHeight() { return 320; }

    public void tickTime() {
        gameTime++;
    }

    public boolean hasChunk(int x, int z) {
        return loadedChunks.contains(new ChunkPos(x, z));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Writes the block, loading its chunk; clients hear of it when flags carry UPDATE_CLIENTS (2). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunks.computeIfAbsent(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4), cp -> {
            loadedChunks.add(cp);
            return new LevelChunk();
        });
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old != state && (flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return old != state;
    }

    /** Replaces the block with its fluid (water stays water), as breaking it would. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // Ignores dropBlock; Minecraft drops the block's items when it is true.
        BlockState state = getBlockState(pos);
        return !state.isAir() && setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
    }

    /**
     * Only records the position; Minecraft queues it for players on a server and re-renders it on
     * a client.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(pos.immutable());
    }
}
