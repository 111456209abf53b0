/*
 * Drives the mod through whole small worlds: world() builds a Main from a head line and layers of
 * rows ('#' stone, '.' air, layers split by blank lines), tick() advances it, and the asserts read
 * back the water-occlusion regions on the server and client levels, the ship's rigid-body
 * velocity, plant blocks near the ship, woven methods and the GL uniforms the Sodium bridge sets.
 * The mod is loaded once in loadMod. WeavingInterceptor makes the tests load through the weaving
 * class loader, which the first test checks, so the classes here are seen in their woven form.
 * Several tests post NeoForge events directly to reach one handler without a full tick.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.*;

import com.example.examplemod.mixin.WaterOcclusionRendererAccessor;
import com.example.examplemod.mixin.compat.LevelPlotAccessor;
import com.example.examplemod.physics.ShipFloodingManager;
import com.mojang.blaze3d.platform.GlStateManager;

import dev.ryanhcode.sable.SableClient;
import dev.ryanhcode.sable.SableCommonEvents;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionRegion;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.render.chunk.ShaderChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.MixinHost;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SableWaterfixTest {
    // A 3x3x3 stone hull around one air cell.
    static final String HULL = "###\n###\n###\n\n###\n#.#\n###\n\n###\n###\n###";
    // The start's example: a 5x5x4 hull around 3x3x2 air cells.
    static final String BIG_HULL = "#####\n#####\n#####\n#####\n#####\n\n#####\n#...#\n#...#\n#...#\n#####\n\n"
            + "#####\n#...#\n#...#\n#...#\n#####\n\n#####\n#####\n#####\n#####\n#####";
    /**
     * The plant test compares with ==, so it expects a cleared cell to hold this very default
     * water state.
     */
    static final BlockState WATER = Blocks.WATER.defaultBlockState();
    static ModContainer mod;

    @BeforeAll
    static void loadMod() {
        // The container is named "Tester", and the client-setup test expects that name back in the
        // log.
        mod = ModLoader.load("Tester");
    }

    static Main world(String head, String layers) {
        // The -1 limit keeps trailing empty strings, so a final blank line is not dropped; the
        // first element is the head line.
        return new Main(List.of((head + "\n" + layers).split("\n", -1)));
    }

    /** A cell of the ship file as it stands in the start's plot. */
    static BlockPos plot(int x, int layer, int z) {
        // Maps ship-file coordinates into the plot at 1600, 64, 1600. For example, the HULL's air
        // cell (1, 1, 1) is BlockPos(1601, 65, 1601), and its chunk is 1600 >> 4 = 100 on both
        // axes.
        return new BlockPos(1600 + x, 64 + layer, 1600 + z);
    }

    static List<WaterOcclusionRegion> regions(Level level) {
        return WaterOcclusionContainer.getContainer(level).getRegions();
    }

    static Set<BlockPos> cells(Level level) {
        // Fails unless the level holds exactly one region, then returns that region's cells as a
        // set so their order does not matter.
        assertEquals(1, regions(level).size());
        return new HashSet<>(regions(level).get(0).getVolume().blocks());
    }

    static Vector3d velocity(Main w) {
        return w.serverShips.physicsSystem().getPhysicsHandle(w.serverShip).getLinearVelocity(new Vector3d());
    }

    static double rise(Main w) {
        // One tick, then the world-frame vertical velocity; the buoyancy test compares these
        // single-tick values between worlds.
        w.tick();
        return velocity(w).y;
    }

    static String capture(boolean err, Executable run) throws Throwable {
        // Swaps in an autoflushing buffer for stderr or stdout and puts the old stream back in
        // finally, so a throwing run cannot leave output redirected for later tests.
        PrintStream old = err ? System.err : System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (err) System.setErr(new PrintStream(out, true)); else System.setOut(new PrintStream(out, true));
        try {
            run.execute();
        } finally {
            if (err) System.setErr(old); else System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void modEntryRegistersThePhysicsManagerAndTheOccluderTicks() throws Exception {
        // Holds only if WeavingInterceptor set the context loader and the test class came through
        // it; a plain loader would give unwoven classes.
        assertSame(MixinHost.weavingLoader(), getClass().getClassLoader());
        Main w = world("0 61 0 0 0 0", HULL);
        w.tick();
        // A single tick is enough for the occluder to record the hull's air and for buoyancy to
        // push the ship upward.
        assertNotNull(SimpleWaterOccluder.getServerAirPositions(w.shipId));
        assertTrue(velocity(w).y > 0);
    }

    @Test
    void modsScreenOpensTheConfigurationScreen() {
        assertInstanceOf(ConfigurationScreen.class, mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
    }

    @Test
    void clientSetupLogsThePlayerName() throws Throwable {
        // Posts client setup on the mod's own bus and captures stderr, where the log line is
        // expected.
        String log = capture(true, () -> mod.getEventBus().post(new FMLClientSetupEvent()));
        assertTrue(log.contains("MINECRAFT NAME >> Tester"), log);
    }

    @Test
    void closedHullGetsOneRegionOnEachSideUntilItDespawns() {
        // Cleared first because this set outlives a single test; the expected set then holds only
        // this hull's sections.
        Minecraft.getInstance().levelRenderer.dirtySections.clear();
        Main w = world("0 61 0 0 0 0", HULL);
        w.tick();
        assertEquals(Set.of(plot(1, 1, 1)), cells(w.serverLevel));
        assertEquals(Set.of(plot(1, 1, 1)), cells(w.clientLevel));
        // Sections are 16 blocks tall, so section Y 3 and 4 cover block Y 48 to 79, with X and Z
        // in section 0. The marked box therefore lies in world space, not around the plot at 1600,
        // whose sections would be 100.
        assertEquals(Set.of(new BlockPos(0, 3, 0), new BlockPos(0, 4, 0)), Minecraft.getInstance().levelRenderer.dirtySections);
        // A ship in a second server dimension keeps its region while this one's ticks and despawns.
        Main other = world("0 61 0 0 0 0", HULL);
        // One event object for the second level, posted before and after the first ship despawns,
        // so only that level's handling runs at those points.
        LevelTickEvent.Post otherDimension = new LevelTickEvent.Post(other.serverLevel);
        NeoForge.EVENT_BUS.post(otherDimension);
        WaterOcclusionRegion kept = regions(other.serverLevel).get(0);
        w.removeShip();
        w.tick();
        NeoForge.EVENT_BUS.post(otherDimension);
        // The same instance: removing the first ship must not rebuild or drop regions in another
        // level.
        assertSame(kept, regions(other.serverLevel).get(0));
        assertTrue(regions(w.serverLevel).isEmpty());
        assertTrue(regions(w.clientLevel).isEmpty());
        // The despawn also drops the ship's cached air positions.
        assertNull(SimpleWaterOccluder.getServerAirPositions(w.shipId));
    }

    @Test
    void shipWithoutEnclosedAirIsNotRescannedUntilMarked() {
        // Filling the air cell with stone leaves the hull with no enclosed air.
        Main w = world("0 61 0 0 0 0", HULL.replace('.', '#'));
        w.tick();
        assertTrue(regions(w.serverLevel).isEmpty());
        w.serverShip.getPlot().setBlockState(plot(1, 1, 1), Blocks.AIR.defaultBlockState());
        w.clientShip.getPlot().setBlockState(plot(1, 1, 1), Blocks.AIR.defaultBlockState());
        // This tick changes nothing: a ship already found without enclosed air is not scanned
        // again, even though both plots now hold air.
        w.tick();
        assertTrue(regions(w.serverLevel).isEmpty());
        // Only after marking does the next tick scan and publish the region to both sides.
        SimpleWaterOccluder.markNeedsRescan(w.shipId);
        w.tick();
        assertEquals(Set.of(plot(1, 1, 1)), cells(w.serverLevel));
        assertEquals(Set.of(plot(1, 1, 1)), cells(w.clientLevel));
    }

    @Test
    void breakEventRescansAndReplacesTheRegion() {
        Main w = world("0 61 0 0 0 0", HULL);
        w.tick();
        WaterOcclusionRegion before = regions(w.serverLevel).get(0);
        // Opening the cell above joins it with plot(1, 1, 1), making a two-cell interior.
        w.serverShip.getPlot().setBlockState(plot(1, 2, 1), Blocks.AIR.defaultBlockState());
        w.clientShip.getPlot().setBlockState(plot(1, 2, 1), Blocks.AIR.defaultBlockState());
        // The event carries no position; posting it makes the next tick rescan, and the region
        // comes back as a new object.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent());
        w.tick();
        assertNotSame(before, regions(w.serverLevel).get(0));
        assertEquals(Set.of(plot(1, 1, 1), plot(1, 2, 1)), cells(w.serverLevel));
        assertEquals(Set.of(plot(1, 1, 1), plot(1, 2, 1)), cells(w.clientLevel));
        // Only the server plot is refilled; the empty scan also clears the cached air positions.
        w.serverShip.getPlot().setBlockState(plot(1, 1, 1), Blocks.STONE.defaultBlockState());
        w.serverShip.getPlot().setBlockState(plot(1, 2, 1), Blocks.STONE.defaultBlockState());
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent());
        w.tick();
        assertTrue(regions(w.serverLevel).isEmpty());
        assertNull(SimpleWaterOccluder.getServerAirPositions(w.shipId));
    }

    @Test
    void clearAllStateForgetsAirPositionsAndBuoyancy() {
        Main w = world("0 61 0 0 0 0", HULL);
        w.tick();
        SimpleWaterOccluder.clearAllState();
        assertNull(SimpleWaterOccluder.getServerAirPositions(w.shipId));
        Vector3d before = velocity(w);
        // With the state cleared, a pre-physics tick must apply no impulse, so the velocity stays
        // exactly as read before.
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(w.serverShips.physicsSystem(), Main.TIME_STEP));
        assertEquals(before, velocity(w));
    }

    @Test
    void buoyancyGrowsWithSubmergedCellsWhateverGravitysSignAndDragOpposesMotion() {
        // The worlds differ only in the head's second number: 61 gives a larger rise than 62, both
        // rises are positive, and 70 gives none.
        double deep = rise(world("0 61 0 0 0 0", BIG_HULL));
        assertTrue(deep > rise(world("0 62 0 0 0 0", BIG_HULL)));
        assertTrue(rise(world("0 62 0 0 0 0", BIG_HULL)) > 0);
        assertEquals(0, rise(world("0 70 0 0 0 0", BIG_HULL)));
        Main upsideDown = world("0 61 0 0 0 0", BIG_HULL);
        // Upward gravity must give the same rise, to 1e-12, so the test expects buoyancy not to
        // follow gravity's sign.
        DimensionPhysicsData.setGravity(upsideDown.serverLevel, new Vector3d(0, 9.8, 0));
        assertEquals(deep, rise(upsideDown), 1e-12);
        // With 4 as the fourth head number, one tick must leave the x velocity below 4; this is
        // the drag in the test's name.
        Main moving = world("0 61 0 4 0 0", BIG_HULL);
        moving.tick();
        assertTrue(velocity(moving).x < 4);
    }

    @Test
    void movingShipClearsPlantsInItsBoxEveryFourthTickOnlyBetween40And63InLoadedChunks() {
        // A stone column from Y 38 to 66 over x 15..16, across chunks 0 and 1.
        String column = String.join("\n\n", Collections.nCopies(29, "#"));
        // The column is 29 single-block layers joined by blank lines.
        Main w = world("15 38 0 4 0 0", column);
        // Unloads chunk 0, which covers x 0 to 15. Kelp at x 15 then sits in an unloaded chunk,
        // while x 16 lies in loaded chunk 1.
        w.serverLevel.loadedChunks.remove(new ChunkPos(0, 0));
        BlockState kelp = Blocks.KELP.defaultBlockState();
        // Each kept kelp tests one limit: Y 39 is below 40, Y 64 is above 63, and (15, 50, 0) lies
        // in the unloaded chunk.
        List<BlockPos> kept = List.of(new BlockPos(16, 39, 0), new BlockPos(16, 64, 0), new BlockPos(15, 50, 0));
        kept.forEach(p -> w.serverLevel.setBlock(p, kelp, 0));
        BlockPos cleared = new BlockPos(16, 50, 0);
        int clearings = 0;
        for (int i = 0; i < 4; i++) {
            // Seagrass is put back before every tick so that each clearing shows; exactly one of
            // the four ticks may turn it to water.
            w.serverLevel.setBlock(cleared, Blocks.SEAGRASS.defaultBlockState(), 0);
            w.tick();
            if (w.serverLevel.getBlockState(cleared) == WATER) clearings++;
        }
        assertEquals(1, clearings);
        kept.forEach(p -> assertSame(kelp, w.serverLevel.getBlockState(p)));
        // The same column with 0 as the fourth head number: four ticks must leave the kelp in
        // place.
        Main still = world("15 38 0 0 0 0", column);
        still.serverLevel.setBlock(cleared, kelp, 0);
        for (int i = 0; i < 4; i++) still.tick();
        assertSame(kelp, still.serverLevel.getBlockState(cleared));
    }

    @Test
    void waterWeighsOneAndStoneKeepsItsOwnMass() {
        // PhysicsBlockPropertyHelper.getMass as shown gives 0.5 to any non-air block without a
        // full collision shape. So 1.0 for water shows the woven code answering for water, while
        // stone's 2.0 still comes from the helper.
        assertEquals(1.0, PhysicsBlockPropertyHelper.getMass(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, WATER));
        assertEquals(2.0, PhysicsBlockPropertyHelper.getMass(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, Blocks.STONE.defaultBlockState()));
    }

    @Test
    void blockChangesAreForwardedAndSableStillHandlesThem() {
        // Looks for the woven handler by its name suffix. The counter then shows that Sable's own
        // body still runs exactly once.
        assertTrue(Arrays.stream(SableCommonEvents.class.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith("sablewaterfix$onBlockChange")));
        int before = SableCommonEvents.handledBlockChanges;
        SableCommonEvents.handleBlockChange(world("0 61 0 0 0 0", HULL).serverLevel, new LevelChunk(), 0, 64, 0, WATER, WATER);
        assertEquals(before + 1, SableCommonEvents.handledBlockChanges);
    }

    @Test
    void sodiumProgramGetsOcclusionUniformsForTranslucentPassesOnly() {
        Main w = world("0 61 0 0 0 0", HULL);
        w.tick();
        // prepare makes the depth buffers only once the client level holds a region, so the tick
        // has to come first.
        SableClient.WATER_OCCLUSION_RENDERER.prepare(w.clientLevel);
        WaterOcclusionRendererAccessor buffers = (WaterOcclusionRendererAccessor) SableClient.WATER_OCCLUSION_RENDERER;
        GlProgram program = new GlProgram(GlStateManager._glCreateProgram());
        ShaderChunkRenderer renderer = new ShaderChunkRenderer(program);
        renderer.begin(new TerrainRenderPass("translucent", true));
        // Uniforms are keyed by program handle. The sampler uniforms hold texture unit numbers,
        // which BOUND_TEXTURES maps back to the bound depth texture ids.
        Map<String, Object> uniforms = GlStateManager.UNIFORMS.get(program.handle());
        assertEquals(buffers.sablewaterfix$getCloseBuffer().getDepthTextureAttachment().getId(), GlStateManager.BOUND_TEXTURES.get((Integer) uniforms.get("SableCloseSampler")));
        assertEquals(buffers.sablewaterfix$getFarBuffer().getDepthTextureAttachment().getId(), GlStateManager.BOUND_TEXTURES.get((Integer) uniforms.get("SableFarSampler")));
        assertEquals(List.of(854f, 480f), uniforms.get("ScreenSize"));
        assertEquals(List.of(1f), uniforms.get("SableWaterOcclusionEnabled"));
        // A non-translucent pass only resets the flag to 0; the other uniforms keep their earlier
        // values.
        renderer.begin(new TerrainRenderPass("solid", false));
        assertEquals(List.of(0f), uniforms.get("SableWaterOcclusionEnabled"));
    }

    @Test
    void levelPlotAccessorReadsTheLogSize() {
        assertEquals(3, ((LevelPlotAccessor) new LevelPlot(new ChunkPos(0, 0), 3)).sablewaterfix$getLogSize());
    }

    @Test
    void setPlotBlockStateWritesThePlotAndSendsOneUpdatePerChange() {
        Main w = world("0 61 0 0 0 0", HULL);
        LevelPlot plot = w.serverShip.getPlot();
        ShipFloodingManager.setPlotBlockState(w.serverLevel, plot, plot(1, 1, 1), WATER);
        ShipFloodingManager.setPlotBlockState(w.serverLevel, plot, plot(1, 1, 1), WATER);
        // Chunk (100, 100) is 1600 >> 4 on both axes, the chunk that holds plot(1, 1, 1).
        assertSame(WATER, plot.getChunk(plot.toLocal(new ChunkPos(100, 100))).getBlockState(plot(1, 1, 1)));
        // The same state written twice yields one block update, so an unchanged write sends none.
        assertEquals(List.of(plot(1, 1, 1)), w.serverLevel.blockUpdates);
    }

    @Test
    void testReflectPrintsBothTypesDeclaredMethods() throws Throwable {
        // Loads TestReflect by name through the test's loader, initialising it, and runs its main
        // with no arguments while stdout is captured.
        String out = capture(false, () -> Class.forName("TestReflect", true, getClass().getClassLoader())
                .getMethod("main", String[].class).invoke(null, (Object) new String[0]));
        assertTrue(out.contains("--- WaterOcclusionRegion Methods ---") && out.contains("addRegion") && out.contains("getVolume"), out);
    }

    @Test
    void interiorScanTakesCoveredCellsOverAFloorAndSlabsAndMissingChunksAsPermeable() {
        // Layer 0 is two stone, layer 1 two air, and layer 2 stone then air. Only the air cell (0,
        // 1, 0) has stone over it; (1, 1, 0), with air above, is left out.
        Main covered = world("0 70 0 0 0 0", "##\n\n..\n\n#.");
        covered.tick();
        assertEquals(Set.of(plot(0, 1, 0)), cells(covered.serverLevel));
        Main slab = world("0 70 0 0 0 0", "###\n###\n###\n\n###\n#.#\n###\n\n###\n#_#\n###");
        slab.tick();
        // The '_' cell at (1, 2, 1) is taken into the region together with the air below it.
        assertEquals(Set.of(plot(1, 1, 1), plot(1, 2, 1)), cells(slab.serverLevel));
        // Air cell (15, 1, 5) has solid blocks on three sides; the fourth, x 16.., is a missing plot chunk.
        Main diagonal = world("0 70 0 0 0 0", ".\n".repeat(5) + ".".repeat(15) + "#\n" + ".\n".repeat(11) + ".".repeat(17) + "#\n\n"
                + ".\n".repeat(4) + ".".repeat(15) + "#\n" + ".".repeat(14) + "#.");
        diagonal.tick();
        // With a missing chunk on its fourth side, the cell counts as open, so no region is made.
        assertTrue(regions(diagonal.serverLevel).isEmpty());
    }

    @Test
    void serverRestoresTheCachedRegionAfterTheContainerRefusedIt() {
        Main w = world("0 61 0 0 0 0", HULL);
        WaterOcclusionContainer<?> container = WaterOcclusionContainer.getContainer(w.serverLevel);
        // Capacity 0 makes the container refuse the region. Raising it lets the next tick put the
        // cached region back, with no block change or rescan mark.
        container.capacity = 0;
        w.tick();
        assertTrue(container.getRegions().isEmpty());
        container.capacity = Integer.MAX_VALUE;
        w.tick();
        assertEquals(Set.of(plot(1, 1, 1)), cells(w.serverLevel));
    }
}
