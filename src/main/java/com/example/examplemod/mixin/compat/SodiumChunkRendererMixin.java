package com.example.examplemod.mixin.compat;

import com.example.examplemod.client.SodiumWaterOcclusionBridge;

import java.lang.reflect.Field;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks Sodium's chunk shader renderer so that the active terrain shader
 * program receives the water-occlusion uniforms after {@code begin}.
 *
 * <p>The mixin is {@link Pseudo @Pseudo}, so it is skipped when the target
 * class is missing. Reflection is used to reach Sodium's types; after the
 * first failed lookup the hook disables itself.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.ShaderChunkRenderer", remap = false)
public abstract class SodiumChunkRendererMixin {

    // Cached across mixin instances.
    private static Field sablewaterfix$activeProgramField;
    /**
     * This flag is set once and never reset, so one failed lookup or reflective call disables the
     * hook for the rest of the session.
     */
    private static boolean sablewaterfix$lookupFailed;

    /**
     * With require = 0 a missing begin method does not fail loading. TAIL runs after begin has
     * finished, so activeProgram holds whatever begin left.
     */
    @Inject(method = "begin", at = @At("TAIL"), remap = false, require = 0)
    private void sablewaterfix$applyOcclusionUniforms(@Coerce Object pass, CallbackInfo ci) {
        if (sablewaterfix$lookupFailed) {
            return;
        }
        try {
            Field f = sablewaterfix$activeProgramField;
            if (f == null) {
                // The search starts at the runtime class and walks upward, because the field may
                // be declared on a superclass.
                f = findActiveProgramField(getClass());
                if (f == null) {
                    sablewaterfix$lookupFailed = true;
                    return;
                }
                f.setAccessible(true);
                sablewaterfix$activeProgramField = f;
            }
            Object program = f.get(this);
            // If no program is active, this pass is skipped without marking the lookup as failed.
            if (program == null) {
                return;
            }
            int handle = (Integer) program.getClass().getMethod("handle").invoke(program);
            // Whether the pass being rendered is translucent.
            boolean translucent = (Boolean) pass.getClass().getMethod("isTranslucent").invoke(pass);
            SodiumWaterOcclusionBridge.applyToProgram(handle, translucent);
        } catch (ReflectiveOperationException e) {
            sablewaterfix$lookupFailed = true;
        }
    }

    private static Field findActiveProgramField(Class<?> from) {
        Class<?> c = from;
        while (c != null) {
            try {
                return c.getDeclaredField("activeProgram");
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}
