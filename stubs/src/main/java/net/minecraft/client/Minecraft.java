// Stand-in for Minecraft's client: the player, the window, the level renderer and the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static Minecraft instance;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final User user;
    private final Window window;
    public Screen screen;

    public Minecraft(User user, Window window) {
        this.user = user;
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public User getUser() { return user; }
    public Window getWindow() { return window; }

    /**
     * Only stores it; Minecraft also removes the old screen and initialises this one.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
