/*
 * Keeps at most one VHS static sound going while the local player exists and the client camera
 * slot holds a camera, and stops it otherwise. clientTick replaces the held sound with a fresh
 * instance when the m_120403_ check on its playing form returns false. stop passes the playing
 * form to m_120399_ and then clears the field.
 */
package com.garsavo.no_one_here.client;

import net.minecraft.client.Minecraft;

public final class CameraVhsStaticController {
    private static CameraVhsStaticSound activeSound;

    private CameraVhsStaticController() {
    }

    public static void clientTick(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || !ClientCameraSlotState.hasCamera()) {
            stop(minecraft);
            return;
        }

        if (activeSound != null && !minecraft.m_91106_().m_120403_(NoOneHereScaledSoundInstance.playing(activeSound))) {
            activeSound = new CameraVhsStaticSound();
            minecraft.m_91106_().m_120367_(activeSound);
            return;
        }

        if (activeSound == null) {
            activeSound = new CameraVhsStaticSound();
            minecraft.m_91106_().m_120367_(activeSound);
        }
    }

    public static void stop(Minecraft minecraft) {
        if (activeSound != null) {
            minecraft.m_91106_().m_120399_(NoOneHereScaledSoundInstance.playing(activeSound));
            activeSound = null;
        }
    }
}
