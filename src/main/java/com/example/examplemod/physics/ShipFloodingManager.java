/*
 * Runs once at the end of every server tick, and on every fourth tick checks every Sable sub-level
 * in every server level. If a sub-level's rigid body moves faster than 0.05, it destroys kelp,
 * kelp plants, seagrass and tall seagrass inside that sub-level's world bounding box, limited to Y
 * 40 through 63, without drops. The tick counter is shared by all levels, so every sub-level is
 * cleared on the same ticks. Helpers also read and write block states inside a sub-level's plot
 * chunks, and clearCache resets the per-sub-level breach map.
 */
package com.example.examplemod.physics;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

/**
 * 舰船进水管理器 (Ship Flooding Management)
 *
 * 当前功能：
 * 1.检测舰船移动速度 (Velocity check)
 * 2.移动较快时，清除舰船包围盒内 Y=40..63 范围的海带与海草
 */
@EventBusSubscriber(modid = "sablewaterfix")
public class ShipFloodingManager {
    
    // 进水相关配置
    public static int FLOODING_RATE_PER_BREACH = 2;     // 每个破损点的进水速率
    public static double WATER_BLOCK_MASS = 1.0;       // 每格水的增重
    
    // 记录每个 Sub-Level 的进水破损位置
    private static final Map<UUID, Set<BlockPos>> ACTIVE_BREACHES = new ConcurrentHashMap<>();

    /**
     * Shared across all levels and sub-levels. Only its value modulo 4 matters, and that gates the
     * plant clearing to one tick in four.
     */
    private static int tickCounter = 0;

    /**
     * Receives each block change forwarded by the SableCommonEvents mixin, with world coordinates
     * and both states.
     */
    public static void onBlockChange(ServerLevel level, LevelChunk chunk, int x, int y, int z, BlockState oldState, BlockState newState) {
        // 目前不处理方块变化
    }

    /**
     * 处理 Server Tick：清除快速移动的舰船周围的水生植物
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Incremented before the loops, so every level and sub-level sees the same value within
        // one tick.
        tickCounter++;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            // A level without a Sable container has no sub-levels to scan.
            if (container == null) continue;

            // 遍历所有子层级
            for (ServerSubLevel subLevel : container.getAllSubLevels()) {
                // 每 4 tick 清理一次
                if (tickCounter % 4 == 0) {
                    // 计算当前速度
                    double speed = 0;
                    RigidBodyHandle handle = container.physicsSystem().getPhysicsHandle(subLevel);
                    // speed stays 0 when the physics handle is missing or invalid, so such
                    // sub-levels are never cleared around.
                    if (handle != null && handle.isValid()) {
                        Vector3d vel = handle.getLinearVelocity(new Vector3d());
                        speed = vel.length();
                    }
                    // 只有在移动速度较快 (> 0.05) 时才清理
                    if (speed > 0.05) {
                        // The bounding box is in world coordinates. floor and ceil widen it to
                        // whole blocks, so minX 10.3 and maxX 14.2 scan columns 10 through 14.
                        BoundingBox3dc globalBB = subLevel.boundingBox();
                        if (globalBB != null) {
                            int minX = (int) Math.floor(globalBB.minX());
                            int maxX = (int) Math.ceil(globalBB.maxX());
                            int minY = (int) Math.floor(globalBB.minY());
                            int maxY = (int) Math.ceil(globalBB.maxY());
                            int minZ = (int) Math.floor(globalBB.minZ());
                            int maxZ = (int) Math.ceil(globalBB.maxZ());

                            // 限制在 Y=40 到海平面 (Y=63) 之间
                            minY = Math.max(40, minY);
                            // Example: a box spanning Y 55.5 to 70.1 scans Y 55 through 63. A box
                            // lying wholly above 63 or below 40 ends with minY > maxY.
                            maxY = Math.min(63, maxY);

                            // This continue sits inside the sub-level loop, so it moves on to the
                            // next sub-level.
                            if (minY > maxY) continue;

                            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                            for (int x = minX; x <= maxX; x++) {
                                // x >> 4 and z >> 4 give chunk coordinates, and they stay correct
                                // for negatives (-1 >> 4 = -1). Only columns in loaded chunks are
                                // read.
                                for (int z = minZ; z <= maxZ; z++) {
                                    // 确保区块已加载
                                    if (!level.hasChunk(x >> 4, z >> 4)) continue;

                                    for (int y = minY; y <= maxY; y++) {
                                        pos.set(x, y, z);
                                        BlockState state = level.getBlockState(pos);
                                        // Cost: a box 20 blocks wide on X and Z with the full Y
                                        // range checks up to 21 × 21 × 24 = 10584 states per
                                        // sub-level every fourth tick.
                                        if (isSoftPlant(state)) {
                                            // 破坏方块，不掉落物品
                                            level.destroyBlock(pos, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 修改子层级的方块状态（模拟进水/更新）
     */
    public static void setPlotBlockState(ServerLevel level, LevelPlot plot, BlockPos pos, BlockState newState) {
        // Chunk coordinates come from pos by >> 4, so x = 37 gives chunk 2. They are mapped
        // through plot.toLocal before the plot chunk lookup, and when no chunk is found the call
        // does nothing.
        ChunkPos plotChunkPos = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
        LevelChunk plotChunk = plot.getChunk(plot.toLocal(plotChunkPos));
        if (plotChunk != null) {
            BlockState oldState = plotChunk.getBlockState(pos);
            // Identity comparison works because block states are shared instances. An unchanged
            // state triggers neither a write nor an update.
            if (oldState != newState) {
                plotChunk.setBlockState(pos, newState, false);
                // The chunk is written directly, then sendBlockUpdated with UPDATE_ALL announces
                // the old and new states to the level.
                level.sendBlockUpdated(pos, oldState, newState, Block.UPDATE_ALL);
            }
        }
    }

    private static boolean isSolid(BlockState state) {
        // The full-cube collision test uses an empty getter at the origin, so shapes that depend
        // on neighbours or position are judged as if isolated.
        return state != null && !state.isAir() && state.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }
    
    private static boolean isSoftPlant(BlockState state) {
        if (state == null) return false;
        String id = state.getBlock().getDescriptionId();
        // Matching by description id covers only these four vanilla blocks. Any other aquatic
        // plant is left in place.
        return "block.minecraft.kelp".equals(id) || 
               "block.minecraft.kelp_plant".equals(id) || 
               "block.minecraft.seagrass".equals(id) ||
               "block.minecraft.tall_seagrass".equals(id);
    }

    private static BlockState getPlotBlockState(LevelPlot plot, BlockPos pos) {
        ChunkPos cp = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
        LevelChunk chunk = plot.getChunk(plot.toLocal(cp));
        // Returns air when the plot has no chunk at that position, so a missing chunk reads as
        // empty space.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public static void clearCache() {
        // Empties the breach sets of every sub-level at once.
        ACTIVE_BREACHES.clear();
    }
}
