package com.garsavo.no_one_here.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ViewportEvent;

/**
 * Handheld look while the camera slot holds a camera: a slow drift, a roll that leans against yaw
 * turns, and a 1x/2x/4x zoom (attack zooms in, use zooms out). Strength scales the drift and turn
 * the roll; both run 0..2 with 1 as the default, set from the debug sliders.
 */
public final class HandheldCameraService {
    private static final float MAX_ZOOM = 4.0F;
    /**
     * The roll never leans more than 8 degrees.
     */
    private static final float MAX_TURN_ROLL = 8.0F;

    public static float strength = 1.0F;
    public static float turn = 1.0F;

    private static boolean active;
    private static int ticks;
    private static float lastYaw;
    private static float turnRoll, prevTurnRoll;
    private static float zoom = 1.0F, prevZoom = 1.0F, targetZoom = 1.0F;

    private HandheldCameraService() {
    }

    public static void clientTick(Minecraft minecraft) {
        boolean wasActive = active;
        active = minecraft.f_91074_ != null && ClientCameraSlotState.hasCamera();
        // Losing the camera drops the zoom and the lean at once.
        if (!active) {
            zoom = prevZoom = targetZoom = 1.0F;
            turnRoll = prevTurnRoll = 0.0F;
            return;
        }

        float yaw = minecraft.f_91074_.m_146908_();
        // Yaw change this tick, wrapped to -180..180; zero on the first tick with a camera.
        float turnSpeed = wasActive ? ((yaw - lastYaw) % 360.0F + 540.0F) % 360.0F - 180.0F : 0.0F;
        lastYaw = yaw;
        ticks++;
        prevTurnRoll = turnRoll;
        turnRoll += (Math.max(-MAX_TURN_ROLL, Math.min(MAX_TURN_ROLL, -turnSpeed * 0.4F)) - turnRoll) * 0.25F;
        prevZoom = zoom;
        zoom += (targetZoom - zoom) * 0.35F;
    }

    public static void apply(ViewportEvent.ComputeCameraAngles event) {
        if (!active) {
            return;
        }

        float partialTick = (float) event.getPartialTick();
        float t = ticks + partialTick;
        // Three sines at unrelated rates, so the drift does not visibly repeat.
        event.setYaw(event.getYaw() + (float) Math.sin(t * 0.045F) * 0.8F * strength);
        event.setPitch(event.getPitch() + (float) Math.sin(t * 0.07F + 1.3F) * 0.5F * strength);
        event.setRoll(event.getRoll() + (float) Math.sin(t * 0.031F + 2.1F) * 0.6F * strength
                + (prevTurnRoll + (turnRoll - prevTurnRoll) * partialTick) * turn);
    }

    public static void applyFov(ViewportEvent.ComputeFov event) {
        // Only the world view zooms; the held-item pass keeps its own FOV.
        if (active && event.usedConfiguredFov()) {
            event.setFOV(event.getFOV() / (prevZoom + (zoom - prevZoom) * event.getPartialTick()));
        }
    }

    /**
     * True when the input was used for the zoom, so the caller cancels the attack or use.
     */
    public static boolean handleZoomInput(boolean attack) {
        if (!active) {
            return false;
        }

        targetZoom = Math.max(1.0F, Math.min(MAX_ZOOM, attack ? targetZoom * 2.0F : targetZoom / 2.0F));
        return true;
    }
}
