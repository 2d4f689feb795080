// Stand-in for Minecraft 1.19.2's net.minecraft.network.FriendlyByteBuf: a heap byte buffer with varints, strings, positions and item stacks.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /**
     * Copies source's readable bytes, so this buffer and source move independently; Minecraft's
     * FriendlyByteBuf wraps source and delegates every call to it.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(UnpooledByteBufAllocator.DEFAULT, Math.max(256, source.readableBytes()), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }

    public BlockPos m_130135_() {
        long p = readLong();
        return new BlockPos((int) (p >> 38), (int) (p << 52 >> 52), (int) (p << 26 >> 38));
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Minecraft throws netty's EncoderException here and also caps the encoded byte length.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len < 0 || len > maxLength * 3) throw new IllegalStateException("Bad string length " + len);
        String s = toString(readerIndex(), len, StandardCharsets.UTF_8);
        skipBytes(len);
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130083_(Component c) { return m_130072_(Component.Serializer.m_130703_(c), 262144); }

    public Component m_130238_() { return Component.Serializer.m_130701_(m_130136_(262144)); }

    public FriendlyByteBuf m_130055_(ItemStack stack) {
        // Writes the whole saved stack as NBT; Minecraft writes the item id as a varint, the count
        // as a byte, then the tag.
        writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            try {
                NbtIo.m_128941_(stack.m_41739_(new net.minecraft.nbt.CompoundTag()), new ByteBufOutputStream(this));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return this;
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        try {
            return ItemStack.m_41712_(NbtIo.m_128928_(new ByteBufInputStream(this)));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
