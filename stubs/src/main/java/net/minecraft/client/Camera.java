// Stand-in for Minecraft 1.19.2's net.minecraft.client.Camera: position and rotation with derived look/up/left vectors.
package net.minecraft.client;

import com.mojang.math.Vector3f;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot, xRot, roll;

    /**
     * Stores the given position and angles as they are, unlike Minecraft, whose setup reads them
     * from the entity the camera follows.
     */
    public void setup(Vec3 position, float yRot, float xRot, float roll) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public Vec3 m_90583_() { return position; }
    public float getRoll() { return roll; }

    public Vector3f m_90596_() {
        double y = Math.toRadians(yRot), p = Math.toRadians(xRot);
        return new Vector3f((float) (-Math.sin(y) * Math.cos(p)), (float) -Math.sin(p), (float) (Math.cos(y) * Math.cos(p)));
    }

    public Vector3f m_90597_() {
        double y = Math.toRadians(yRot), p = Math.toRadians(xRot);
        return new Vector3f((float) (-Math.sin(y) * Math.sin(p)), (float) Math.cos(p), (float) (Math.cos(y) * Math.sin(p)));
    }

    public Vector3f m_167686_() {
        double y = Math.toRadians(yRot);
        return new Vector3f((float) Math.cos(y), 0, (float) Math.sin(y));
    }
}
