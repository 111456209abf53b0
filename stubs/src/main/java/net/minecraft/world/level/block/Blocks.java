// Stand-in for Minecraft's Blocks: the blocks this project and its start use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = new Block("block.minecraft.air", VoxelShape.EMPTY, FluidState.EMPTY);
    public static final Block STONE = new Block("block.minecraft.stone", VoxelShape.BLOCK, FluidState.EMPTY);
    /**
     * Only the bottom half of a slab; Minecraft slabs also have top and double states.
     */
    public static final Block STONE_SLAB = new Block("block.minecraft.stone_slab", new VoxelShape(0, 0, 0, 1, 0.5, 1), FluidState.EMPTY);
    public static final Block WATER = new Block("block.minecraft.water", VoxelShape.EMPTY, FluidState.WATER);
    public static final Block KELP = new Block("block.minecraft.kelp", VoxelShape.EMPTY, FluidState.WATER);
    public static final Block SEAGRASS = new Block("block.minecraft.seagrass", VoxelShape.EMPTY, FluidState.WATER);
}
