// Stand-in for Sable's LevelPlot: a ship's chunks, kept under local chunk positions, and the box around its blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    /** The plot spans 2^logSize chunks a side. */
    private final int logSize;
    private final ChunkPos origin;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private BoundingBox3ic boundingBox;

    public LevelPlot(ChunkPos origin, int logSize) {
        this.origin = origin;
        this.logSize = logSize;
    }

    public ChunkPos toLocal(ChunkPos global) {
        return new ChunkPos(global.x() - origin.x(), global.z() - origin.z());
    }

    public LevelChunk getChunk(ChunkPos local) {
        return chunks.get(local);
    }

    public BoundingBox3ic getBoundingBox() {
        return boundingBox;
    }

    /** Puts a block into the plot, making its chunk where there is none, and grows the box around it. */
    public void setBlockState(BlockPos pos, BlockState state) {
        chunks.computeIfAbsent(toLocal(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4)), cp -> new LevelChunk()).setBlockState(pos, state, false);
        BoundingBox3ic b = boundingBox == null ? new BoundingBox3ic(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ()) : boundingBox;
        boundingBox = new BoundingBox3ic(Math.min(b.minX(), pos.getX()), Math.min(b.minY(), pos.getY()), Math.min(b.minZ(), pos.getZ()),
                Math.max(b.maxX(), pos.getX()), Math.max(b.maxY(), pos.getY()), Math.max(b.maxZ(), pos.getZ()));
    }
}
