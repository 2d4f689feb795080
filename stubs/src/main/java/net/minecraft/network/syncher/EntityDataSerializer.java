// Stand-in for Minecraft 1.19.2's net.minecraft.network.syncher.EntityDataSerializer: marks the value type of a synced field.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    EntityDataSerializer() {}
}
