// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.attributes.AttributeInstance: the current base value of one attribute.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double base;

    AttributeInstance(double base) { this.base = base; }

    public void m_22100_(double value) { base = value; }
    public double m_22135_() { return base; }
}
