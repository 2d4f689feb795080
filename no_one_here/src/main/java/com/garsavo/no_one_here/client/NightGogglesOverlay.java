/*
 * Draws a client-side HUD layer that is active only while the player is in the structure
 * dimension. Three static entry points start countdowns: showBatteryDepleted, showInfo and
 * trackObject. onClientTick lowers each countdown by one per tick, and onRenderGuiOverlay reads
 * them each frame to draw a fading info message and a blinking battery-depleted screen. While
 * charged night goggles are worn, the same render pass also draws telemetry panels, scan-line
 * glitches scaled by the distance to the nearest living Lze007Entity, and a bracket around a
 * tracked StillLifeEntity. Every piece of state is shared through static fields, so one overlay
 * serves the whole client.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.entity.Lze007Entity;
import com.garsavo.no_one_here.entity.StillLifeEntity;
import com.garsavo.no_one_here.item.NightGogglesItem;
import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The subscriber annotation registers the class's static SubscribeEvent methods on the client side
 * only, so the tick and render handlers need no manual wiring.
 */
@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public final class NightGogglesOverlay {
    /**
     * The outer radius for the anomaly reading: at this distance or beyond, the strength is 0.
     */
    private static final double ANOMALY_RADIUS = 48.0D;
    /**
     * The inner radius: within this distance, the anomaly strength is 1.
     */
    private static final double ANOMALY_FULL_STRENGTH_RADIUS = 4.0D;
    /**
     * Half-width of the square play area, measured from the origin on X and Z, used for the LIMIT
     * distance readout.
     */
    private static final int STRUCTURE_SOFT_BOUNDARY = 1024;
    /**
     * Remaining ticks of the battery-depleted warning; 0 means it is hidden.
     */
    private static int depletedTicks;
    private static Component infoMessage = Component.m_237119_();
    private static int infoColor;
    private static int infoTicks;
    /**
     * Starts at 1, and showInfo never sets it below 1, so the progress ratio in renderInfoMessage
     * never divides by zero.
     */
    private static int infoDurationTicks = 1;
    private static boolean infoGlitch;
    /**
     * An id of -1 means nothing is tracked yet; drawing also needs trackingTicks above zero.
     */
    private static int trackedEntityId = -1;
    private static int trackingTicks;
    private static int trackingDurationTicks = 1;

    private NightGogglesOverlay() {
    }

    /**
     * Restarts the warning at 80 ticks even if one is already showing; calls do not stack.
     */
    public static void showBatteryDepleted() {
        depletedTicks = 80;
    }

    public static void showInfo(Component message, int color, int durationTicks, float pitch, boolean glitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        infoMessage = message;
        // Forces full opacity and keeps the RGB, so 0x12345678 becomes 0xFF345678; the fade later
        // replaces the alpha byte.
        infoColor = 0xFF000000 | (color & 0x00ffffff);
        // A duration of 0 or less is raised to 1, so the message is still drawn for at least one
        // tick.
        infoTicks = Math.max(1, durationTicks);
        infoDurationTicks = infoTicks;
        infoGlitch = glitch;
        // The beep only plays when a local player exists; the message state is set either way.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_6330_(ModSounds.BEEP.get(), SoundSource.PLAYERS, 0.9F, pitch);
        }
    }

    /**
     * The entity id is only stored here; whether it resolves to a living StillLifeEntity is
     * checked on every frame.
     */
    public static void trackObject(int entityId, int durationTicks) {
        trackedEntityId = entityId;
        trackingTicks = Math.max(1, durationTicks);
        trackingDurationTicks = trackingTicks;
    }

    public static boolean hasActiveGoggles() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Outside the structure dimension the goggles count as inactive even when worn and
        // charged.
        if (minecraft.f_91074_ == null || minecraft.f_91074_.f_19853_.m_46472_() != ModDimensions.STRUCTURE_LEVEL) {
            return false;
        }
        ItemStack head = minecraft.f_91074_.m_6844_(EquipmentSlot.HEAD);
        // Both the item type and a remaining charge are required, so empty goggles turn off the
        // whole goggles HUD.
        return head.m_41720_() instanceof NightGogglesItem && NightGogglesItem.hasCharge(head);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is counted, so each countdown drops by exactly one per client tick
        // rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Each counter stops at 0, which every render check treats as inactive.
        if (depletedTicks > 0) {
            depletedTicks--;
        }
        if (infoTicks > 0) {
            infoTicks--;
        }
        if (trackingTicks > 0) {
            trackingTicks--;
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Posted once per HUD overlay: drawn once a frame, after the last one.
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_LIST.type() || minecraft.f_91074_ == null || minecraft.f_91074_.f_19853_.m_46472_() != ModDimensions.STRUCTURE_LEVEL) {
            return;
        }

        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        PoseStack poseStack = event.getPoseStack();
        // A fractional frame clock; the jitter code truncates it to an int, so random offsets
        // change once per whole tick rather than every frame.
        float frame = minecraft.f_91065_.m_93079_() + event.getPartialTick();
        boolean gogglesWorn = hasActiveGoggles();
        // The anomaly strength is computed once per frame and shared by the telemetry text and the
        // glitch density, so both always agree.
        if (gogglesWorn) {
            float anomalyStrength = getLze007AnomalyStrength(minecraft);
            renderGogglesTelemetry(minecraft, poseStack, width, height, anomalyStrength);
            renderBlinkingGlitches(poseStack, width, height, frame, anomalyStrength);
            renderTrackedObject(minecraft, poseStack, width, height, frame);
        }
        // The info message and the depletion screen draw even without goggles, because their
        // countdowns are independent of the head slot.
        renderInfoMessage(minecraft, poseStack, width, height, frame);

        // Blinking dark screen while the battery-depleted warning is active
        if (depletedTicks > 0 && (depletedTicks / 6) % 2 == 0) {
            GuiComponent.m_93172_(poseStack, 0, 0, width, height, 0xAA000000);
            Component title = Component.m_237115_("gui.no_one_here.night_goggles.battery_depleted");
            Component hint = Component.m_237115_("gui.no_one_here.night_goggles.battery_hint");
            minecraft.f_91062_.m_92889_(poseStack, title, (width - minecraft.f_91062_.m_92852_(title)) / 2.0F,
                    height / 2.0F - 12.0F, 0xFFFF3333);
            minecraft.f_91062_.m_92889_(poseStack, hint, (width - minecraft.f_91062_.m_92852_(hint)) / 2.0F,
                    height / 2.0F + 6.0F, 0xFFAAAAAA);
        }
    }

    /**
     * The box's opacity and size come from the remaining fraction of the tracking time, so it
     * shrinks and brightens as a fresh track and fades near the end.
     */
    private static void renderTrackedObject(Minecraft minecraft, PoseStack poseStack,
                                            int width, int height, float frame) {
        if (trackingTicks <= 0 || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        // The id is looked up again every frame, so a despawned or dead entity, or one of another
        // type, quietly stops the box even before the timer runs out.
        Entity entity = minecraft.f_91073_.m_6815_(trackedEntityId);
        if (!(entity instanceof StillLifeEntity) || !entity.m_6084_()) {
            return;
        }

        Vec3Projection projection = projectToScreen(minecraft, entity, width, height);
        if (projection == null) {
            return;
        }

        float progress = (float) trackingTicks / Math.max(1, trackingDurationTicks);
        // The alpha stays at 220 for the first half of the track, then falls. At progress 0.25 it
        // is 70 + 150 * 0.5 = 145, and it never drops below 70 while drawn.
        int alpha = Mth.m_14143_(70.0F + 150.0F * Mth.m_14036_(progress * 2.0F, 0.0F, 1.0F));
        int color = (alpha << 24) | 0x6eebff;
        // The box starts at 26 px and grows as time runs out: at progress 0.25 it is 26 + 8 * 0.75
        // = 32 px.
        int size = 26 + Mth.m_14143_(8.0F * (1.0F - progress));
        int tick = (int) frame;
        // Each axis is offset by (r - 0.5) * 2, so a random value of 0.75 shifts the centre by 0.5
        // px, which changes once per tick.
        float jitterX = (VhsEffect.pseudoRandom(tick, 4001) - 0.5F) * 2.0F;
        float jitterY = (VhsEffect.pseudoRandom(tick, 4003) - 0.5F) * 2.0F;
        int centerX = Mth.m_14143_(projection.x() + jitterX);
        int centerY = Mth.m_14143_(projection.y() + jitterY);
        // Clamped so the whole box stays at least 4 px inside every screen edge, even when the
        // projected point sits closer.
        int left = Mth.m_14045_(centerX - size / 2, 4, width - size - 4);
        int top = Mth.m_14045_(centerY - size / 2, 4, height - size - 4);
        int right = left + size;
        int bottom = top + size;

        // Four 1 px sides form the frame. The right side extends one pixel lower to fill the
        // bottom-right corner.
        GuiComponent.m_93172_(poseStack, left, top, right, top + 1, color);
        GuiComponent.m_93172_(poseStack, left, bottom, right, bottom + 1, color);
        GuiComponent.m_93172_(poseStack, left, top, left + 1, bottom, color);
        GuiComponent.m_93172_(poseStack, right, top, right + 1, bottom + 1, color);
        // A small L in the top-left corner marks the box orientation.
        GuiComponent.m_93172_(poseStack, left + 4, top + 4, left + 9, top + 5, color);
        GuiComponent.m_93172_(poseStack, left + 4, top + 4, left + 5, top + 9, color);

        // The arrow is drawn only when the target is behind the camera or was pushed to the screen
        // margin.
        if (projection.edge()) {
            renderDirectionArrow(poseStack, width, height, left + size / 2, top + size / 2, color);
        }
    }

    /**
     * Projects by hand from camera basis vectors instead of the render matrices, so the result is
     * approximate but stable. The aim point is 45% of the entity height above its feet.
     */
    private static Vec3Projection projectToScreen(Minecraft minecraft, Entity entity, int width, int height) {
        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 targetPos = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.45D, 0.0D);
        Vec3 toTarget = targetPos.m_82546_(camera.m_90583_());
        Vec3 forward = toVec3(camera.m_90596_()).m_82541_();
        Vec3 left = toVec3(camera.m_167686_()).m_82541_();
        Vec3 up = toVec3(camera.m_90597_()).m_82541_();

        double forwardDepth = toTarget.m_82526_(forward);
        double fov = minecraft.f_91066_.m_231837_().m_231551_();
        // The half-angle tangent is floored at 0.35, so very narrow FOV settings do not blow up
        // the offsets. At 70 degrees it is tan 35° ≈ 0.70.
        double tanHalfVertical = Math.max(0.35D, Math.tan(Math.toRadians(fov) * 0.5D));
        // The horizontal extent scales with the aspect ratio: at 854x480 and 70 degrees, this is
        // about 0.70 * 1.78 ≈ 1.25.
        double tanHalfHorizontal = tanHalfVertical * width / Math.max(1.0D, height);
        // Anything closer than 0.25 in front of the camera plane is treated as behind, which
        // avoids dividing by a tiny or negative depth.
        boolean behindOrEdge = forwardDepth <= 0.25D;

        double screenX;
        double screenY;
        if (behindOrEdge) {
            // Targets behind the camera are placed on an ellipse around the screen centre by horizontal bearing
            Vec3 horizontalTarget = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
            // A target straight above or below has no horizontal bearing, so the camera's forward
            // vector stands in to keep the normalisation defined.
            if (horizontalTarget.m_82556_() < 0.001D) {
                horizontalTarget = forward;
            }
            horizontalTarget = horizontalTarget.m_82541_();
            double rightDot = -horizontalTarget.m_82526_(left);
            double forwardDot = horizontalTarget.m_82526_(new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82541_());
            // Angle 0 means dead ahead, which maps to the top centre. A target straight behind
            // gives angle π, so it lands at height * 0.84, near the bottom centre.
            double angle = Math.atan2(rightDot, forwardDot);
            screenX = width * 0.5D + Math.sin(angle) * width * 0.44D;
            screenY = height * 0.5D - Math.cos(angle) * height * 0.34D;
        } else {
            double normalizedX = -toTarget.m_82526_(left) / forwardDepth;
            double normalizedY = toTarget.m_82526_(up) / forwardDepth;
            // Only 46% of the half-screen is used per unit of normalised offset, so a point at the
            // true FOV edge still lands slightly inside the screen.
            screenX = width * 0.5D + normalizedX / tanHalfHorizontal * width * 0.46D;
            screenY = height * 0.5D - normalizedY / tanHalfVertical * height * 0.46D;
            // A point in front that falls within 24 px of an edge is also flagged, so the arrow
            // shows for targets at the margin too.
            behindOrEdge = screenX < 24.0D || screenX > width - 24.0D
                    || screenY < 24.0D || screenY > height - 24.0D;
        }

        // The final position is kept 18 px inside each edge; renderTrackedObject clamps the box
        // again by its size.
        float clampedX = (float) Mth.m_14008_(screenX, 18.0D, width - 18.0D);
        float clampedY = (float) Mth.m_14008_(screenY, 18.0D, height - 18.0D);
        return new Vec3Projection(clampedX, clampedY, behindOrEdge);
    }

    private static Vec3 toVec3(Vector3f vector) {
        return new Vec3(vector.m_122239_(), vector.m_122260_(), vector.m_122269_());
    }

    private static void renderDirectionArrow(PoseStack poseStack, int width, int height,
                                             int x, int y, int color) {
        // The arrow points away from the screen centre along whichever axis has the larger offset.
        // A thin stem sits inward, and a wider bar sits at the outer end.
        int cx = width / 2;
        int cy = height / 2;
        int signX = Integer.compare(x, cx);
        int signY = Integer.compare(y, cy);
        if (Math.abs(x - cx) > Math.abs(y - cy)) {
            GuiComponent.m_93172_(poseStack, x - signX * 10, y - 4, x - signX * 2, y + 5, color);
            GuiComponent.m_93172_(poseStack, x - signX * 2, y - 8, x + signX * 5, y + 9, color);
        } else {
            GuiComponent.m_93172_(poseStack, x - 4, y - signY * 10, x + 5, y - signY * 2, color);
            GuiComponent.m_93172_(poseStack, x - 8, y - signY * 2, x + 9, y + signY * 5, color);
        }
    }

    private static void renderInfoMessage(Minecraft minecraft, PoseStack poseStack,
                                          int width, int height, float frame) {
        // A null message is skipped as well as an expired timer.
        if (infoTicks <= 0 || infoMessage == null) {
            return;
        }

        float progress = (float) infoTicks / Math.max(1, infoDurationTicks);
        // Alpha stays at 1 until the last quarter of the duration, then falls linearly. With 100
        // ticks, it is 0.8 at 20 ticks left.
        float alpha = Mth.m_14036_(Math.min(progress * 4.0F, 1.0F), 0.0F, 1.0F);
        // The last 10 ticks cap alpha at ticks/10 for short messages. With 100 ticks and 5 left,
        // min(0.2, 0.5) gives 0.2.
        if (infoTicks < 10) {
            alpha = Math.min(alpha, infoTicks / 10.0F);
        }

        String text = infoMessage.getString();
        int textWidth = minecraft.f_91062_.m_92895_(text);
        float maxWidth = width * 0.25F;
        // Scale aims for a quarter of the screen width but is bounded to 1.35 to 3. A 100 px text
        // on an 854 px screen gets 213.5 / 100 = 2.135, and long text can run past the quarter
        // width.
        float scale = Math.max(1.35F, Math.min(3.0F, maxWidth / Math.max(1.0F, textWidth)));
        float baseX = (width - textWidth * scale) / 2.0F;
        // The baseline sits 58 px above the centre, clear of the crosshair.
        float baseY = height / 2.0F - 58.0F;
        float offsetX = baseX;
        float offsetY = baseY;

        if (infoGlitch) {
            int tick = (int) frame;
            offsetX += (VhsEffect.pseudoRandom(tick, 1701) - 0.5F) * 5.0F;
            offsetY += (VhsEffect.pseudoRandom(tick, 1703) - 0.5F) * 2.0F;
            // Only when a random draw exceeds 0.68 is a faint 2 px bar laid across the text, 12 px
            // wider on each side and clipped to the screen.
            if (VhsEffect.pseudoRandom(tick, 1705) > 0.68F) {
                int lineY = Mth.m_14143_(offsetY + VhsEffect.pseudoRandom(tick, 1707) * minecraft.f_91062_.f_92710_ * scale);
                GuiComponent.m_93172_(poseStack, Math.max(0, Mth.m_14143_(offsetX - 12.0F)), lineY,
                        Math.min(width, Mth.m_14143_(offsetX + textWidth * scale + 12.0F)),
                        lineY + 2, 0x55FFFFFF);
            }
        }

        int textColor = Mth.m_14143_(255.0F * alpha);
        int color = (textColor << 24) | (infoColor & 0x00ffffff);
        // The black shadow keeps an alpha of at least 80, so fading text stays legible until it
        // disappears.
        int shadow = Math.max(80, textColor) << 24;
        // Translation and scale are pushed and popped around the text, so later HUD drawing is not
        // affected.
        poseStack.m_85836_();
        poseStack.m_85837_(offsetX, offsetY, 0.0D);
        poseStack.m_85841_(scale, scale, 1.0F);
        minecraft.f_91062_.m_92883_(poseStack, text, 1.0F, 1.0F, shadow);
        // The red and cyan fringe shows when the truncated frame divided by two is a multiple of
        // 3. That is 2 of every 6 ticks, drawn before the main text so the text stays on top.
        if (infoGlitch && ((int) frame / 2) % 3 == 0) {
            minecraft.f_91062_.m_92883_(poseStack, text, -1.0F, 0.0F, (textColor << 24) | 0xff3048);
            minecraft.f_91062_.m_92883_(poseStack, text, 1.0F, 0.0F, (textColor << 24) | 0x32e6ff);
        }
        minecraft.f_91062_.m_92883_(poseStack, text, 0.0F, 0.0F, color);
        poseStack.m_85849_();
    }

    private static void renderGogglesTelemetry(Minecraft minecraft, PoseStack poseStack,
                                               int width, int height, float anomalyStrength) {
        if (minecraft.f_91074_ == null) {
            return;
        }

        ItemStack goggles = minecraft.f_91074_.m_6844_(EquipmentSlot.HEAD);
        int charge = NightGogglesItem.getCharge(goggles);
        // The charge is expressed as a rounded percentage of MAX_CHARGE: half charge shows 50.
        int batteryPercent = Math.round(charge * 100.0F / NightGogglesItem.MAX_CHARGE);
        // Distance to the square boundary uses the larger of |X| and |Z|. At X = 900, Z = -300,
        // this is 1024 - 900 = 124, and it stays at 0 beyond the boundary.
        int boundaryDistance = Math.max(0, STRUCTURE_SOFT_BOUNDARY - Math.max(
                Math.abs(Mth.m_14107_(minecraft.f_91074_.m_20185_())),
                Math.abs(Mth.m_14107_(minecraft.f_91074_.m_20189_()))));
        String direction = headingName(minecraft.f_91074_.m_146908_());
        ItemStack radio = findRadio(minecraft);
        String radioLine = radio.m_41619_()
                ? "RADIO NONE"
                : "RADIO CH-" + RadioItem.getFrequency(radio) + " SIGNAL 10";
        String anomalyLine = anomalyStrength <= 0.0F
                ? "ANOMALY CLEAR"
                : "ANOMALY LZE007 " + Math.round(anomalyStrength * 100.0F) + "%";

        // The left column is anchored 170 px left of centre, and the right column ends 210 px
        // right of centre. Each is kept 12 px from the screen edge, with rows 11 px apart.
        int left = Math.max(12, width / 2 - 170);
        int right = Math.min(width - 12, width / 2 + 210);
        int top = Math.max(14, height / 3 - 38);
        renderPanelLine(minecraft, poseStack, left, top, "CR-GOGGLES MK.I", 0xFF6EEBFF);
        renderPanelLine(minecraft, poseStack, left, top + 11, "BATTERY " + batteryPercent + "%", batteryColor(batteryPercent));
        renderPanelLine(minecraft, poseStack, left, top + 22, "VISION 96m / FOG LOCK", 0xFFB7F7FF);
        renderPanelLine(minecraft, poseStack, left, top + 33, radioLine, 0xFFB7F7FF);

        renderPanelLineRight(minecraft, poseStack, right, top, "STRUCTURE AREA", 0xFF6EEBFF);
        renderPanelLineRight(minecraft, poseStack, right, top + 11,
                "POS " + Mth.m_14107_(minecraft.f_91074_.m_20185_()) + " "
                        + Mth.m_14107_(minecraft.f_91074_.m_20186_()) + " "
                        + Mth.m_14107_(minecraft.f_91074_.m_20189_()), 0xFFB7F7FF);
        renderPanelLineRight(minecraft, poseStack, right, top + 22,
                "DIR " + direction + " / LIMIT " + boundaryDistance + "m",
                boundaryDistance < 64 ? 0xFFFF7755 : 0xFFB7F7FF);
        renderPanelLineRight(minecraft, poseStack, right, top + 33, anomalyLine,
                anomalyStrength > 0.35F ? 0xFFFF7755 : 0xFFB7F7FF);
    }

    private static void renderPanelLine(Minecraft minecraft, PoseStack poseStack,
                                        int x, int y, String text, int color) {
        int textWidth = minecraft.f_91062_.m_92895_(text);
        // The backing box pads the text by 3 px on the left, 4 on the right, 2 above, and down to
        // 9 below the text baseline.
        fillRoundedRect(poseStack, x - 3, y - 2, x + textWidth + 4, y + 9, 2, 0x33000000);
        minecraft.f_91062_.m_92883_(poseStack, text, x, y, color);
    }

    private static void renderPanelLineRight(Minecraft minecraft, PoseStack poseStack,
                                             int rightX, int y, String text, int color) {
        int textWidth = minecraft.f_91062_.m_92895_(text);
        // Right-aligned by subtracting the measured width, so the text ends exactly at rightX.
        int x = rightX - textWidth;
        fillRoundedRect(poseStack, x - 3, y - 2, rightX + 4, y + 9, 2, 0x33000000);
        minecraft.f_91062_.m_92883_(poseStack, text, x, y, color);
    }

    private static void fillRoundedRect(PoseStack poseStack, int left, int top, int right,
                                        int bottom, int radius, int color) {
        // Two overlapping bars form a cross shape. Corner squares inset by one pixel then partly
        // fill the notches, giving cut corners for the given radius.
        GuiComponent.m_93172_(poseStack, left + radius, top, right - radius, bottom, color);
        GuiComponent.m_93172_(poseStack, left, top + radius, right, bottom - radius, color);
        GuiComponent.m_93172_(poseStack, left + 1, top + 1, left + radius, top + radius, color);
        GuiComponent.m_93172_(poseStack, right - radius, top + 1, right - 1, top + radius, color);
        GuiComponent.m_93172_(poseStack, left + 1, bottom - radius, left + radius, bottom - 1, color);
        GuiComponent.m_93172_(poseStack, right - radius, bottom - radius, right - 1, bottom - 1, color);
    }

    private static int batteryColor(int batteryPercent) {
        // Thresholds are checked from lowest up: 15% or less is red, 16 to 35% is amber, anything
        // higher is the normal cyan.
        if (batteryPercent <= 15) {
            return 0xFFFF5555;
        }
        if (batteryPercent <= 35) {
            return 0xFFFFCC55;
        }
        return 0xFFB7F7FF;
    }

    private static String headingName(float yRot) {
        // Yaw is wrapped, shifted by 180 and bucketed into 45-degree sectors with rounding. Yaw 0
        // gives 4.5, floored to 4, so S. Yaw 90 gives 6, so W. Yaw 179 gives 8, which & 7 wraps to
        // 0, so N.
        int index = Mth.m_14107_((Mth.m_14177_(yRot) + 180.0F) / 45.0D + 0.5D) & 7;
        return switch (index) {
            case 0 -> "N";
            case 1 -> "NE";
            case 2 -> "E";
            case 3 -> "SE";
            case 4 -> "S";
            case 5 -> "SW";
            case 6 -> "W";
            default -> "NW";
        };
    }

    /**
     * The search order is main hand, then offhand, then the inventory list in its own order, so a
     * held radio wins over a stored one. With no radio found, the empty stack is returned.
     */
    private static ItemStack findRadio(Minecraft minecraft) {
        if (minecraft.f_91074_ == null) {
            return ItemStack.f_41583_;
        }

        ItemStack main = minecraft.f_91074_.m_21205_();
        if (main.m_150930_(ModItems.RADIO.get())) {
            return main;
        }

        ItemStack off = minecraft.f_91074_.m_21206_();
        if (off.m_150930_(ModItems.RADIO.get())) {
            return off;
        }

        for (ItemStack stack : minecraft.f_91074_.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.RADIO.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private static float getLze007AnomalyStrength(Minecraft minecraft) {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return 0.0F;
        }

        // The search starts at the outer radius squared, so with no living anomaly in range the
        // result stays 48 and maps to 0.
        double closestDistanceSqr = ANOMALY_RADIUS * ANOMALY_RADIUS;
        for (Lze007Entity anomaly : minecraft.f_91073_.m_45976_(Lze007Entity.class,
                minecraft.f_91074_.m_20191_().m_82400_(ANOMALY_RADIUS))) {
            // Dead anomalies are skipped so they stop affecting the reading.
            if (!anomaly.m_6084_()) {
                continue;
            }
            closestDistanceSqr = Math.min(closestDistanceSqr, anomaly.m_20280_(minecraft.f_91074_));
        }

        double distance = Math.sqrt(closestDistanceSqr);
        if (distance <= ANOMALY_FULL_STRENGTH_RADIUS) {
            return 1.0F;
        }
        if (distance >= ANOMALY_RADIUS) {
            return 0.0F;
        }

        // Linear between the two radii: at 26 m, 1 - (26 - 4) / 44 = 0.5.
        double linear = 1.0D - (distance - ANOMALY_FULL_STRENGTH_RADIUS)
                / (ANOMALY_RADIUS - ANOMALY_FULL_STRENGTH_RADIUS);
        return (float) Math.max(0.0D, Math.min(1.0D, linear));
    }

    private static void renderBlinkingGlitches(PoseStack poseStack, int width, int height,
                                               float frame, float anomalyStrength) {
        // Dividing the frame by 3 holds each glitch pattern for three ticks.
        int tick = (int) frame / 3;
        // A stronger anomaly lowers the skip threshold from 0.68 at strength 0 to 0.40 at strength
        // 1, so glitch frames come more often.
        float threshold = 0.68F - anomalyStrength * 0.28F;
        if (VhsEffect.pseudoRandom(tick, 911) <= threshold) {
            return;
        }

        // The count grows with strength: 1 + (int)(r * 3) at strength 0, and up to 1 + (int)(r *
        // 7) at strength 1.
        int segmentCount = 1 + (int) (VhsEffect.pseudoRandom(tick, 913)
                * (3.0F + anomalyStrength * 4.0F));
        for (int i = 0; i < segmentCount; i++) {
            int y = (int) (VhsEffect.pseudoRandom(tick, 917 + i * 17) * height);
            // Start points fall in the left 72% of the width; each bar is at least 24 px wide and
            // is cut at the right edge.
            int x = (int) (VhsEffect.pseudoRandom(tick, 921 + i * 19) * width * 0.72F);
            int segmentWidth = (int) (width * (0.16F + VhsEffect.pseudoRandom(tick, 923 + i * 23)
                    * (0.36F + anomalyStrength * 0.24F)));
            int right = Math.min(width, x + Math.max(24, segmentWidth));
            int alpha = 12 + (int) (VhsEffect.pseudoRandom(tick, 929 + i * 31)
                    * (20.0F + anomalyStrength * 30.0F));
            int thickness = 1 + (int) (VhsEffect.pseudoRandom(tick, 937 + i * 43)
                    * (1.0F + anomalyStrength * 2.0F));

            GuiComponent.m_93172_(poseStack, x, y, right, Math.min(height, y + thickness), (alpha << 24) | 0x00ededed);
            int sideAlpha = Math.max(8, alpha - 6);
            int shift = 1 + (int) (VhsEffect.pseudoRandom(tick, 927 + i * 29)
                    * (2.0F + anomalyStrength * 4.0F));
            // In some bars a red fringe is drawn one pixel above, shifted left, and a cyan fringe
            // below, shifted right, by the same random offset.
            if (VhsEffect.pseudoRandom(tick, 931 + i * 37) > 0.35F) {
                GuiComponent.m_93172_(poseStack, Math.max(0, x - shift), Math.max(0, y - 1),
                        Math.max(0, right - shift), Math.min(height, y),
                        (sideAlpha << 24) | 0x00ff3048);
                GuiComponent.m_93172_(poseStack, Math.min(width, x + shift), Math.min(height, y + thickness),
                        Math.min(width, right + shift), Math.min(height, y + thickness + 1),
                        (sideAlpha << 24) | 0x0032e6ff);
            }
            if (VhsEffect.pseudoRandom(tick, 933 + i * 41) > 0.62F) {
                int darkAlpha = 20 + (int) (anomalyStrength * 28.0F);
                int darkLeft = Math.max(0, x - shift * 2);
                int darkRight = Math.min(width, right + shift * 2);
                GuiComponent.m_93172_(poseStack, darkLeft, Math.min(height, y + thickness + 1),
                        darkRight, Math.min(height, y + thickness + 2),
                        darkAlpha << 24);
            }
            // Tear lines appear only above 45% strength. They are half the bar's width and placed
            // 3 to 12 px below it.
            if (anomalyStrength > 0.45F && VhsEffect.pseudoRandom(tick, 939 + i * 47) > 0.70F) {
                int tearY = Math.min(height, y + 3
                        + (int) (VhsEffect.pseudoRandom(tick, 941 + i * 53) * 10.0F));
                int tearAlpha = 10 + (int) (anomalyStrength * 20.0F);
                int tearX = Math.max(0, x + (int) ((VhsEffect.pseudoRandom(tick, 947 + i * 59) - 0.5F) * 34.0F));
                GuiComponent.m_93172_(poseStack, tearX, tearY, Math.min(width, tearX + (right - x) / 2),
                        Math.min(height, tearY + 1), (tearAlpha << 24) | 0x00ffffff);
            }
        }
    }

    /**
     * Holds the clamped screen position and whether the target is behind the camera or near the
     * screen edge, which decides if an arrow is drawn.
     */
    private record Vec3Projection(float x, float y, boolean edge) {
    }
}
