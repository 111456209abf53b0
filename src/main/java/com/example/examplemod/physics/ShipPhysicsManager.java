/*
 * Adds buoyancy and water drag to Sable sub-levels before each physics step. For each sub-level
 * that SimpleWaterOccluder reports air positions for, it finds which of those local positions
 * currently lie in world water, caching that list per sub-level for one game time. It then applies
 * an upward impulse at the centre of each submerged cell, plus linear and angular drag
 * proportional to the submerged count. All forces are built in world space and rotated into the
 * sub-level's local frame before being applied as impulses.
 */
package com.example.examplemod.physics;

import com.example.examplemod.SimpleWaterOccluder;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;

import org.joml.Vector3d;

/**
 * 舰船流体物理管理器 (Ship Fluid-Physics Management)
 * 
 * 使用 SimpleWaterOccluder 提供的空气位置数据来计算浮力。
 * 只有位于水中的空气位置才会产生浮力，并据此施加流体阻力。
 */
public class ShipPhysicsManager {

    // Physics Constants
    public static double WATER_DENSITY = 1.0;
    /**
     * With density 1.0, multiplier 1.0 and a gravity y of -9.81, each submerged cell is pushed up
     * with a force of 9.81.
     */
    public static double FORCE_MULTIPLIER = 1.0; 
    /**
     * Linear drag is velocity × -(submerged count × 0.15), so 10 submerged cells give a factor of
     * -1.5.
     */
    public static double WATER_DRAG = 0.15;          // 线性阻力系数
    /**
     * Angular drag works the same way: 10 submerged cells give -2.0 × angular velocity.
     */
    public static double WATER_ANGULAR_DRAG = 0.2;   // 角阻力系数

    /**
     * 潜没位置缓存，避免同一 tick 内重复计算
     */
    private static class SubmergedCache {
        /**
         * -1 never equals a real game time, so a new entry is computed on its first use.
         */
        long lastTick = -1;
        /**
         * Replaced as a whole on each recompute and never modified in place.
         */
        List<BlockPos> submergedPositions = Collections.emptyList();
    }

    /**
     * Keyed by sub-level UUID. Entries whose sub-level no longer exists are pruned at the start of
     * each event.
     */
    private static final Map<UUID, SubmergedCache> SUBMERGED_CACHE = new ConcurrentHashMap<>();

    /**
     * 处理物理前阶段：添加浮力和流体阻力
     */
    @SubscribeEvent
    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        SubLevelPhysicsSystem physicsSystem = event.getPhysicsSystem();
        ServerLevel level = physicsSystem.getLevel();
        
        // Forces are multiplied by this step length to turn them into impulses.
        double timeStep = event.getTimeStep();

        // 获取容器
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;

        // 清理已移除的缓存
        SUBMERGED_CACHE.keySet().removeIf(key -> {
            // 检查子层级是否还存在
            for (ServerSubLevel sl : container.getAllSubLevels()) {
                // Pruning compares each cached key against every live sub-level, costing keys ×
                // sub-levels comparisons per event.
                if (sl.getUniqueId().equals(key)) return false;
            }
            return true;
        });

        // 获取游戏时间用于缓存判断
        long gameTime = level.getGameTime();

        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            UUID id = subLevel.getUniqueId();
            
            // 获取空气位置列表（本地坐标）
            List<BlockPos> airPositions = SimpleWaterOccluder.getServerAirPositions(id);
            
            // A sub-level without air data gets no buoyancy or drag, and its cache entry is left
            // untouched.
            if (airPositions == null || airPositions.isEmpty()) continue;

            // 获取或创建潜没位置缓存
            SubmergedCache cache = SUBMERGED_CACHE.computeIfAbsent(id, k -> new SubmergedCache());

            // 每个游戏 tick 只检测一次潜没位置
            if (cache.lastTick != gameTime) {
                // 粗略检查：底面四角和中心都不在水里，且底部高于海平面时跳过
                if (isNearWater(subLevel, level)) {
                   // Any later pre-physics event at the same game time reuses this list instead of
                   // sampling the world again.
                   cache.submergedPositions = calculateSubmergedPositions(subLevel, level, airPositions);
                } else {
                   cache.submergedPositions = Collections.emptyList();
                }
                cache.lastTick = gameTime;
            }
            
            List<BlockPos> submergedPositions = cache.submergedPositions;
            int submergedCount = submergedPositions.size();
            
            // Nothing submerged means no buoyancy and no drag, even if the body is moving.
            if (submergedCount <= 0) continue;

            // 获取物理句柄
            RigidBodyHandle handle = physicsSystem.getPhysicsHandle(subLevel);
            if (handle == null || !handle.isValid()) continue;

            // --- 计算浮力 ---
            Vector3d gravity = DimensionPhysicsData.getGravity(level, subLevel.logicalPose().position());
            // Only the magnitude of vertical gravity is used, so buoyancy always points world-up
            // whatever the gravity's sign or horizontal part.
            double g = Math.abs(gravity.y());
            
            // 每个空气方块提供的浮力
            double blockBuoyancyForce = WATER_DENSITY * g * FORCE_MULTIPLIER;
            
            Vector3d globalBlockForce = new Vector3d(0, blockBuoyancyForce, 0);
            
            // 转换到本地坐标用于 Impulse 计算
            Vector3d localBlockForce = new Vector3d(globalBlockForce);
            // Rotates the world-up force into the sub-level frame without translating it, matching
            // the local positions used below.
            subLevel.logicalPose().transformNormalInverse(localBlockForce);
            // mul changes localBlockForce in place and returns it. With force 9.81 and step 0.05,
            // each cell's impulse is about 0.49.
            Vector3d localBlockImpulse = localBlockForce.mul(timeStep);

            // 对每个潜没的空气方块施加浮力
            for (BlockPos localPos : submergedPositions) {
                // Offsetting by 0.5 aims at the cell centre, so local cell (2,0,3) is pushed at
                // (2.5,0.5,3.5). Off-centre submerged cells therefore also produce torque.
                Vector3d localBlockPos = new Vector3d(
                    localPos.getX() + 0.5, 
                    localPos.getY() + 0.5, 
                    localPos.getZ() + 0.5
                );
                // The same impulse vector is reused for every cell, so the total upward impulse is
                // count × per-cell impulse.
                handle.applyImpulseAtPoint(localBlockPos, localBlockImpulse);
            }

            // --- 流体阻力 ---
            Vector3d globalVelocity = handle.getLinearVelocity(new Vector3d());
            
            // 阻力 = 速度 * -阻力系数 * 潜没方块数量（简化计算）
            Vector3d globalDrag = new Vector3d(globalVelocity).mul(-submergedCount * WATER_DRAG);
            Vector3d localDrag = new Vector3d(globalDrag);
            subLevel.logicalPose().transformNormalInverse(localDrag);
            // Like the buoyancy force, the drag is rotated into the local frame and scaled by the
            // time step.
            Vector3d localLinearImpulse = localDrag.mul(timeStep);

            Vector3d globalAngularVelocity = handle.getAngularVelocity(new Vector3d());
            // The angular drag takes the same world-to-local path as the linear drag.
            Vector3d globalAngularDrag = new Vector3d(globalAngularVelocity).mul(-submergedCount * WATER_ANGULAR_DRAG);
            Vector3d localAngularForce = new Vector3d(globalAngularDrag);
            subLevel.logicalPose().transformNormalInverse(localAngularForce);
            Vector3d localAngularImpulse = localAngularForce.mul(timeStep);

            handle.applyLinearAndAngularImpulse(localLinearImpulse, localAngularImpulse, false);
        }
    }

    /**
     * 检查 Sub-Level 是否在水位附近或以下
     */
    private static boolean isNearWater(ServerSubLevel subLevel, ServerLevel level) {
        BoundingBox3dc bounds = subLevel.boundingBox();
        double minY = bounds.minY();
        // Fixed at 64 rather than read from the level. Any body whose bottom is at or below Y 64
        // counts as near water even when no water is sampled.
        double seaLevel = 64.0; // 假设海平面为 Y=64
        
        // 底部高于最大建筑高度时，跳过物理计算
        if (minY > level.getMaxBuildHeight()) return false;
        
        // 检查底面四个角和中心
        double minX = bounds.minX();
        double maxX = bounds.maxX();
        double minZ = bounds.minZ();
        double maxZ = bounds.maxZ();
        // Five points on the bottom face are sampled: four corners and the centre. For example, a
        // box spanning X 0..10 and Z 0..6 has its centre at (5, 3).
        double cX = (minX + maxX) / 2;
        double cZ = (minZ + maxZ) / 2;
        
        // 只要有一个点在水里，就启动物理
        if (isWater(level, minX, minY, minZ)) return true;
        if (isWater(level, maxX, minY, minZ)) return true;
        if (isWater(level, minX, minY, maxZ)) return true;
        if (isWater(level, maxX, minY, maxZ)) return true;
        if (isWater(level, cX, minY, cZ)) return true;
        
        // 如果最底部在海平面以下（粗略 check），也可能在水里
        return minY <= seaLevel;
    }
    
    private static boolean isWater(ServerLevel level, double x, double y, double z) {
        // BlockPos.containing floors each coordinate, so -0.5 maps to block -1.
        return level.getFluidState(BlockPos.containing(x, y, z)).is(FluidTags.WATER);
    }

    /**
     * 计算当前潜没的空气位置
     * 
     * @param subLevel Sub-Level 实例
     * @param level 服务端世界
     * @param airPositions 本地坐标中的空气位置列表
     * @return 当前在水中的空气位置列表（本地坐标）
     */
    private static List<BlockPos> calculateSubmergedPositions(
        ServerSubLevel subLevel, 
        ServerLevel level, 
        List<BlockPos> airPositions
    ) {
        List<BlockPos> submerged = new ArrayList<>();
        Pose3d pose = subLevel.logicalPose();
        
        // 复用 Vector3d 实例以减少分配
        Vector3d tempVec = new Vector3d();
        
        for (BlockPos localPos : airPositions) {
            // 转换本地坐标到世界坐标
            tempVec.set(localPos.getX() + 0.5, localPos.getY() + 0.5, localPos.getZ() + 0.5);
            // Rotates and translates the cell centre into world space. tempVec is overwritten on
            // each iteration.
            pose.transformPosition(tempVec);
            
            BlockPos globalPos = BlockPos.containing(tempVec.x, tempVec.y, tempVec.z);
            
            // 检查此位置是否有水
            FluidState fluid = level.getFluidState(globalPos);
            // Any water fluid state counts, including flowing water and waterlogged blocks.
            if (fluid.is(FluidTags.WATER)) {
                // The local position is kept rather than the world one, because the impulses are
                // applied in local coordinates.
                submerged.add(localPos);
            }
        }
        
        return submerged;
    }

    /**
     * 清理缓存
     */
    public static void clearCache() {
        // Drops every cached list, so the next event recomputes each sub-level.
        SUBMERGED_CACHE.clear();
    }
}
