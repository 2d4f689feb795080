// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.geom.builders.CubeListBuilder: collects boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /**
     * Cubes hold no mirror flag or texture scale, which Minecraft's cube definitions carry.
     */
    public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {}

    final List<Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        cubes.add(new Cube(u, v, x, y, z, width, height, depth, deformation));
        return this;
    }
}
