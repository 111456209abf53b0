// Stand-in for Minecraft's GL wrapper: records, per program, the uniforms set, and which texture is bound to which unit.
package com.mojang.blaze3d.platform;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlStateManager {
    private static final int GL_TEXTURE0 = 0x84C0;
    private static int nextName = 1;
    private static int program;
    private static int activeTexture = GL_TEXTURE0;
    private static final Map<Integer, List<String>> LOCATIONS = new HashMap<>();
    /** Per program: uniform name to an Integer or a List of Floats. */
    public static final Map<Integer, Map<String, Object>> UNIFORMS = new HashMap<>();
    /** Texture unit number to bound texture. */
    public static final Map<Integer, Integer> BOUND_TEXTURES = new HashMap<>();

    public static int _genTexture() { return nextName++; }
    public static int _glCreateProgram() { return nextName++; }
    public static int _getActiveTexture() { return activeTexture; }

    public static void _glUseProgram(int program) {
        GlStateManager.program = program;
    }

    /**
     * Unlike OpenGL, which gives -1 for a name the linked program does not use, this stub gives
     * any name a location: its index in the order this program's names were first asked for.
     */
    public static int _glGetUniformLocation(int program, CharSequence name) {
        List<String> names = LOCATIONS.computeIfAbsent(program, p -> new ArrayList<>());
        if (!names.contains(name.toString())) names.add(name.toString());
        return names.indexOf(name.toString());
    }

    public static void _glUniform1i(int location, int value) {
        set(location, value);
    }

    public static void _glUniform1(int location, FloatBuffer value) {
        set(location, floats(value));
    }

    public static void _glUniform2(int location, FloatBuffer value) {
        set(location, floats(value));
    }

    public static void _activeTexture(int texture) {
        activeTexture = texture;
    }

    public static void _bindTexture(int texture) {
        BOUND_TEXTURES.put(activeTexture - GL_TEXTURE0, texture);
    }

    private static List<Float> floats(FloatBuffer buffer) {
        List<Float> values = new ArrayList<>();
        for (int i = buffer.position(); i < buffer.limit(); i++) values.add(buffer.get(i));
        return values;
    }

    private static void set(int location, Object value) {
        UNIFORMS.computeIfAbsent(program, p -> new HashMap<>()).put(LOCATIONS.get(program).get(location), value);
    }
}
