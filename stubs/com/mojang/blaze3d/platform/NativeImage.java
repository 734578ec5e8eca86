// Stand-in for Blaze3D's NativeImage: an RGBA pixel buffer; read() decodes a PNG's size (pixels stay blank).
package com.mojang.blaze3d.platform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] signature = new byte[8];
        data.readFully(signature);
        if ((signature[0] & 0xFF) != 0x89 || signature[1] != 'P' || signature[2] != 'N' || signature[3] != 'G') {
            throw new IOException("Bad PNG Signature");
        }
        data.readInt(); // IHDR length
        byte[] type = new byte[4];
        data.readFully(type);
        if (!"IHDR".equals(new String(type, java.nio.charset.StandardCharsets.US_ASCII))) {
            throw new IOException("Missing IHDR");
        }
        return new NativeImage(data.readInt(), data.readInt(), true);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int yy = Math.max(0, y); yy < Math.min(height, y + h); yy++) {
            for (int xx = Math.max(0, x); xx < Math.min(width, x + w); xx++) {
                pixels[yy * width + xx] = abgr;
            }
        }
    }

    /**
     * Does nothing in this stub, unlike Blaze3D, where close frees the image's native memory.
     */
    @Override public void close() {}
}
