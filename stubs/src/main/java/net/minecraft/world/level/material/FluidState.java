// Stand-in for Minecraft's FluidState: empty or water.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState(FluidTags.WATER);
    private final TagKey tag;

    private FluidState(TagKey tag) {
        this.tag = tag;
    }

    public boolean is(TagKey tag) {
        return tag.equals(this.tag);
    }

    /** The block this fluid stands as on its own. */
    public BlockState createLegacyBlock() {
        return (tag == null ? Blocks.AIR : Blocks.WATER).defaultBlockState();
    }
}
