// Stand-in for Minecraft 1.19.2's net.minecraft.world.phys.shapes.VoxelShape: a shape kept as one box (or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    public boolean m_83281_() { return box == null; }

    public AABB m_83215_() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape");
        return box;
    }
}
