// Stand-in for Veil's AdvancedFbo: a framebuffer with a depth texture.
package foundry.veil.api.client.render.framebuffer;

import com.mojang.blaze3d.platform.GlStateManager;

public class AdvancedFbo {
    private final TextureAttachment depth = new TextureAttachment(GlStateManager._genTexture());

    public TextureAttachment getDepthTextureAttachment() { return depth; }

    public record TextureAttachment(int id) {
        public int getId() { return id; }
    }
}
