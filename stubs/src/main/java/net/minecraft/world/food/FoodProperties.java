// Stand-in for Minecraft 1.19.2's net.minecraft.world.food.FoodProperties: nutrition and saturation of a food item.
package net.minecraft.world.food;

public class FoodProperties {
    final int nutrition;
    final float saturation;

    FoodProperties(int nutrition, float saturation) {
        this.nutrition = nutrition;
        this.saturation = saturation;
    }

    /**
     * Only nutrition and saturation here; the game's builder also takes meat, fast eating and
     * effects.
     */
    public static class Builder {
        private int nutrition;
        private float saturation;

        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturation) {
            this.saturation = saturation;
            return this;
        }

        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturation); }
    }
}
