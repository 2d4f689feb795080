/*
 * A tickable sound on the VOICE source that ends itself once the local player is gone or the
 * camera slot no longer holds a camera; otherwise each tick it pins its three position fields to
 * zero.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class CameraVhsStaticSound extends AbstractTickableSoundInstance {
    public CameraVhsStaticSound() {
        super(ModSounds.VHS_STATIC.get(), SoundSource.VOICE, RandomSource.m_216327_());
        // Every instance gets the same fixed values: two flags on, one int at 0, and the two
        // floats at 0.38 and 1.0.
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.38F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = true;
    }

    @Override
    public void m_7788_() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !ClientCameraSlotState.hasCamera()) {
            this.m_119609_();
            return;
        }

        // Kept at the listener's own position, since the sound is relative to them.
        this.f_119575_ = 0.0D;
        this.f_119576_ = 0.0D;
        this.f_119577_ = 0.0D;
    }
}
