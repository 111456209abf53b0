// Stand-in for Sable's BoundedBitVolume3i: a set of cells, one bit each, within their bounding box.
package dev.ryanhcode.sable.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;

public class BoundedBitVolume3i {
    private final int minX, minY, minZ, sizeX, sizeY, sizeZ;
    private final BitSet bits = new BitSet();

    private BoundedBitVolume3i(int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }

    /** The volume holding exactly the given cells, or null when there are none. */
    public static BoundedBitVolume3i fromBlocks(List<BlockPos> blocks) {
        if (blocks.isEmpty()) return null;
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE}, max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : blocks) {
            int[] c = {p.getX(), p.getY(), p.getZ()};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], c[i]);
                max[i] = Math.max(max[i], c[i]);
            }
        }
        BoundedBitVolume3i volume = new BoundedBitVolume3i(min[0], min[1], min[2], max[0] - min[0] + 1, max[1] - min[1] + 1, max[2] - min[2] + 1);
        for (BlockPos p : blocks) {
            volume.bits.set(((p.getX() - min[0]) * volume.sizeY + p.getY() - min[1]) * volume.sizeZ + p.getZ() - min[2]);
        }
        return volume;
    }

    /** The cells that are set. */
    public List<BlockPos> blocks() {
        List<BlockPos> blocks = new ArrayList<>();
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            blocks.add(new BlockPos(minX + i / (sizeY * sizeZ), minY + i / sizeZ % sizeY, minZ + i % sizeZ));
        }
        return blocks;
    }
}
