// Stand-in for Sable's SubLevelContainer: the sub-levels (ships) of one level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    protected final List<SubLevel> subLevels = new ArrayList<>();

    public SubLevelContainer(Level level) {
        CONTAINERS.put(level, this);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SubLevelContainer> T getContainer(Level level) {
        return (T) CONTAINERS.get(level);
    }

    public List<? extends SubLevel> getAllSubLevels() {
        return subLevels;
    }

    public void addSubLevel(SubLevel subLevel) {
        subLevels.add(subLevel);
    }

    public void removeSubLevel(SubLevel subLevel) {
        subLevels.remove(subLevel);
    }
}
