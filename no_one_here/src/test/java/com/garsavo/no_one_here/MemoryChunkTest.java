package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.IntSummaryStatistics;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** The world sits in a saves folder beside another save, whose built-on chunks the structure level's far chunks copy. */
class MemoryChunkTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        Path saves = Files.createTempDirectory("saves");
        writeSave(saves.resolve("other"));
        game = Launcher.start(Files.createDirectories(saves.resolve("world")));
    }

    @Test
    void aPieceCopiedFromAnotherSaveSpansAtMostFiveChunksEachWay() {
        // The cell of chunks x 40..49, z 0..9, loaded from its four quarters (the view reaches 4 chunks).
        for (int[] at : new int[][] {{712, 72}, {728, 72}, {712, 88}, {728, 88}}) {
            game.run("/tp no_one_here:structure " + at[0] + " 90 " + at[1]);
            game.run("tick 1");
        }
        ServerLevel level = game.getPlayer().m_9236_();
        IntSummaryStatistics xs = new IntSummaryStatistics(), zs = new IntSummaryStatistics();
        for (int cx = 40; cx < 50; cx++) for (int cz = 0; cz < 10; cz++) for (int y = 1; y < 127; y++)
            if (level.m_8055_(new BlockPos(cx * 16 + 8, y, cz * 16 + 8)).m_60713_(Blocks.f_50076_)) {
                xs.accept(cx);
                zs.accept(cz);
                break;
            }
        assertTrue(xs.getCount() > 0, "a piece was copied");
        assertTrue(xs.getMax() - xs.getMin() < 5 && zs.getMax() - zs.getMin() < 5, "chunks x " + xs + ", z " + zs);
    }

    // A save whose region r.0.0 holds the same built-on chunk in all 32 x 32 places (every header entry
    // points at one sector): a brick floor at y 64 and a crafting table on it.
    private static void writeSave(Path save) throws IOException {
        Files.createDirectories(save.resolve("region"));
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(save.resolve("level.dat")))) {
            out.write(new byte[] {10, 0, 0, 0});
        }
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        try (DataOutputStream nbt = new DataOutputStream(new DeflaterOutputStream(chunk))) {
            nbt.writeByte(10);
            nbt.writeUTF("");
            nbt.writeByte(9);
            nbt.writeUTF("sections");
            nbt.writeByte(10);
            nbt.writeInt(1);
            nbt.writeByte(1);
            nbt.writeUTF("Y");
            nbt.writeByte(4);
            nbt.writeByte(10);
            nbt.writeUTF("block_states");
            nbt.writeByte(9);
            nbt.writeUTF("palette");
            nbt.writeByte(10);
            nbt.writeInt(3);
            for (String id : new String[] {"air", "bricks", "crafting_table"}) {
                nbt.writeByte(8);
                nbt.writeUTF("Name");
                nbt.writeUTF("minecraft:" + id);
                nbt.writeByte(0);
            }
            // 4 bits a block, 16 to a long: the bottom layer all bricks (1), then the table (2) above the first.
            nbt.writeByte(12);
            nbt.writeUTF("data");
            nbt.writeInt(256);
            for (int i = 0; i < 256; i++) nbt.writeLong(i < 16 ? 0x1111111111111111L : i == 16 ? 2L : 0L);
            nbt.writeByte(0);
            nbt.writeByte(0);
            nbt.writeByte(0);
        }
        byte[] data = chunk.toByteArray();
        ByteBuffer region = ByteBuffer.allocate(8192 + 4096);
        for (int i = 0; i < 1024; i++) region.putInt(i * 4, 2 << 8 | 1);
        region.putInt(8192, data.length + 1).put(8196, (byte) 2).put(8197, data);
        Files.write(save.resolve("region").resolve("r.0.0.mca"), region.array());
    }
}
