package com.example.examplemod.mixin.compat;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for LevelPlot's logSize field.
 */
@Mixin(value = LevelPlot.class, remap = false)
public interface LevelPlotAccessor {
    /**
     * Get the log size of the plot.
     */
    @Accessor("logSize")
    int sablewaterfix$getLogSize();
}
