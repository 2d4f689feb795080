// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.geom.builders.CubeDeformation: uniform cube growth.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {}
