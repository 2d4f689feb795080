// Stand-in for Forge 43's net.minecraftforge.client.event.ModelEvent: registers extra models to bake.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        public void register(ResourceLocation model) { Minecraft.m_91087_().m_91304_().bake(model); }
    }
}
