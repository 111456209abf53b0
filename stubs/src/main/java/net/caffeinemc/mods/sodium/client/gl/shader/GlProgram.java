// Stand-in for Sodium's GlProgram: a GL program handle.
package net.caffeinemc.mods.sodium.client.gl.shader;

public record GlProgram(int handle) {
}
