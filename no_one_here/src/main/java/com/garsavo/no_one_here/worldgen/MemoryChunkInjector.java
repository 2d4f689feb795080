/*
 * Picks chunks from other local Minecraft saves that look built on by a player and copies their
 * blocks into chunks of the world being generated whose blocks reach 500 or more, or -500 or less,
 * on either axis. On first use for a world root, candidates() scans saves folders and reads
 * sampled chunks straight from .mca region files. It keeps connected pieces of up to 5x5 usable
 * chunks as candidates, cached in static fields. tryInject maps each boundary chunk to a
 * 10x10-chunk cell, where a random seeded from the level and the cell picks one candidate and its
 * placement. It then reads the matching source chunk, falls back to other candidates if that chunk
 * fails scoring, and writes its sections in at a vertical offset fitted to target terrain.
 */
package com.garsavo.no_one_here.worldgen;

import com.garsavo.no_one_here.No_one_here;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only helper; all state lives in the three cache fields below, which are written only
 * inside the synchronized candidates method.
 */
final class MemoryChunkInjector {
    /**
     * Block coordinate, not chunk: chunk 31 covers x 496..511 and qualifies, while chunk 30
     * (480..495) does not.
     */
    private static final int TARGET_BOUNDARY = 500;
    /**
     * Cell edge in chunks; each cell holds at most one placed piece, so pieces in neighbouring
     * cells never overlap.
     */
    private static final int CLUSTER_CELL_SIZE = 10;
    /**
     * Limits a piece's bounding box to 5x5 chunks, so its occupancy mask needs at most 25 bits and
     * fits in an int.
     */
    private static final int MAX_MEMORY_PIECE_SIZE = 5;
    /**
     * Minimum number of source columns with a surface block for a chunk to count as usable.
     */
    private static final int MIN_SURFACE_COLUMNS = 32;
    /**
     * A usable chunk's highest surface block must be at or below this y.
     */
    private static final int MAX_SOURCE_SURFACE_Y = 92;
    /**
     * A usable chunk's highest and lowest surface columns may differ by at most this many blocks.
     */
    private static final int MAX_SOURCE_SURFACE_SPAN = 24;
    /**
     * Scan caps: newest worlds per saves folder, region files per world, total candidates, and
     * candidates kept per world.
     */
    private static final int MAX_WORLDS = 12;
    private static final int MAX_REGIONS_PER_WORLD = 96;
    private static final int MAX_CANDIDATES = 320;
    private static final int MAX_CANDIDATES_PER_WORLD = 48;
    /**
     * The region header is two 4 KiB tables of 1024 entries each, the first holding each chunk's
     * sector location.
     */
    private static final int REGION_HEADER_BYTES = 8192;
    private static final int SECTOR_BYTES = 4096;

    /**
     * Cache key: the normalized save folder that cachedCandidates was built for.
     */
    private static Path cachedWorldRoot;
    /**
     * An empty result is cached like any other, so a scan that finds nothing is not repeated for
     * the same world.
     */
    private static List<Candidate> cachedCandidates = List.of();
    /**
     * Set after the first scan; together with the root check it decides whether candidates()
     * rescans.
     */
    private static boolean scanned;

    private MemoryChunkInjector() {
    }

    /**
     * Replaces a boundary chunk with a chunk copied from another local save, if one fits.
     * Memory chunks are either injected whole or left generated.
     */
    static boolean tryInject(WorldGenLevel level, int minX, int minZ, RandomSource random) {
        // Arithmetic shift floors for negatives too: minX -17 gives chunk -2.
        int chunkX = minX >> 4;
        int chunkZ = minZ >> 4;
        if (!isMemoryChunk(chunkX, chunkZ)) {
            return false;
        }

        // The first call for a world root runs the full disk scan inside this worldgen call.
        List<Candidate> candidates = candidates(level);
        if (candidates.isEmpty()) {
            return false;
        }

        // The cluster depends only on the seed value, the cell and the candidate list, so every
        // chunk of a cell computes the same cluster on its own; contains then tests the piece
        // mask.
        MemoryCluster cluster = clusterFor(level.m_7328_(), chunkX, chunkZ, candidates);
        if (cluster == null || !cluster.contains(chunkX, chunkZ)) {
            return false;
        }

        Candidate candidate = candidates.get(cluster.candidateIndex);
        // The chunk's offset from the piece's target corner is added to the candidate's min
        // corner. Example: cell origin (50,0), piece local (3,2), target chunk (54,3) gives offset
        // (1,1), so source (candidate.chunkX+1, candidate.chunkZ+1).
        int sourceChunkX = candidate.chunkX + (chunkX - cluster.targetOriginChunkX());
        int sourceChunkZ = candidate.chunkZ + (chunkZ - cluster.targetOriginChunkZ());
        // The source chunk can sit in a neighbouring region file when the piece crosses a region
        // edge, so the file is rebuilt from the candidate's folder.
        Path sourceRegion = regionFileFor(candidate.regionFile.getParent(), sourceChunkX, sourceChunkZ);

        try {
            CompoundTag chunk = readChunk(sourceRegion, sourceChunkX, sourceChunkZ);
            // The source is read and scored again here. A null or failing chunk goes to the
            // fallback, but an IOException, such as a missing region file, skips the fallback and
            // ends in the catch below.
            if (chunk == null || !isUsableMemoryChunk(chunk)) {
                SourceChunk fallback = fallbackSourceChunk(candidates, cluster, chunkX, chunkZ);
                if (fallback == null) {
                    return false;
                }
                sourceRegion = fallback.regionFile;
                sourceChunkX = fallback.chunkX;
                sourceChunkZ = fallback.chunkZ;
                chunk = fallback.chunk;
            }

            if (chunk == null) {
                return false;
            }

            // Blocks are written straight into the level; returning true tells the caller this
            // chunk was replaced.
            injectChunk(level, minX, minZ, chunk, random);
            No_one_here.LOGGER.info("Injected memory cluster chunk [{} {}] from {} into Structure chunk [{} {}]", sourceChunkX, sourceChunkZ, sourceRegion.getFileName(), chunkX, chunkZ);
            return true;
        } catch (Exception exception) {
            No_one_here.LOGGER.warn("Failed to inject memory chunk from {}", sourceRegion, exception);
            return false;
        }
    }

    /**
     * The cell uses floor division, so chunk -1 lands in cell -1 with origin -10. The piece offset
     * is drawn from 0 to 10 - size, e.g. a 3-wide piece gets 8 positions 0..7, keeping it inside
     * the cell. The draw order, first the index and then x and z, is fixed, so changing it
     * reshuffles every world.
     */
    private static MemoryCluster clusterFor(long levelSeed, int chunkX, int chunkZ, List<Candidate> candidates) {
        int cellX = Math.floorDiv(chunkX, CLUSTER_CELL_SIZE);
        int cellZ = Math.floorDiv(chunkZ, CLUSTER_CELL_SIZE);
        // Mixing the cell coordinates into the seed value gives each cell its own repeatable
        // stream of draws.
        long seed = mix(levelSeed, cellX, cellZ);
        RandomSource random = RandomSource.m_216335_(seed);
        int originChunkX = cellX * CLUSTER_CELL_SIZE;
        int originChunkZ = cellZ * CLUSTER_CELL_SIZE;
        int candidateIndex = random.m_188503_(candidates.size());
        Candidate candidate = candidates.get(candidateIndex);
        int pieceLocalX = random.m_188503_(Math.max(1, CLUSTER_CELL_SIZE - candidate.sizeX + 1));
        int pieceLocalZ = random.m_188503_(Math.max(1, CLUSTER_CELL_SIZE - candidate.sizeZ + 1));
        return new MemoryCluster(originChunkX, originChunkZ, CLUSTER_CELL_SIZE, CLUSTER_CELL_SIZE,
                candidateIndex, pieceLocalX, pieceLocalZ, candidate.sizeX, candidate.sizeZ, candidate.mask);
    }

    /**
     * The search starts at an index spread by the chunk's place in the piece: candidateIndex 4
     * with local (1,2) gives 4 + 31 + 34 = 69 modulo the list size. It then tries up to 12
     * consecutive candidates, wrapping around.
     */
    private static SourceChunk fallbackSourceChunk(List<Candidate> candidates, MemoryCluster cluster, int chunkX, int chunkZ) {
        int localX = chunkX - cluster.targetOriginChunkX();
        int localZ = chunkZ - cluster.targetOriginChunkZ();
        int start = Math.floorMod(cluster.candidateIndex + localX * 31 + localZ * 17, candidates.size());
        for (int i = 0; i < Math.min(candidates.size(), 12); i++) {
            Candidate candidate = candidates.get((start + i) % candidates.size());
            // The local offset is clamped into the candidate's bounding box, e.g. local (4,1)
            // against a 2x3 candidate gives offset (1,1); the candidate's mask is not consulted
            // here.
            int sourceChunkX = candidate.chunkX + Math.min(localX, candidate.sizeX - 1);
            int sourceChunkZ = candidate.chunkZ + Math.min(localZ, candidate.sizeZ - 1);
            try {
                CompoundTag chunk = readChunk(regionFileFor(candidate.regionFile.getParent(), sourceChunkX, sourceChunkZ), sourceChunkX, sourceChunkZ);
                if (chunk == null || !isUsableMemoryChunk(chunk)) {
                    continue;
                }
                // The first chunk that reads and passes isUsableMemoryChunk wins; an IOException
                // moves on to the next candidate, while other exceptions propagate to tryInject.
                return new SourceChunk(regionFileFor(candidate.regionFile.getParent(), sourceChunkX, sourceChunkZ), sourceChunkX, sourceChunkZ, chunk);
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * A chunk qualifies if either axis reaches the boundary, so the qualifying area is everything
     * outside a square around the origin.
     */
    private static boolean isMemoryChunk(int chunkX, int chunkZ) {
        return chunkTouchesBoundary(chunkX) || chunkTouchesBoundary(chunkZ);
    }

    /**
     * Example: chunk -32 covers -512..-497, and -512 <= -500, so it qualifies; chunk -31 covers
     * -496..-481 and does not.
     */
    private static boolean chunkTouchesBoundary(int chunkCoord) {
        int min = chunkCoord * 16;
        int max = min + 15;
        return min <= -TARGET_BOUNDARY || max >= TARGET_BOUNDARY;
    }

    /**
     * Deterministic 64-bit scramble: x and z are widened to long, multiplied into the seed, then
     * spread by three xor-shift steps and two multiplies so nearby cells get unrelated seeds.
     */
    private static long mix(long seed, int x, int z) {
        long value = seed ^ 0x9E3779B97F4A7C15L;
        value ^= x * 0xBF58476D1CE4E5B9L;
        value ^= z * 0x94D049BB133111EBL;
        value ^= (value >>> 30);
        value *= 0xBF58476D1CE4E5B9L;
        value ^= (value >>> 27);
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    /**
     * Synchronized so concurrent worldgen threads share one scan; other callers wait while it
     * runs. The world root is normalized so the cache check and the current-world exclusion in the
     * scan compare the same path form.
     */
    private static synchronized List<Candidate> candidates(WorldGenLevel level) {
        MinecraftServer server = level.m_6018_().m_7654_();
        Path worldRoot = server.m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize();
        Path savesRoot = worldRoot.getParent();
        // With no parent folder there is nothing to scan; this returns before the cache is
        // touched.
        if (savesRoot == null) {
            return List.of();
        }

        if (scanned && worldRoot.equals(cachedWorldRoot)) {
            return cachedCandidates;
        }

        cachedWorldRoot = worldRoot;
        cachedCandidates = scanCandidates(findSavesRoots(savesRoot), worldRoot);
        scanned = true;
        No_one_here.LOGGER.info("Structure memory chunks: found {} candidate chunk(s)", cachedCandidates.size());
        return cachedCandidates;
    }

    /**
     * The LinkedHashSet drops duplicate normalized paths and keeps insertion order. The current
     * saves folder is therefore scanned first and can fill the candidate cap before the other
     * locations are reached.
     */
    private static List<Path> findSavesRoots(Path currentSavesRoot) {
        Set<Path> roots = new LinkedHashSet<>();
        addSavesRoot(roots, currentSavesRoot);

        Path minecraftRoot = findMinecraftRoot(currentSavesRoot);
        if (minecraftRoot != null) {
            addSavesRoot(roots, minecraftRoot.resolve("saves"));
        }

        String appData = System.getenv("APPDATA");
        if (appData != null && !appData.isBlank()) {
            addSavesRoot(roots, Path.of(appData, ".minecraft", "saves"));
        }

        String userHome = System.getProperty("user.home");
        if (userHome != null && !userHome.isBlank()) {
            Path home = Path.of(userHome);
            addSavesRoot(roots, home.resolve(".minecraft").resolve("saves"));
            addSavesRoot(roots, home.resolve("AppData").resolve("Roaming").resolve(".minecraft").resolve("saves"));
        }

        return List.copyOf(roots);
    }

    /**
     * Walks up from the given path itself and returns the nearest folder named .minecraft, in any
     * case, or null at the filesystem root.
     */
    private static Path findMinecraftRoot(Path path) {
        Path current = path.toAbsolutePath().normalize();
        while (current != null) {
            Path name = current.getFileName();
            if (name != null && ".minecraft".equalsIgnoreCase(name.toString())) {
                return current;
            }
            current = current.getParent();
        }
        return null;
    }

    /**
     * Only existing directories are added, so missing locations from environment or home paths are
     * silently skipped.
     */
    private static void addSavesRoot(Set<Path> roots, Path root) {
        Path normalized = root.toAbsolutePath().normalize();
        if (Files.isDirectory(normalized)) {
            roots.add(normalized);
        }
    }

    /**
     * Stops moving to further saves folders once the total cap is reached.
     */
    private static List<Candidate> scanCandidates(List<Path> savesRoots, Path currentWorldRoot) {
        List<Candidate> candidates = new ArrayList<>();
        for (Path savesRoot : savesRoots) {
            scanCandidates(savesRoot, currentWorldRoot, candidates);
            if (candidates.size() >= MAX_CANDIDATES) {
                break;
            }
        }
        return List.copyOf(candidates);
    }

    /**
     * Keeps directories that are not the current world, have a level.dat and are not flat. It
     * sorts them newest first by modified time, breaks ties by lowercase folder name, and keeps
     * the first 12.
     */
    private static void scanCandidates(Path savesRoot, Path currentWorldRoot, List<Candidate> candidates) {
        try (Stream<Path> worlds = Files.list(savesRoot)) {
            List<Path> worldRoots = worlds
                    .filter(Files::isDirectory)
                    .filter(path -> !path.toAbsolutePath().normalize().equals(currentWorldRoot))
                    .filter(path -> Files.exists(path.resolve("level.dat")))
                    .filter(path -> !isFlatWorld(path))
                    .sorted(Comparator.comparingLong(MemoryChunkInjector::worldModifiedTime).reversed()
                            .thenComparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .limit(MAX_WORLDS)
                    .toList();

            for (Path worldRoot : worldRoots) {
                int before = candidates.size();
                scanWorldRegions(worldRoot, candidates);
                int added = candidates.size() - before;
                // The trim runs after the whole world was scanned, so all of its listed regions
                // are read; the first 48 additions in region-name order are kept.
                if (added > MAX_CANDIDATES_PER_WORLD) {
                    candidates.subList(before + MAX_CANDIDATES_PER_WORLD, candidates.size()).clear();
                }
                if (candidates.size() >= MAX_CANDIDATES) {
                    return;
                }
            }
        } catch (IOException exception) {
            // A folder that cannot be listed is logged and skipped; candidates already added stay.
            No_one_here.LOGGER.warn("Failed to scan saves root {} for Structure memory chunks", savesRoot, exception);
        }
    }

    /**
     * Prefers level.dat's time, then the folder's time. A world with neither gets 0 and sorts last
     * under the reversed comparator.
     */
    private static long worldModifiedTime(Path worldRoot) {
        try {
            return Files.getLastModifiedTime(worldRoot.resolve("level.dat")).toMillis();
        } catch (IOException ignored) {
            try {
                return Files.getLastModifiedTime(worldRoot).toMillis();
            } catch (IOException ignoredAgain) {
                return 0L;
            }
        }
    }

    /**
     * Any failure to open or parse level.dat marks the world as flat, which excludes it from
     * scanning.
     */
    private static boolean isFlatWorld(Path worldRoot) {
        try (InputStream input = Files.newInputStream(worldRoot.resolve("level.dat"))) {
            CompoundTag root = NbtIo.m_128939_(input);
            return containsFlatGenerator(root);
        } catch (Exception exception) {
            return true;
        }
    }

    /**
     * Searches the whole tag tree, so a flat marker in any nested compound or list excludes the
     * world: generatorName equal to flat in any case, or type exactly minecraft:flat.
     */
    private static boolean containsFlatGenerator(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            if ("flat".equalsIgnoreCase(compound.m_128461_("generatorName"))) {
                return true;
            }
            if ("minecraft:flat".equals(compound.m_128461_("type"))) {
                return true;
            }
            for (String key : compound.m_128431_()) {
                if (containsFlatGenerator(compound.m_128423_(key))) {
                    return true;
                }
            }
        } else if (tag instanceof ListTag list) {
            for (Tag child : list) {
                if (containsFlatGenerator(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Region files are taken in file-name string order, so r.-1.0.mca sorts before r.0.0.mca, and
     * only the first 96 are scanned.
     */
    private static void scanWorldRegions(Path worldRoot, List<Candidate> candidates) throws IOException {
        Path regionDir = worldRoot.resolve("region");
        if (!Files.isDirectory(regionDir)) {
            return;
        }

        try (Stream<Path> regions = Files.list(regionDir)) {
            List<Path> files = regions
                    .filter(path -> path.getFileName().toString().endsWith(".mca"))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .limit(MAX_REGIONS_PER_WORLD)
                    .toList();

            for (Path region : files) {
                int before = candidates.size();
                scanRegion(region, candidates);
                if (candidates.size() - before > MAX_CANDIDATES_PER_WORLD) {
                    candidates.subList(before + MAX_CANDIDATES_PER_WORLD, candidates.size()).clear();
                }
                if (candidates.size() >= MAX_CANDIDATES) {
                    return;
                }
            }
        }
    }

    /**
     * File names that do not parse as region coordinates are skipped without reading.
     */
    private static void scanRegion(Path regionFile, List<Candidate> candidates) {
        int[] regionCoords = parseRegionCoords(regionFile);
        if (regionCoords == null) {
            return;
        }

        // The seed mixes the hash of the absolute path string with the region coordinates.
        RandomSource random = RandomSource.m_216335_(mix(regionFile.toAbsolutePath().normalize().toString().hashCode(), regionCoords[0], regionCoords[1]));
        // 32 random slots are tried per region, so a region yields at most 32 candidates. The
        // slots are seeded from the region file, so repeated scans pick the same ones.
        for (int attempt = 0; attempt < 32 && candidates.size() < MAX_CANDIDATES; attempt++) {
            int localX = random.m_188503_(32);
            int localZ = random.m_188503_(32);
            // Region coordinates times 32 plus the local slot give absolute chunk coordinates:
            // region -1, slot 5 gives chunk -27.
            int chunkX = regionCoords[0] * 32 + localX;
            int chunkZ = regionCoords[1] * 32 + localZ;

            try {
                CompoundTag chunk = readChunk(regionFile, chunkX, chunkZ);
                if (chunk == null || !isUsableMemoryChunk(chunk)) {
                    continue;
                }

                // The sampled chunk seeds a flood fill. The stored region file is the one holding
                // the piece's min corner, which may differ from the file sampled. Two attempts
                // landing in the same piece each add an entry.
                MemoryPiece piece = scanMemoryPiece(regionFile.getParent(), chunkX, chunkZ);
                candidates.add(new Candidate(regionFileFor(regionFile.getParent(), piece.chunkX, piece.chunkZ), piece.chunkX, piece.chunkZ, piece.sizeX, piece.sizeZ, piece.mask));
            } catch (Exception ignored) {
                break;
            }
        }
    }

    /**
     * Breadth-first fill over 4-connected usable chunks that keeps the bounding box within 5x5.
     * Every queued chunk is marked visited, so rejected chunks are never read twice. If no chunk
     * is accepted, the result is the start chunk alone as a 1x1 piece with mask 1.
     */
    private static MemoryPiece scanMemoryPiece(Path regionDir, int startChunkX, int startChunkZ) {
        Set<Long> accepted = new HashSet<>();
        Set<Long> visited = new HashSet<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] { startChunkX, startChunkZ });
        visited.add(chunkKey(startChunkX, startChunkZ));

        int minX = startChunkX;
        int maxX = startChunkX;
        int minZ = startChunkZ;
        int maxZ = startChunkZ;

        while (!queue.isEmpty()) {
            int[] current = queue.removeFirst();
            int chunkX = current[0];
            int chunkZ = current[1];
            CompoundTag chunk;
            try {
                // Region files are resolved per chunk so the fill can cross region edges; a
                // missing or unreadable file just skips that chunk.
                chunk = readChunk(regionFileFor(regionDir, chunkX, chunkZ), chunkX, chunkZ);
            } catch (IOException exception) {
                continue;
            }
            // The bounds may have grown since this chunk was queued, so the 5x5 cap is checked again.
            if (chunk == null || !isUsableMemoryChunk(chunk)
                    || Math.max(maxX, chunkX) - Math.min(minX, chunkX) + 1 > MAX_MEMORY_PIECE_SIZE
                    || Math.max(maxZ, chunkZ) - Math.min(minZ, chunkZ) + 1 > MAX_MEMORY_PIECE_SIZE) {
                continue;
            }

            // Bounds grow only after acceptance, so neighbours below are tested against the box
            // that includes this chunk.
            accepted.add(chunkKey(chunkX, chunkZ));
            minX = Math.min(minX, chunkX);
            maxX = Math.max(maxX, chunkX);
            minZ = Math.min(minZ, chunkZ);
            maxZ = Math.max(maxZ, chunkZ);

            tryQueueMemoryNeighbor(queue, visited, minX, maxX, minZ, maxZ, chunkX + 1, chunkZ);
            tryQueueMemoryNeighbor(queue, visited, minX, maxX, minZ, maxZ, chunkX - 1, chunkZ);
            tryQueueMemoryNeighbor(queue, visited, minX, maxX, minZ, maxZ, chunkX, chunkZ + 1);
            tryQueueMemoryNeighbor(queue, visited, minX, maxX, minZ, maxZ, chunkX, chunkZ - 1);
        }

        // This happens only if the start chunk fails on re-read, since it was usable when sampled.
        if (accepted.isEmpty()) {
            return new MemoryPiece(startChunkX, startChunkZ, 1, 1, 1);
        }

        int sizeX = maxX - minX + 1;
        int sizeZ = maxZ - minZ + 1;
        int mask = 0;
        // Bits are laid out row by row with width sizeX: min (10,20), size 3x2, chunk (12,21) sets
        // bit 2 + 1*3 = 5.
        for (long key : accepted) {
            int chunkX = (int) (key >> 32);
            int chunkZ = (int) key;
            int localX = chunkX - minX;
            int localZ = chunkZ - minZ;
            mask |= 1 << (localX + localZ * sizeX);
        }

        return new MemoryPiece(minX, minZ, sizeX, sizeZ, mask);
    }

    /**
     * Takes the bounds current when called; since they can grow later, scanMemoryPiece checks the
     * cap again when dequeuing.
     */
    private static void tryQueueMemoryNeighbor(ArrayDeque<int[]> queue, Set<Long> visited, int minX, int maxX, int minZ, int maxZ, int chunkX, int chunkZ) {
        int nextMinX = Math.min(minX, chunkX);
        int nextMaxX = Math.max(maxX, chunkX);
        int nextMinZ = Math.min(minZ, chunkZ);
        int nextMaxZ = Math.max(maxZ, chunkZ);
        // A neighbour is queued only if the box including it stays within 5x5 at that moment.
        if (nextMaxX - nextMinX + 1 > MAX_MEMORY_PIECE_SIZE || nextMaxZ - nextMinZ + 1 > MAX_MEMORY_PIECE_SIZE) {
            return;
        }

        long key = chunkKey(chunkX, chunkZ);
        if (visited.add(key)) {
            queue.add(new int[] { chunkX, chunkZ });
        }
    }

    /**
     * x fills the high 32 bits; z is masked to 32 bits so a negative z does not sign-extend over
     * x. (-1,2) gives 0xFFFFFFFF00000002, and the loop at 424 undoes this with a shift and an int
     * cast.
     */
    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    /**
     * Floor division maps negative chunks correctly: chunk -1 goes to r.-1.*, chunk 31 to r.0.*
     * and chunk 32 to r.1.*.
     */
    private static Path regionFileFor(Path regionDir, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, 32);
        int regionZ = Math.floorDiv(chunkZ, 32);
        return regionDir.resolve("r." + regionX + "." + regionZ + ".mca");
    }

    /**
     * Accepts only names of the form r.X.Z.mca: "r.-1.2.mca" splits into [r, -1, 2, mca] and gives
     * {-1, 2}; anything else returns null.
     */
    private static int[] parseRegionCoords(Path regionFile) {
        String name = regionFile.getFileName().toString();
        String[] parts = name.split("\\.");
        if (parts.length != 4 || !"r".equals(parts[0]) || !"mca".equals(parts[3])) {
            return null;
        }
        try {
            return new int[] { Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Reads one chunk without the game's region cache. Returns null for a short file, an empty
     * location entry, bad offsets or external storage. A missing file or an unknown compression
     * type throws IOException.
     */
    private static CompoundTag readChunk(Path regionFile, int chunkX, int chunkZ) throws IOException {
        int localX = Math.floorMod(chunkX, 32);
        int localZ = Math.floorMod(chunkZ, 32);
        // Each location entry is 4 bytes, indexed x-fastest within the 32x32 region.
        int offsetIndex = localX + localZ * 32;

        try (FileChannel channel = FileChannel.open(regionFile, StandardOpenOption.READ)) {
            if (channel.size() < REGION_HEADER_BYTES) {
                return null;
            }

            ByteBuffer header = ByteBuffer.allocate(4);
            channel.read(header, offsetIndex * 4L);
            header.flip();
            int packedOffset = header.getInt();
            if (packedOffset == 0) {
                return null;
            }

            // The top 24 bits give the start sector and the low 8 bits the sector count:
            // 0x00000302 means sector 3 and 2 sectors, read from byte 12288. Sectors 0 and 1 are
            // the header, so smaller values are rejected.
            int sector = packedOffset >> 8 & 0xFFFFFF;
            int sectors = packedOffset & 0xFF;
            if (sector < 2 || sectors <= 0) {
                return null;
            }

            ByteBuffer chunkHeader = ByteBuffer.allocate(5);
            channel.read(chunkHeader, (long) sector * SECTOR_BYTES);
            chunkHeader.flip();
            // ByteBuffer defaults to big-endian, matching the region format; the length counts the
            // compression byte, hence the payload of length - 1 at offset + 5.
            int length = chunkHeader.getInt();
            byte compression = chunkHeader.get();
            // A set high bit in the compression byte marks data kept outside the region file,
            // which this reader does not follow.
            if (length <= 1 || length > sectors * SECTOR_BYTES || (compression & 0x80) != 0) {
                return null;
            }

            ByteBuffer payload = ByteBuffer.allocate(length - 1);
            channel.read(payload, (long) sector * SECTOR_BYTES + 5L);
            payload.flip();
            byte[] bytes = new byte[payload.remaining()];
            payload.get(bytes);

            try (DataInputStream input = new DataInputStream(decompress(bytes, compression))) {
                return NbtIo.m_128928_(input);
            }
        }
    }

    /**
     * Type 1 is gzip, type 2 is zlib via InflaterInputStream, and type 3 is raw bytes; any other
     * type throws, which callers treat as an unreadable chunk.
     */
    private static InputStream decompress(byte[] bytes, byte compression) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        return switch (compression) {
            case 1 -> new GZIPInputStream(input);
            case 2 -> new InflaterInputStream(input);
            case 3 -> input;
            default -> throw new IOException("Unknown region compression " + compression);
        };
    }

    /**
     * Tallies blocks at y 1..126 only, skipping states removed by the first check at 562 or by
     * isUnsafeMemoryBlock. Names are matched by substring of the registry id, so
     * minecraft:oak_planks counts as artificial. surfaceArtificial keeps each column's highest
     * artificial y, and since y is always at least 1, the count at 583 is the number of columns
     * with any artificial block.
     */
    private static MemoryChunkStats memoryChunkStats(CompoundTag chunk) {
        int strongScore = 0;
        int utilityBlocks = 0;
        int artificialBlocks = 0;
        int treeBlocks = 0;
        int[] surfaceArtificial = new int[16 * 16];

        for (CompoundTag section : sections(chunk)) {
            int sectionY = section.m_128445_("Y");
            int baseY = sectionY * 16;
            CompoundTag blockStates = section.m_128469_("block_states");
            ListTag paletteTag = blockStates.m_128437_("palette", 10);
            if (paletteTag.isEmpty()) {
                continue;
            }

            List<BlockState> palette = readPalette(paletteTag);
            long[] data = blockStates.m_128467_("data");
            // Packed entries use at least 4 bits: a palette of 3 still uses 4 bits, while a
            // palette of 17 needs 5.
            int bits = Math.max(4, ceilLog2(Math.max(1, palette.size())));

            for (int localY = 0; localY < 16; localY++) {
                int y = baseY + localY;
                if (y <= 0 || y >= 127) {
                    continue;
                }
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        // Section data is ordered y, then z, then x, 256 entries per layer.
                        int index = localY * 16 * 16 + localZ * 16 + localX;
                        int paletteIndex = paletteIndex(data, index, bits, palette.size());
                        if (paletteIndex < 0 || paletteIndex >= palette.size()) {
                            continue;
                        }

                        BlockState state = palette.get(paletteIndex);
                        if (state.m_60795_() || isUnsafeMemoryBlock(state)) {
                            continue;
                        }

                        String name = blockName(state);
                        strongScore += playerTraceScore(name);
                        if (isUtilityTraceBlock(name)) {
                            utilityBlocks++;
                        }
                        if (isArtificialTraceBlock(name)) {
                            artificialBlocks++;
                            surfaceArtificial[localX + localZ * 16] = Math.max(surfaceArtificial[localX + localZ * 16], y);
                        }
                        if (isTreeBlock(name)) {
                            treeBlocks++;
                        }
                    }
                }
            }
        }

        int artificialSurfaceColumns = 0;
        for (int y : surfaceArtificial) {
            if (y > 0) {
                artificialSurfaceColumns++;
            }
        }

        return new MemoryChunkStats(strongScore, utilityBlocks, artificialBlocks, artificialSurfaceColumns, treeBlocks);
    }

    /**
     * Scores are checked in order, so each name gets one value: a chest scores 10, a torch 5,
     * planks 2. Overlapping substrings decide: blast_furnace matches furnace and redstone_torch
     * matches torch.
     */
    private static int playerTraceScore(String name) {
        if (isUtilityTraceBlock(name)) {
            return 10;
        }
        if (name.contains("torch")
                || name.contains("lantern")
                || name.contains("glass")
                || name.contains("door")
                || name.contains("trapdoor")
                || name.contains("bed")
                || name.contains("bookshelf")
                || name.contains("sign")) {
            return 5;
        }
        if (isArtificialTraceBlock(name)) {
            return 2;
        }
        return 0;
    }

    private static boolean isUtilityTraceBlock(String name) {
        return name.contains("crafting_table")
                || name.contains("furnace")
                || name.contains("chest")
                || name.contains("barrel")
                || name.contains("anvil")
                || name.contains("enchanting_table")
                || name.contains("brewing_stand")
                || name.contains("smithing_table")
                || name.contains("stonecutter")
                || name.contains("grindstone")
                || name.contains("loom")
                || name.contains("cartography_table")
                || name.contains("blast_furnace")
                || name.contains("smoker");
    }

    /**
     * Includes every utility name, so each utility block also counts as artificial and adds to the
     * surface columns.
     */
    private static boolean isArtificialTraceBlock(String name) {
        return isUtilityTraceBlock(name)
                || name.contains("planks")
                || name.contains("cobblestone")
                || name.contains("bricks")
                || name.contains("concrete")
                || name.contains("terracotta")
                || name.contains("glass")
                || name.contains("wool")
                || name.contains("carpet")
                || name.contains("torch")
                || name.contains("lantern")
                || name.contains("door")
                || name.contains("trapdoor")
                || name.contains("stairs")
                || name.contains("slab")
                || name.contains("fence")
                || name.contains("wall")
                || name.contains("bed")
                || name.contains("bookshelf")
                || name.contains("sign")
                || name.contains("rail")
                || name.contains("redstone")
                || name.contains("lever")
                || name.contains("button")
                || name.contains("pressure_plate");
    }

    private static boolean isTreeBlock(String name) {
        return name.contains("leaves")
                || name.contains("_log")
                || name.contains("_wood")
                || name.contains("mushroom")
                || name.contains("vine");
    }

    /**
     * Falls back to an empty name when the registry has no key for the block.
     */
    private static String blockName(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return id == null ? "" : id.toString();
    }

    /**
     * A chunk needs a utility block, a score of at least 18, at least 24 artificial blocks, and 4
     * artificial surface columns unless it has 64 or more artificial blocks. Tree blocks may be at
     * most three times the artificial count. One chest plus two torches scores 10 + 5 + 5 = 20.
     * The surface must then cover 32 columns, peak at y 92 or below, and span at most 24 blocks.
     */
    private static boolean isUsableMemoryChunk(CompoundTag chunk) {
        MemoryChunkStats stats = memoryChunkStats(chunk);
        if (stats.utilityBlocks < 1
                || stats.strongScore < 18
                || stats.artificialBlocks < 24
                || (stats.artificialSurfaceColumns < 4 && stats.artificialBlocks < 64)
                || stats.treeBlocks > stats.artificialBlocks * 3) {
            return false;
        }

        int[][] surface = sourceSurfaceHeights(chunk);
        int columns = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int y = surface[localX][localZ];
                if (y == Integer.MIN_VALUE) {
                    continue;
                }
                columns++;
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        return columns >= MIN_SURFACE_COLUMNS
                && maxY <= MAX_SOURCE_SURFACE_Y
                && maxY - minY <= MAX_SOURCE_SURFACE_SPAN;
    }

    /**
     * Every source block that lands at y 1..126 after the offset overwrites the target, air
     * included. States hit by isUnsafeMemoryBlock are written as the default state of
     * Blocks.f_50016_ instead. Unlike scoring, source blocks above 126 can land when the offset is
     * negative.
     */
    private static void injectChunk(WorldGenLevel level, int minX, int minZ, CompoundTag chunk, RandomSource random) {
        int verticalOffset = chooseVerticalOffset(minX, minZ, chunk);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (CompoundTag section : sections(chunk)) {
            int sectionY = section.m_128445_("Y");
            int baseY = sectionY * 16;
            // Skips whole sections that fall outside y 1..126 after shifting: base 64 with offset
            // -20 covers 44..59 and is kept.
            if (baseY + verticalOffset > 126 || baseY + 15 + verticalOffset < 1) {
                continue;
            }

            CompoundTag blockStates = section.m_128469_("block_states");
            ListTag paletteTag = blockStates.m_128437_("palette", 10);
            if (paletteTag.isEmpty()) {
                continue;
            }

            List<BlockState> palette = readPalette(paletteTag);
            long[] data = blockStates.m_128467_("data");
            int bits = Math.max(4, ceilLog2(Math.max(1, palette.size())));

            for (int localY = 0; localY < 16; localY++) {
                int y = baseY + localY + verticalOffset;
                if (y <= 0 || y >= 127) {
                    continue;
                }

                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        int index = localY * 16 * 16 + localZ * 16 + localX;
                        int paletteIndex = paletteIndex(data, index, bits, palette.size());
                        if (paletteIndex < 0 || paletteIndex >= palette.size()) {
                            continue;
                        }

                        BlockState state = palette.get(paletteIndex);
                        int targetX = minX + localX;
                        int targetZ = minZ + localZ;
                        pos.m_122178_(targetX, y, targetZ);
                        if (isUnsafeMemoryBlock(state)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                        } else {
                            level.m_7731_(pos, state, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects, for each source column with a surface, the terrainHeight value for the matching
     * target column minus the source surface y. The median is itself in the list, so the search
     * for the offset nearest it ends on the median. Offsets [-3, 0, 2, 5] give index 2, so 2. The
     * result is clamped to -64..96, and with no surface columns it is 0.
     */
    private static int chooseVerticalOffset(int minX, int minZ, CompoundTag chunk) {
        int[][] sourceSurface = sourceSurfaceHeights(chunk);
        List<Integer> offsets = new ArrayList<>();
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int sourceY = sourceSurface[localX][localZ];
                if (sourceY == Integer.MIN_VALUE) {
                    continue;
                }
                int targetY = StructureTerrainFeature.terrainHeight(minX + localX, minZ + localZ);
                offsets.add(targetY - sourceY);
            }
        }

        if (offsets.isEmpty()) {
            return 0;
        }

        offsets.sort(Integer::compareTo);
        int median = offsets.get(offsets.size() / 2);
        int best = offsets.get(0);
        int bestDistance = Math.abs(best - median);
        for (int offset : offsets) {
            int distance = Math.abs(offset - median);
            if (distance < bestDistance) {
                best = offset;
                bestDistance = distance;
            }
        }

        return Math.max(-64, Math.min(96, best));
    }

    /**
     * Integer.MIN_VALUE marks a column with no surface block in y 1..126; otherwise each column
     * holds the highest y whose state passes isSurfaceBlock.
     */
    private static int[][] sourceSurfaceHeights(CompoundTag chunk) {
        int[][] heights = new int[16][16];
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                heights[localX][localZ] = Integer.MIN_VALUE;
            }
        }

        for (CompoundTag section : sections(chunk)) {
            int sectionY = section.m_128445_("Y");
            int baseY = sectionY * 16;
            CompoundTag blockStates = section.m_128469_("block_states");
            ListTag paletteTag = blockStates.m_128437_("palette", 10);
            if (paletteTag.isEmpty()) {
                continue;
            }

            List<BlockState> palette = readPalette(paletteTag);
            long[] data = blockStates.m_128467_("data");
            int bits = Math.max(4, ceilLog2(Math.max(1, palette.size())));

            for (int localY = 0; localY < 16; localY++) {
                int y = baseY + localY;
                if (y <= 0 || y >= 127) {
                    continue;
                }
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        int index = localY * 16 * 16 + localZ * 16 + localX;
                        int paletteIndex = paletteIndex(data, index, bits, palette.size());
                        if (paletteIndex < 0 || paletteIndex >= palette.size()) {
                            continue;
                        }
                        BlockState state = palette.get(paletteIndex);
                        if (isSurfaceBlock(state) && y > heights[localX][localZ]) {
                            heights[localX][localZ] = y;
                        }
                    }
                }
            }
        }

        return heights;
    }

    /**
     * The shape check uses an empty block getter at the origin, so the answer depends only on the
     * state, not on neighbouring blocks.
     */
    private static boolean isSurfaceBlock(BlockState state) {
        return !state.m_60795_()
                && !isUnsafeMemoryBlock(state)
                && !state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_();
    }

    /**
     * Reads sections from a nested Level compound when present, else from the root. Only sections
     * with a block_states compound are kept, so sections in other layouts contribute nothing.
     */
    private static List<CompoundTag> sections(CompoundTag chunk) {
        CompoundTag container = chunk.m_128425_("Level", 10) ? chunk.m_128469_("Level") : chunk;
        ListTag sectionList = container.m_128437_("sections", 10);
        List<CompoundTag> sections = new ArrayList<>();
        for (Tag tag : sectionList) {
            if (tag instanceof CompoundTag section && section.m_128425_("block_states", 10)) {
                sections.add(section);
            }
        }
        return sections;
    }

    /**
     * Non-compound entries are skipped. An empty result becomes one default state of
     * Blocks.f_50016_, so index 0 is always valid.
     */
    private static List<BlockState> readPalette(ListTag paletteTag) {
        List<BlockState> palette = new ArrayList<>();
        for (Tag tag : paletteTag) {
            if (tag instanceof CompoundTag stateTag) {
                palette.add(readBlockState(stateTag));
            }
        }
        if (palette.isEmpty()) {
            palette.add(Blocks.f_50016_.m_49966_());
        }
        return palette;
    }

    /**
     * A null id maps to Blocks.f_50016_ and a null registry lookup to its default state. Property
     * keys the block lacks and values that do not parse are ignored, leaving those properties at
     * their defaults.
     */
    private static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? Blocks.f_50016_ : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }

        BlockState state = block.m_49966_();
        if (!tag.m_128425_("Properties", 10)) {
            return state;
        }

        CompoundTag properties = tag.m_128469_("Properties");
        StateDefinition<Block, BlockState> definition = block.m_49965_();
        for (String key : properties.m_128431_()) {
            Property<?> property = definition.m_61081_(key);
            if (property != null) {
                state = setProperty(state, property, properties.m_128461_(key));
            }
        }
        return state;
    }

    /**
     * The generic method binds the wildcard property to a type T so the parsed value can be set on
     * the state; a failed parse returns the state unchanged.
     */
    private static <T extends Comparable<T>> BlockState setProperty(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.m_6215_(value);
        return parsed.map(t -> state.m_61124_(property, t)).orElse(state);
    }

    /**
     * Entries never span two longs: with 5 bits, 64 / 5 = 12 fit per long and 4 bits are left
     * unused. Index 100 is in long 8 at bit offset (100 - 96) * 5 = 20. A long past the array
     * returns -1. Callers reject indexes beyond the palette, since paletteSize is used here only
     * to detect a single-entry palette.
     */
    private static int paletteIndex(long[] data, int index, int bits, int paletteSize) {
        if (paletteSize == 1 || data.length == 0) {
            return 0;
        }

        int valuesPerLong = 64 / bits;
        int longIndex = index / valuesPerLong;
        if (longIndex >= data.length) {
            return -1;
        }
        int bitOffset = (index - longIndex * valuesPerLong) * bits;
        long mask = (1L << bits) - 1L;
        long value = data[longIndex] >>> bitOffset;
        return (int) (value & mask);
    }

    /**
     * Smallest count of bits with 2^bits >= value: 1 gives 0, 16 gives 4, 17 gives 5.
     */
    private static int ceilLog2(int value) {
        int bits = 0;
        int max = 1;
        while (max < value) {
            max <<= 1;
            bits++;
        }
        return bits;
    }

    /**
     * Matches nine listed blocks, plus any state that fails the fluid check on the last line.
     * Matched states are skipped in scoring and surface search and replaced on injection.
     */
    private static boolean isUnsafeMemoryBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50752_)
                || state.m_60713_(Blocks.f_50272_)
                || state.m_60713_(Blocks.f_50448_)
                || state.m_60713_(Blocks.f_50447_)
                || state.m_60713_(Blocks.f_50677_)
                || state.m_60713_(Blocks.f_50678_)
                || state.m_60713_(Blocks.f_50257_)
                || state.m_60713_(Blocks.f_50142_)
                || state.m_60713_(Blocks.f_50258_)
                || !state.m_60819_().m_76178_();
    }

    /**
     * The min corner of a connected piece; regionFile is the file holding that corner and only its
     * folder is used later. Mask bits follow scanMemoryPiece's row layout with width sizeX.
     */
    private record Candidate(Path regionFile, int chunkX, int chunkZ, int sizeX, int sizeZ, int mask) {
    }

    /**
     * Cell origin and size in chunks, the chosen candidate's index, the piece's offset inside the
     * cell, and the piece's size and mask copied from that candidate.
     */
    private record MemoryCluster(int originChunkX, int originChunkZ, int sizeX, int sizeZ, int candidateIndex,
            int pieceLocalX, int pieceLocalZ, int pieceSizeX, int pieceSizeZ, int pieceMask) {
        /**
         * A chunk belongs only if it lies inside the cell, inside the piece's box and on a set
         * mask bit. Origin (10,0), piece at (2,3) sized 3x2: chunk (13,4) gives piece (1,1), so
         * bit 1 + 1*3 = 4.
         */
        private boolean contains(int chunkX, int chunkZ) {
            if (chunkX < originChunkX || chunkX >= originChunkX + sizeX || chunkZ < originChunkZ || chunkZ >= originChunkZ + sizeZ) {
                return false;
            }
            int localX = chunkX - originChunkX;
            int localZ = chunkZ - originChunkZ;
            if (localX < pieceLocalX || localX >= pieceLocalX + pieceSizeX || localZ < pieceLocalZ || localZ >= pieceLocalZ + pieceSizeZ) {
                return false;
            }
            int pieceX = localX - pieceLocalX;
            int pieceZ = localZ - pieceLocalZ;
            return (pieceMask & 1 << (pieceX + pieceZ * pieceSizeX)) != 0;
        }

        /**
         * World chunk coordinates of the piece's corner, matched to the candidate's min corner
         * when mapping source chunks.
         */
        private int targetOriginChunkX() {
            return originChunkX + pieceLocalX;
        }

        private int targetOriginChunkZ() {
            return originChunkZ + pieceLocalZ;
        }
    }

    /**
     * The result of a flood fill: the min corner, the bounding size and the occupancy mask.
     */
    private record MemoryPiece(int chunkX, int chunkZ, int sizeX, int sizeZ, int mask) {
    }

    /**
     * A fallback source that has already been read and passed isUsableMemoryChunk, with the file
     * and coordinates kept for logging.
     */
    private record SourceChunk(Path regionFile, int chunkX, int chunkZ, CompoundTag chunk) {
    }

    /**
     * Counts from memoryChunkStats that isUsableMemoryChunk compares against its thresholds.
     */
    private record MemoryChunkStats(int strongScore, int utilityBlocks, int artificialBlocks, int artificialSurfaceColumns,
            int treeBlocks) {
    }
}
