// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.block.model.ItemTransforms: the item display contexts.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public enum TransformType { NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED }
}
