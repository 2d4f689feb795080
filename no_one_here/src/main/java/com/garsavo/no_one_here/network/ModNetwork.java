/*
 * Builds the single SimpleChannel that every packet of the mod travels on, and registers each
 * packet type on it with its encoder, decoder, handler and allowed direction. register must run
 * before any packet is sent, because an unregistered type has no id on the channel. Ids come from
 * a counter that is bumped once per add call. Both sides therefore agree on ids only when they
 * register the same types in the same order.
 */
package com.garsavo.no_one_here.network;

import static net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT;
import static net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER;

import com.garsavo.no_one_here.No_one_here;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one channel. Both sides must run the same PROTOCOL; ids follow registration order, so
 * new packets go at the end.
 */
public final class ModNetwork {
    /**
     * Each side reports this string as its version and compares the other side's with equals, so a
     * peer reporting any other string is refused at connection. Changing it marks an incompatible
     * wire format.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(No_one_here.MODID, "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    /**
     * Starts at 0 and is advanced only by add.
     */
    private static int nextId;

    private ModNetwork() {
    }

    /**
     * Registers 22 types, so ids run from 0 (CameraSlotClickPacket) to 21 (RadioFrequencyPacket).
     * Inserting a line in the middle shifts every id after it. PLAY_TO_SERVER marks packets that a
     * client sends, and PLAY_TO_CLIENT marks packets that the server sends.
     */
    public static void register() {
        add(CameraSlotClickPacket.class, CameraSlotClickPacket::encode, CameraSlotClickPacket::decode, CameraSlotClickPacket::handle, PLAY_TO_SERVER);
        add(CameraSlotSyncPacket.class, CameraSlotSyncPacket::encode, CameraSlotSyncPacket::decode, CameraSlotSyncPacket::handle, PLAY_TO_CLIENT);
        add(ClientPerspectivePacket.class, ClientPerspectivePacket::encode, ClientPerspectivePacket::decode, ClientPerspectivePacket::handle, PLAY_TO_SERVER);
        add(CrossignLockPacket.class, CrossignLockPacket::encode, CrossignLockPacket::decode, CrossignLockPacket::handle, PLAY_TO_CLIENT);
        add(ExternalRadioFrequencyPacket.class, ExternalRadioFrequencyPacket::encode, ExternalRadioFrequencyPacket::decode, ExternalRadioFrequencyPacket::handle, PLAY_TO_SERVER);
        add(ExternalRadioOpenPacket.class, ExternalRadioOpenPacket::encode, ExternalRadioOpenPacket::decode, ExternalRadioOpenPacket::handle, PLAY_TO_CLIENT);
        add(ExternalRadioSignalPacket.class, ExternalRadioSignalPacket::encode, ExternalRadioSignalPacket::decode, ExternalRadioSignalPacket::handle, PLAY_TO_CLIENT);
        add(ExternalRadioSoundPacket.class, ExternalRadioSoundPacket::encode, ExternalRadioSoundPacket::decode, ExternalRadioSoundPacket::handle, PLAY_TO_CLIENT);
        add(InBetweenMusicPacket.class, InBetweenMusicPacket::encode, InBetweenMusicPacket::decode, InBetweenMusicPacket::handle, PLAY_TO_CLIENT);
        add(InBetweenTitleOverlayPacket.class, InBetweenTitleOverlayPacket::encode, InBetweenTitleOverlayPacket::decode, InBetweenTitleOverlayPacket::handle, PLAY_TO_CLIENT);
        add(WheatOverlayPacket.class, WheatOverlayPacket::encode, WheatOverlayPacket::decode, WheatOverlayPacket::handle, PLAY_TO_CLIENT);
        add(StructureFogTogglePacket.class, StructureFogTogglePacket::encode, StructureFogTogglePacket::decode, StructureFogTogglePacket::handle, PLAY_TO_CLIENT);
        add(ReactorGhostPacket.class, ReactorGhostPacket::encode, ReactorGhostPacket::decode, ReactorGhostPacket::handle, PLAY_TO_CLIENT);
        add(NightGogglesInfoPacket.class, NightGogglesInfoPacket::encode, NightGogglesInfoPacket::decode, NightGogglesInfoPacket::handle, PLAY_TO_CLIENT);
        add(NightGogglesTrackPacket.class, NightGogglesTrackPacket::encode, NightGogglesTrackPacket::decode, NightGogglesTrackPacket::handle, PLAY_TO_CLIENT);
        add(NightGogglesBatteryPacket.class, NightGogglesBatteryPacket::encode, NightGogglesBatteryPacket::decode, NightGogglesBatteryPacket::handle, PLAY_TO_CLIENT);
        add(WallRadioSoundPacket.class, WallRadioSoundPacket::encode, WallRadioSoundPacket::decode, WallRadioSoundPacket::handle, PLAY_TO_CLIENT);
        add(RoomsTimeLoopCinematicPacket.class, RoomsTimeLoopCinematicPacket::encode, RoomsTimeLoopCinematicPacket::decode, RoomsTimeLoopCinematicPacket::handle, PLAY_TO_CLIENT);
        add(LzeContactPacket.class, LzeContactPacket::encode, LzeContactPacket::decode, LzeContactPacket::handle, PLAY_TO_CLIENT);
        add(LiminalReleasePacket.class, LiminalReleasePacket::encode, LiminalReleasePacket::decode, LiminalReleasePacket::handle, PLAY_TO_CLIENT);
        add(RoomsScreamerPointPacket.class, RoomsScreamerPointPacket::encode, RoomsScreamerPointPacket::decode, RoomsScreamerPointPacket::handle, PLAY_TO_SERVER);
        add(RadioFrequencyPacket.class, RadioFrequencyPacket::encode, RadioFrequencyPacket::decode, RadioFrequencyPacket::handle, PLAY_TO_SERVER);
    }

    /**
     * Post-increment hands out the current value before bumping it, so the first call gets id 0
     * and the next gets 1. Passing the direction limits the type to packets arriving that way.
     */
    private static <M> void add(Class<M> type, BiConsumer<M, FriendlyByteBuf> encode, Function<FriendlyByteBuf, M> decode,
                                BiConsumer<M, Supplier<NetworkEvent.Context>> handle, NetworkDirection direction) {
        CHANNEL.registerMessage(nextId++, type, encode, decode, handle, Optional.of(direction));
    }
}
