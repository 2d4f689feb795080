// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.RecordItem: a music disc with its sound, comparator output and length,
// which goes into an empty jukebox it is used on and plays there.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

public class RecordItem extends Item {
    private final int analogOutput, lengthInTicks;
    private final Supplier<SoundEvent> sound;

    public RecordItem(int analogOutput, Supplier<SoundEvent> sound, Properties properties, int lengthInTicks) {
        super(properties);
        this.analogOutput = analogOutput;
        this.sound = sound;
        this.lengthInTicks = lengthInTicks;
    }

    @Override public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!(level.m_7702_(pos) instanceof JukeboxBlockEntity jukebox) || !jukebox.record().m_41619_()) return InteractionResult.PASS;
        jukebox.m_59517_(context.m_43722_().m_41777_());
        level.m_46796_(1010, pos, Item.m_41393_(this));
        context.m_43722_().m_41774_(1);
        return InteractionResult.SUCCESS;
    }
}
