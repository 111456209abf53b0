// Stand-in for Sable's BoundingBox3ic: an integer box, bounds inclusive.
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3ic(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
}
