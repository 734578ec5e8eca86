// Stand-in for Minecraft's AbstractTexture: a GPU texture (here only its filter flags).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    /**
     * Frees nothing here; the game frees the texture's GPU memory on close.
     */
    @Override public void close() {}
}
