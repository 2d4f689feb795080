// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.StructureStart: a generated structure instance — its structure, start chunk and piece boxes; valid when it has pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, null, List.of());

    private final Structure structure;
    private final ChunkPos chunk;
    private final List<BoundingBox> pieces;

    public StructureStart(Structure structure, ChunkPos chunk, List<BoundingBox> pieces) {
        this.structure = structure;
        this.chunk = chunk;
        this.pieces = List.copyOf(pieces);
    }

    public boolean m_73603_() { return !pieces.isEmpty(); }

    public Structure structure() { return structure; }
    public ChunkPos chunkPos() { return chunk; }
    public List<BoundingBox> pieces() { return pieces; }
}
