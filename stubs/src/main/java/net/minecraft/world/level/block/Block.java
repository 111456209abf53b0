// Stand-in for Minecraft's Block: a description id, a collision shape and the fluid it holds.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public static final int UPDATE_ALL = 3;
    private final String descriptionId;
    public final VoxelShape shape;
    public final FluidState fluid;
    /**
     * Each block has only this state; Minecraft's have one per property combination.
     */
    private final BlockState defaultState = new BlockState(this);

    public Block(String descriptionId, VoxelShape shape, FluidState fluid) {
        this.descriptionId = descriptionId;
        this.shape = shape;
        this.fluid = fluid;
    }

    public String getDescriptionId() { return descriptionId; }
    public BlockState defaultBlockState() { return defaultState; }
}
