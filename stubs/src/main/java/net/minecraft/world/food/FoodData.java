// Stand-in for Minecraft 1.19.2's net.minecraft.world.food.FoodData: a player's food level and saturation, worn down by exhaustion.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F, exhaustion;

    public int m_38702_() { return foodLevel; }
    public void m_38703_(float amount) { exhaustion = Math.min(exhaustion + amount, 40.0F); }

    // Each 4 points of exhaustion take one point of saturation, or of food once saturation is gone.
    public void m_38710_(Player player) {
        for (; exhaustion > 4.0F; exhaustion -= 4.0F) {
            if (saturation > 0.0F) saturation = Math.max(saturation - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    public void m_38715_(CompoundTag tag) {
        if (!tag.m_128441_("foodLevel")) return;
        foodLevel = tag.m_128451_("foodLevel");
        saturation = (float) tag.m_128459_("foodSaturationLevel");
        exhaustion = (float) tag.m_128459_("foodExhaustionLevel");
    }

    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128347_("foodSaturationLevel", saturation);
        tag.m_128347_("foodExhaustionLevel", exhaustion);
    }
}
