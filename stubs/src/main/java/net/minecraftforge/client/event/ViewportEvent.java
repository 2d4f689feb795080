// Stand-in for Forge 43's net.minecraftforge.client.event.ViewportEvent: camera angle, FOV and fog events with mutable values.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's viewport events also carry the game renderer and the camera; these stubs keep only the
 * partial tick.
 */
public abstract class ViewportEvent extends Event {
    private final double partialTick;

    protected ViewportEvent(double partialTick) { this.partialTick = partialTick; }

    public double getPartialTick() { return partialTick; }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;

        public ComputeCameraAngles(double partialTick, float yaw, float pitch, float roll) {
            super(partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }
        public void setYaw(float v) { yaw = v; }
        public float getPitch() { return pitch; }
        public void setPitch(float v) { pitch = v; }
        public float getRoll() { return roll; }
        public void setRoll(float v) { roll = v; }
    }

    public static class ComputeFov extends ViewportEvent {
        private double fov;
        private final boolean usedConfiguredFov;

        public ComputeFov(double partialTick, double fov, boolean usedConfiguredFov) {
            super(partialTick);
            this.fov = fov;
            this.usedConfiguredFov = usedConfiguredFov;
        }

        public boolean usedConfiguredFov() { return usedConfiguredFov; }
        public double getFOV() { return fov; }
        public void setFOV(double v) { fov = v; }
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(float partialTick, float red, float green, float blue) {
            super(partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }
        public void setRed(float v) { red = v; }
        public float getGreen() { return green; }
        public void setGreen(float v) { green = v; }
        public float getBlue() { return blue; }
        public void setBlue(float v) { blue = v; }
    }

    /**
     * Forge's fog event also reports the fog mode, which this stub leaves out.
     */
    public static class RenderFog extends ViewportEvent {
        private float near, far;
        private FogShape shape;

        public RenderFog(float partialTick, float near, float far, FogShape shape) {
            super(partialTick);
            this.near = near;
            this.far = far;
            this.shape = shape;
        }

        public float getNearPlaneDistance() { return near; }
        public void setNearPlaneDistance(float v) { near = v; }
        public float getFarPlaneDistance() { return far; }
        public void setFarPlaneDistance(float v) { far = v; }
        public FogShape getFogShape() { return shape; }
        public void setFogShape(FogShape v) { shape = v; }
        @Override public boolean isCancelable() { return true; }
    }
}
