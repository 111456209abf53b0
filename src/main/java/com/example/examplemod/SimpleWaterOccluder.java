/*
 * Maintains a Sable water occlusion region for each sub-level (ship), built from the ship's own
 * blocks. On every level tick, onLevelTick walks the level's sub-levels and scans each ship that
 * is new or flagged. scanInternalPermeableBlocks returns the non-solid positions enclosed by solid
 * blocks, these become a BoundedBitVolume3i, and that volume replaces the ship's previous region
 * in the level's WaterOcclusionContainer. Block break, place, explosion and right-click events
 * only flag ships through triggerRescan, and the work happens on the next tick. Ships no longer
 * listed lose their region and cached state, and clearAllState resets everything.
 */
package com.example.examplemod;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionRegion;
import dev.ryanhcode.sable.util.BoundedBitVolume3i;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * All state is static, and NeoForge registers the static handlers through the annotation. Every
 * map and set exists twice, one copy for client levels and one for server levels, and each tick
 * picks a copy by level.isClientSide(), since both kinds of level fire LevelTickEvent.
 */
@EventBusSubscriber(modid = "sablewaterfix")
public class SimpleWaterOccluder {
    // Active regions
    private static final Map<UUID, WaterOcclusionRegion> clientActiveRegions = new ConcurrentHashMap<>();
    private static final Map<UUID, WaterOcclusionRegion> serverActiveRegions = new ConcurrentHashMap<>();
    
    // Cached occlusion volumes per ship
    private static final Map<UUID, BoundedBitVolume3i> clientCachedVolumes = new ConcurrentHashMap<>();
    /**
     * A cached volume outlives its region: when a ship has a volume but no region and is not due
     * for a rescan, onLevelTick adds this volume again instead of scanning.
     */
    private static final Map<UUID, BoundedBitVolume3i> serverCachedVolumes = new ConcurrentHashMap<>();
    
    // Cached air positions for each ship (server only)
    private static final Map<UUID, List<BlockPos>> serverCachedAirPositions = new ConcurrentHashMap<>();

    // The container each server region was added to, as the server maps hold the ships of every dimension
    private static final Map<UUID, WaterOcclusionContainer<?>> serverRegionContainers = new ConcurrentHashMap<>();
    
    // Ships scanned but found 0 internal blocks (avoids constant rescanning)
    private static final Set<UUID> clientScannedEmpty = ConcurrentHashMap.newKeySet();
    /**
     * Without this mark, isNew would stay true for an empty ship and it would be scanned on every
     * tick.
     */
    private static final Set<UUID> serverScannedEmpty = ConcurrentHashMap.newKeySet();
    
    // Ships that need to be rescanned
    private static final Set<UUID> clientNeedsRescan = ConcurrentHashMap.newKeySet();
    /**
     * An id leaves this set only after a scan ends with a non-null volume or an empty result, so a
     * skipped or failed scan is retried on the next tick.
     */
    private static final Set<UUID> serverNeedsRescan = ConcurrentHashMap.newKeySet();

    // General Event Handlers for Rescan Hooks
    @SubscribeEvent
    public static void onBlockBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        // Any block break in any level flags every known ship on both sides, not only the ship the
        // block belongs to.
        triggerRescan();
    }

    @SubscribeEvent
    public static void onBlockPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        triggerRescan();
    }

    @SubscribeEvent
    public static void onExplosion(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        triggerRescan();
    }

    @SubscribeEvent
    public static void onPlayerInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // This fires on every right click on a block, so even an interaction that changes nothing
        // queues a rescan of all ships.
        triggerRescan();
    }

    /**
     * Ships with neither a cached volume nor an empty mark are not flagged here; onLevelTick scans
     * them anyway because it treats them as new.
     */
    public static void triggerRescan() {
        clientNeedsRescan.addAll(clientCachedVolumes.keySet());
        clientNeedsRescan.addAll(clientScannedEmpty);
        serverNeedsRescan.addAll(serverCachedVolumes.keySet());
        serverNeedsRescan.addAll(serverScannedEmpty);
    }

    /**
     * Flags one ship on both sides at once; each side clears its own flag when its own tick
     * rescans the ship.
     */
    public static void markNeedsRescan(UUID id) {
        clientNeedsRescan.add(id);
        serverNeedsRescan.add(id);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        
        SubLevelContainer subContainer;
        // Any throw from getContainer skips this level for the tick instead of escaping the event
        // handler.
        try {
            subContainer = SubLevelContainer.getContainer(level);
        } catch (Throwable t) {
            return;
        }
        if (subContainer == null) return;

        WaterOcclusionContainer<?> occlusionContainer = WaterOcclusionContainer.getContainer(level);
        if (occlusionContainer == null) return;

        List<? extends SubLevel> allSubs = subContainer.getAllSubLevels();

        // Holds the ids listed this tick; the despawn sweep below removes the regions whose id is
        // absent.
        Set<UUID> currentActiveIds = new java.util.HashSet<>();

        // These four are chosen once so the loop body works on one side's state;
        // serverRegionContainers and serverCachedAirPositions are used directly behind
        // isClientSide checks.
        Map<UUID, WaterOcclusionRegion> activeRegions = level.isClientSide() ? clientActiveRegions : serverActiveRegions;
        Set<UUID> needsRescanSet = level.isClientSide() ? clientNeedsRescan : serverNeedsRescan;
        Map<UUID, BoundedBitVolume3i> cachedVolumes = level.isClientSide() ? clientCachedVolumes : serverCachedVolumes;
        Set<UUID> scannedEmpty = level.isClientSide() ? clientScannedEmpty : serverScannedEmpty;

        for (SubLevel sub : allSubs) {
            if (sub == null) continue;
            UUID id = sub.getUniqueId();
            if (id == null) continue;

            currentActiveIds.add(id);

            // Check if new spawned ship
            boolean clientFirstTime = level.isClientSide() && !activeRegions.containsKey(id) && !scannedEmpty.contains(id);
            boolean isNew = !cachedVolumes.containsKey(id) && !scannedEmpty.contains(id);
            
            // Rescan needed flag
            boolean needsUpdate = isNew || clientFirstTime || needsRescanSet.contains(id);

            if (needsUpdate) {
                try {
                    LevelPlot plot = sub.getPlot();
                    // A continue here leaves the id in currentActiveIds and keeps any rescan flag,
                    // so the existing region survives the sweep and the scan is tried again next
                    // tick.
                    if (plot == null) continue;
                    BoundingBox3ic bb = plot.getBoundingBox();
                    if (bb == null) continue;

                    com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Початок розрахунку оклюзії для {} корабеля {}",
                            isNew ? "НОВОГО" : "ОНОВЛЕНОГО/ДЕСИНХРОНІЗОВАНОГО", id);

                    // The scan runs before the old region is removed, so a scan that throws is
                    // caught below and leaves the old region in place.
                    List<BlockPos> internalAir = scanInternalPermeableBlocks(sub);

                    // Завжди видаляємо стару область, якщо вона існує
                    if (activeRegions.containsKey(id)) {
                        WaterOcclusionRegion oldRegion = activeRegions.remove(id);
                        if (oldRegion != null) {
                            try {
                                occlusionContainer.removeRegion(oldRegion);
                            } catch (Throwable t) {
                                com.example.examplemod.SableWaterfix.LOGGER.error("Failed to remove old region for ship " + id, t);
                            }
                        }
                    }

                    // Якщо нове повітря є — створюємо нову область
                    if (!internalAir.isEmpty()) {
                        // If fromBlocks returns null, nothing below runs: the old region is
                        // already gone, the old cached volume stays, and the rescan flag is not
                        // cleared.
                        BoundedBitVolume3i volume = BoundedBitVolume3i.fromBlocks(internalAir);
                        if (volume != null) {
                            cachedVolumes.put(id, volume);
                            scannedEmpty.remove(id);
                            needsRescanSet.remove(id);
                            
                            if (!level.isClientSide()) {
                                // A copy of the scan list is stored for getServerAirPositions;
                                // client levels never fill this map.
                                serverCachedAirPositions.put(id, new ArrayList<>(internalAir));
                            }

                            WaterOcclusionRegion newRegion = occlusionContainer.addRegion(volume);
                            // If addRegion returns null, the volume is still cached and the flags
                            // are cleared. The server then re-adds the volume through the restore
                            // branch on the next tick, while the client rescans because
                            // clientFirstTime is true.
                            if (newRegion != null) {
                                activeRegions.put(id, newRegion);
                                if (level.isClientSide()) {
                                    com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Клієнтську область оклюзії успішно оновлено/додано до контейнера!");
                                } else {
                                    // Recording the container lets the despawn sweep tell this
                                    // level's regions apart from those of other server levels,
                                    // which share serverActiveRegions.
                                    serverRegionContainers.put(id, occlusionContainer);
                                    com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Серверську область оклюзії успішно оновлено/додано до контейнера!");
                                }

                                // The ship's world-space bounding box, not the plot box used for
                                // scanning, goes to invalidateSections; any failure there is
                                // swallowed so the region just added stays registered.
                                if (level.isClientSide()) {
                                    try {
                                        BoundingBox3dc bbClient = sub.boundingBox();
                                        if (bbClient != null) {
                                            AABB aabb = new AABB(bbClient.minX(), bbClient.minY(), bbClient.minZ(), bbClient.maxX(), bbClient.maxY(), bbClient.maxZ());
                                            ClientWaterOcclusionUpdater.invalidateSections(aabb);
                                        }
                                    } catch (Throwable ignored) {}
                                }
                            }
                        }
                    } else {
                        // Внутрішніх блоків немає: видаляємо кеш і позначаємо корабель як порожній
                        cachedVolumes.remove(id);
                        // Both branches clear the rescan flag, so an empty ship is scanned again
                        // only after the next triggerRescan or markNeedsRescan.
                        scannedEmpty.add(id);
                        needsRescanSet.remove(id);
                        if (!level.isClientSide()) serverCachedAirPositions.remove(id);
                        com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Корабель {} має 0 внутрішніх блоків. Оклюзію пропущено/видалено.", id);

                        // The client invalidates here too, since a region may have just been
                        // removed above.
                        if (level.isClientSide()) {
                            try {
                                BoundingBox3dc bbClient = sub.boundingBox();
                                if (bbClient != null) {
                                    AABB aabb = new AABB(bbClient.minX(), bbClient.minY(), bbClient.minZ(), bbClient.maxX(), bbClient.maxY(), bbClient.maxZ());
                                    ClientWaterOcclusionUpdater.invalidateSections(aabb);
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                } catch (Exception e) {
                    // Any exception skips this ship for the tick with its flags unchanged, so it
                    // is scanned again next tick.
                    com.example.examplemod.SableWaterfix.LOGGER.error("Failed to scan ship during split", e);
                }
            } else if (!activeRegions.containsKey(id) && cachedVolumes.containsKey(id)) {
                BoundedBitVolume3i volume = cachedVolumes.get(id);
                if (volume != null) {
                    WaterOcclusionRegion newRegion = occlusionContainer.addRegion(volume);
                    if (newRegion != null) {
                        activeRegions.put(id, newRegion);
                        if (!level.isClientSide()) serverRegionContainers.put(id, occlusionContainer);
                        com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Відновлено закешовану оклюзію для корабля {}", id);
                    }
                }
            }
        }

        // Check for despawned ships
        java.util.Iterator<Map.Entry<UUID, WaterOcclusionRegion>> it = activeRegions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, WaterOcclusionRegion> entry = it.next();
            UUID id = entry.getKey();
            // On the server, only regions of this level's container; other dimensions' ships are not despawned.
            if (!currentActiveIds.contains(id) && (level.isClientSide() || serverRegionContainers.get(id) == occlusionContainer)) {
                WaterOcclusionRegion region = entry.getValue();
                if (region != null) {
                    try {
                        occlusionContainer.removeRegion(region);
                    } catch (Throwable t) {
                        com.example.examplemod.SableWaterfix.LOGGER.error("Error removing region for despawned ship " + id, t);
                    }
                }
                // The id is dropped from both sides' caches, not only this side's. If the other
                // side still lists the ship, its volume is gone, so isNew makes that side rescan
                // it and replace its region on its next tick.
                it.remove();
                clientCachedVolumes.remove(id);
                serverCachedVolumes.remove(id);
                serverCachedAirPositions.remove(id);
                serverRegionContainers.remove(id);
                clientScannedEmpty.remove(id);
                serverScannedEmpty.remove(id);
                clientNeedsRescan.remove(id);
                serverNeedsRescan.remove(id);
                com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Оклюзію видалено для відвантаженого корабля {}", id);
            }
        }
    }

    /**
     * Returns the plot positions of non-solid blocks judged enclosed by solid ones, or an empty
     * list when the plot or its bounds are null. It fills a solid grid over the inclusive plot
     * bounds, records the highest solid world y per column, then tests every non-solid cell with
     * six axis rays.
     */
    private static List<BlockPos> scanInternalPermeableBlocks(SubLevel sub) {
        List<BlockPos> internalBlocks = new ArrayList<>();
        LevelPlot plot = sub.getPlot();
        if (plot == null) return internalBlocks;

        BoundingBox3ic bb = plot.getBoundingBox();
        if (bb == null) return internalBlocks;

        int minX = bb.minX();
        int maxX = bb.maxX();
        int minY = bb.minY();
        int maxY = bb.maxY();
        int minZ = bb.minZ();
        int maxZ = bb.maxZ();

        // Bounds are inclusive: minX 0 and maxX 15 give sizeX 16.
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;

        com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Початок сканування корабля {} (розмір: {}x{}x{})", sub.getUniqueId(), sizeX, sizeY, sizeZ);

        // Indexed by offsets from the minimum corner; a 64x32x64 plot gives 131072 entries.
        boolean[][][] isSolid = new boolean[sizeX][sizeY][sizeZ];
        ChunkPos lastCp = null;
        LevelChunk lastChunk = null;

        int checkedBlocksCount = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // x>>4 floors, so x of -1 lands in chunk -1. Because z is the inner loop, the
                // cached chunk is fetched again each time z crosses a multiple of 16, and usually
                // again when x advances.
                ChunkPos cp = new ChunkPos(x >> 4, z >> 4);
                if (!cp.equals(lastCp)) {
                    lastCp = cp;
                    lastChunk = plot.getChunk(plot.toLocal(cp));
                }
                // When the chunk is null, the column keeps the default false, so its cells count
                // as non-solid and can be classified as internal.
                if (lastChunk != null) {
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = lastChunk.getBlockState(pos);
                        checkedBlocksCount++;
                        // Shapes are taken with an empty getter at the origin so they depend only
                        // on the state. Air and empty shapes are never full cubes, so permeable
                        // equals !solid. Only full-cube collision shapes are stored as solid;
                        // slabs, stairs and fences count as permeable.
                        boolean solid = state.isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                        boolean permeable = state.isAir() || 
                                           state.getCollisionShape(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty() ||
                                           !solid;
                        isSolid[x - minX][y - minY][z - minZ] = !permeable;
                    }
                }
            }
        }

        com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Перевірено блоків: {}", checkedBlocksCount);

        int[] highestSolidY = new int[sizeX * sizeZ];
        // The value minY - 1 marks a column with no solid block; every scanned y is at least minY,
        // so isBelowHighestSolid is then false.
        java.util.Arrays.fill(highestSolidY, minY - 1);

        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                // Walking downward makes the first solid hit the highest; the stored value is a
                // world y, not a grid offset.
                for (int y = sizeY - 1; y >= 0; y--) {
                    if (isSolid[x][y][z]) {
                        highestSolidY[x * sizeZ + z] = y + minY;
                        break;
                    }
                }
            }
        }

        // A permeable block is internal if solid blocks lie in at least four of the six axis directions,
        // or if it has a solid block below it and lies below the highest solid block of its column
        for (int x = minX; x <= maxX; x++) {
            int lx = x - minX;
            for (int z = minZ; z <= maxZ; z++) {
                int lz = z - minZ;
                for (int y = minY; y <= maxY; y++) {
                    int ly = y - minY;
                    if (!isSolid[lx][ly][lz]) {
                        // Each ray runs to the grid edge, so a solid block at any distance along
                        // the axis counts, not only a direct neighbour.
                        boolean hitXPlus = false;
                        for (int nx = lx + 1; nx < sizeX; nx++) {
                            if (isSolid[nx][ly][lz]) {
                                hitXPlus = true;
                                break;
                            }
                        }
                        boolean hitXMinus = false;
                        for (int nx = lx - 1; nx >= 0; nx--) {
                            if (isSolid[nx][ly][lz]) {
                                hitXMinus = true;
                                break;
                            }
                        }
                        boolean hitYPlus = false;
                        for (int ny = ly + 1; ny < sizeY; ny++) {
                            if (isSolid[lx][ny][lz]) {
                                hitYPlus = true;
                                break;
                            }
                        }
                        boolean hitYMinus = false;
                        for (int ny = ly - 1; ny >= 0; ny--) {
                            if (isSolid[lx][ny][lz]) {
                                hitYMinus = true;
                                break;
                            }
                        }
                        boolean hitZPlus = false;
                        for (int nz = lz + 1; nz < sizeZ; nz++) {
                            if (isSolid[lx][ly][nz]) {
                                hitZPlus = true;
                                break;
                            }
                        }
                        boolean hitZMinus = false;
                        for (int nz = lz - 1; nz >= 0; nz--) {
                            if (isSolid[lx][ly][nz]) {
                                hitZMinus = true;
                                break;
                            }
                        }
                        int hits = (hitXPlus ? 1 : 0) + (hitXMinus ? 1 : 0) + (hitYPlus ? 1 : 0) + (hitYMinus ? 1 : 0)
                                + (hitZPlus ? 1 : 0) + (hitZMinus ? 1 : 0);
                        // This is true exactly when hitYPlus is, so the second test means solid
                        // above and below. A cell between a deck and a roof is internal even with
                        // open sides and only 2 hits.
                        boolean isBelowHighestSolid = y < highestSolidY[lx * sizeZ + lz];
                        // && binds tighter than ||. A cell in a box open only on top hits X+, X-,
                        // Z+, Z- and Y-, 5 hits, so it is internal although nothing lies above it;
                        // a cell over a bare deck has 1 hit and is not.
                        if (hits >= 4 || isBelowHighestSolid && hitYMinus) {
                            internalBlocks.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
        }

        com.example.examplemod.SableWaterfix.LOGGER.info("WATER_FIX: Знайдено INTERNAL_AIR блоків: {}", internalBlocks.size());
        return internalBlocks;
    }

    /**
     * Returns the stored list itself, or null for a ship that has no internal blocks, has not been
     * scanned on a server level, or has despawned.
     */
    public static List<BlockPos> getServerAirPositions(UUID id) {
        return serverCachedAirPositions.get(id);
    }

    /**
     * Afterwards every listed ship counts as new, so each is scanned again on its next level tick.
     */
    public static void clearAllState() {
        clientActiveRegions.clear();
        serverActiveRegions.clear();
        clientCachedVolumes.clear();
        serverCachedVolumes.clear();
        serverCachedAirPositions.clear();
        serverRegionContainers.clear();
        clientScannedEmpty.clear();
        serverScannedEmpty.clear();
        clientNeedsRescan.clear();
        serverNeedsRescan.clear();
        
        // Clear the physics managers' caches as well
        com.example.examplemod.physics.ShipPhysicsManager.clearCache();
        com.example.examplemod.physics.ShipFloodingManager.clearCache();
    }
}
