// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.ArmorItem: wearable armour with its material and slot; using it puts it on when that slot is empty.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    /**
     * Only stored here; the game's armour item takes defence and toughness from its material.
     */
    private final ArmorMaterial material;
    private final EquipmentSlot slot;

    public ArmorItem(ArmorMaterial material, EquipmentSlot slot, Properties properties) {
        super(properties);
        this.material = material;
        this.slot = slot;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (!player.m_6844_(slot).m_41619_()) return new InteractionResultHolder<>(InteractionResult.FAIL, held);
        player.m_8061_(slot, held.m_41777_());
        held.m_41764_(0);
        return new InteractionResultHolder<>(InteractionResult.m_19078_(level.f_46443_), held);
    }
}
