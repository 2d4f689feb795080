// Stand-in for Minecraft 1.19.2's net.minecraft.network.syncher.EntityDataAccessor: id and type of one synced entity field.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
