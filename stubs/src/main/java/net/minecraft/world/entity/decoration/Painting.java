// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.decoration.Painting: a painting hung on a wall; checks that its area is free and backed.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends Entity {
    private final BlockPos pos;
    private final Direction direction;
    private final Holder<PaintingVariant> variant;

    public Painting(Level level, BlockPos pos, Direction direction, Holder<PaintingVariant> variant) {
        super(EntityType.f_20506_, level);
        this.pos = pos;
        this.direction = direction;
        this.variant = variant;
        m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        m_146922_(direction.m_122435_());
    }

    /**
     * The game also fails when another painting or item frame overlaps the spot and accepts
     * repeaters as backing; this stub checks neither.
     */
    public boolean m_7088_() {
        int w = variant.m_203334_().m_218908_() / 16, h = variant.m_203334_().m_218911_() / 16;
        Direction side = direction.m_122427_(), back = direction.m_122424_();
        for (int s = -(w - 1) / 2; s <= w / 2; s++) {
            for (int v = -(h - 1) / 2; v <= h / 2; v++) {
                BlockPos cell = pos.m_5484_(side, s).m_6630_(v);
                BlockPos support = cell.m_121945_(back);
                if (!f_19853_.m_8055_(cell).m_60795_() || !f_19853_.m_8055_(support).m_60783_(f_19853_, support, direction)) return false;
            }
        }
        return true;
    }
}
