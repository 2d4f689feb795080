// Stand-in for Forge 43's net.minecraftforge.client.event.RegisterKeyMappingsEvent: registers key mappings so they receive key presses.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) { KeyMapping.register(key); }
}
