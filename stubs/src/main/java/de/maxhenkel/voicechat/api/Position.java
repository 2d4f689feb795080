// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.Position: x, y, z of a sound.
package de.maxhenkel.voicechat.api;

public record Position(double x, double y, double z) {
}
