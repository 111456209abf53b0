// Stand-in for the game's start: an ocean world on a server and a client level, one ship read from a file, ticks and one frame.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.GlStateManager;

import dev.ryanhcode.sable.SableClient;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionRegion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.render.chunk.ShaderChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Main {
    /**
     * Twenty ticks a second as in the game, but main runs them back to back without waiting
     * between them.
     */
    public static final double TIME_STEP = 1 / 20.0;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel serverLevel = new ServerLevel(server);
    public final Level clientLevel = new Level(true);
    public final ServerSubLevelContainer serverShips = new ServerSubLevelContainer(serverLevel);
    public final SubLevelContainer clientShips = new SubLevelContainer(clientLevel);
    public final UUID shipId = UUID.randomUUID();
    public final ServerSubLevel serverShip;
    public final SubLevel clientShip;

    /**
     * An ocean (water over Y 40..63 in chunks -1..1, kelp and seagrass in some columns) on both
     * levels, and the ship of the file. First line: "x y z vx vy vz", the ship's lowest corner in
     * the world and its velocity in blocks per second. Then its layers from the bottom up,
     * separated by blank lines; a line is one Z row, a character one X cell: '#' stone, '_' slab,
     * '.' air.
     */
    public Main(List<String> shipFile) {
        // Each level gets the same blocks written straight in, where in the game a client level
        // receives its chunks from the server.
        for (Level level : List.of(serverLevel, clientLevel)) {
            new WaterOcclusionContainer<>(level);
            for (int x = -16; x < 32; x++)
                for (int z = -16; z < 32; z++)
                    for (int y = 40; y <= 63; y++)
                        level.setBlock(new BlockPos(x, y, z), plantAt(x, y, z).defaultBlockState(), 0);
        }
        double[] head = Arrays.stream(shipFile.get(0).trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
        serverShip = new ServerSubLevel(shipId, readPlot(shipFile), pose(head));
        clientShip = new SubLevel(shipId, readPlot(shipFile), pose(head));
        serverShips.addSubLevel(serverShip);
        clientShips.addSubLevel(clientShip);
        double mass = shipFile.stream().skip(1).mapToLong(l -> l.chars().filter(c -> c != '.').count()).sum();
        RigidBodyHandle body = serverShips.physicsSystem().addBody(serverShip, mass);
        body.applyLinearAndAngularImpulse(new Vector3d(head[3], head[4], head[5]).mul(mass), new Vector3d(), true);
    }

    private static Block plantAt(int x, int y, int z) {
        int column = Math.floorMod(x + 2 * z, 7);
        return column == 0 ? Blocks.KELP : column == 3 && y == 40 ? Blocks.SEAGRASS : Blocks.WATER;
    }

    /** The ship's blocks in a plot far from the world's origin, from Y 64 up. */
    private static LevelPlot readPlot(List<String> shipFile) {
        LevelPlot plot = new LevelPlot(new ChunkPos(100, 100), 2);
        int layer = 0, z = 0;
        for (String line : shipFile.subList(1, shipFile.size())) {
            if (line.isBlank()) {
                layer++;
                z = 0;
                continue;
            }
            for (int x = 0; x < line.length(); x++) {
                Block block = line.charAt(x) == '#' ? Blocks.STONE : line.charAt(x) == '_' ? Blocks.STONE_SLAB : null;
                if (block != null) plot.setBlockState(new BlockPos(1600 + x, 64 + layer, 1600 + z), block.defaultBlockState());
            }
            z++;
        }
        return plot;
    }

    private static Pose3d pose(double[] head) {
        return new Pose3d(new Vector3d(head[0], head[1], head[2]), new Quaterniond(), new Vector3d(1600, 64, 1600));
    }

    /** One game tick: both levels, the server, then Sable's physics. */
    public void tick() {
        serverLevel.tickTime();
        clientLevel.tickTime();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(serverLevel));
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(clientLevel));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(serverShips.physicsSystem(), TIME_STEP));
        serverShips.physicsSystem().tick(TIME_STEP);
    }

    /** Despawns the ship on both sides. */
    public void removeShip() {
        serverShips.removeSubLevel(serverShip);
        clientShips.removeSubLevel(clientShip);
    }

    /** Args: ship file, ticks, player name, and "remove" to despawn the ship and tick once more. */
    public static void main(String[] args) throws Exception {
        // Minecraft's Main parses named launch options such as the user name; here the arguments
        // are positional, and the name falls back to Player when absent.
        ModContainer mod = ModLoader.load(args.length > 2 ? args[2] : "Player");
        Main game = new Main(Files.readAllLines(Path.of(args[0])));
        for (int i = 0; i < Integer.parseInt(args[1]); i++) game.tick();
        if (args.length > 3 && args[3].equals("remove")) {
            game.removeShip();
            game.tick();
        }
        for (Level level : List.of(game.serverLevel, game.clientLevel)) {
            List<WaterOcclusionRegion> regions = WaterOcclusionContainer.getContainer(level).getRegions();
            System.out.println((level.isClientSide() ? "client" : "server") + " regions: " + regions.size()
                    + regions.stream().map(r -> " air cells " + r.getVolume().blocks()).reduce("", String::concat));
        }
        BoundingBox3ic plot = game.serverShip.getPlot().getBoundingBox();
        System.out.println("ship plot box: " + plot);
        Vector3d velocity = game.serverShips.physicsSystem().getPhysicsHandle(game.serverShip).getLinearVelocity(new Vector3d());
        System.out.println("ship position: " + game.serverShip.logicalPose().position() + " velocity: " + velocity);
        System.out.println("kelp and seagrass removed: " + game.serverLevel.blockUpdates.size());
        System.out.println("client sections marked dirty: " + Minecraft.getInstance().levelRenderer.dirtySections);
        BlockState water = Blocks.WATER.defaultBlockState(), stone = Blocks.STONE.defaultBlockState();
        System.out.println("mass of water: " + PhysicsBlockPropertyHelper.getMass(game.serverLevel, BlockPos.ZERO, water)
                + ", of stone: " + PhysicsBlockPropertyHelper.getMass(game.serverLevel, BlockPos.ZERO, stone));
        SableClient.WATER_OCCLUSION_RENDERER.prepare(game.clientLevel);
        GlProgram program = new GlProgram(GlStateManager._glCreateProgram());
        ShaderChunkRenderer renderer = new ShaderChunkRenderer(program);
        for (TerrainRenderPass pass : List.of(new TerrainRenderPass("solid", false), new TerrainRenderPass("translucent", true))) {
            renderer.begin(pass);
            System.out.println(pass.name() + " pass uniforms: " + GlStateManager.UNIFORMS.get(program.handle()) + ", texture units: " + GlStateManager.BOUND_TEXTURES);
        }
        mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(f -> Minecraft.getInstance().setScreen(f.createScreen(mod, null)));
        System.out.println("screen opened: " + Minecraft.getInstance().screen.getClass().getSimpleName());
    }
}
