// Stand-in for Sable's block physics properties: a full block weighs 2.0, any other non-air block 0.5.
package dev.ryanhcode.sable.physics.config.block_properties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class PhysicsBlockPropertyHelper {
    public static double getMass(BlockGetter level, BlockPos pos, BlockState state) {
        if (state.isAir()) return 0.0;
        return state.isCollisionShapeFullBlock(level, pos) ? 2.0 : 0.5;
    }
}
