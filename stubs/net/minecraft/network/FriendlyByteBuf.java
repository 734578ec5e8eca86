// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's write/read helpers.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    private ByteBuffer input() {
        if (in == null) in = ByteBuffer.wrap(out.toByteArray());
        return in;
    }

    private void put(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        in = null;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { put(new byte[]{(byte) (v ? 1 : 0)}); return this; }

    public boolean readBoolean() { return input().get() != 0; }

    public FriendlyByteBuf writeInt(int v) { put(ByteBuffer.allocate(4).putInt(v).array()); return this; }

    public int readInt() { return input().getInt(); }

    /**
     * Writes a fixed four-byte int in this stub, unlike the game, whose VarInt takes one to five
     * bytes, so buffer sizes here differ from real packets.
     */
    public FriendlyByteBuf writeVarInt(int v) { return writeInt(v); }

    public int readVarInt() { return readInt(); }

    public FriendlyByteBuf writeFloat(float v) { put(ByteBuffer.allocate(4).putFloat(v).array()); return this; }

    public float readFloat() { return input().getFloat(); }

    public FriendlyByteBuf writeLong(long v) { put(ByteBuffer.allocate(8).putLong(v).array()); return this; }

    public long readLong() { return input().getLong(); }

    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        put(bytes);
        return this;
    }

    /**
     * No length limit is checked here, unlike the game, which rejects strings longer than its
     * maximum of 32767 characters.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        input().get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
