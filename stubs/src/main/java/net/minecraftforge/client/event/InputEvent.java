// Stand-in for Forge 43's net.minecraftforge.client.event.InputEvent: mouse scroll and attack/use key events.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;

        public MouseScrollingEvent(double scrollDelta) { this.scrollDelta = scrollDelta; }

        public double getScrollDelta() { return scrollDelta; }
        @Override public boolean isCancelable() { return true; }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final KeyMapping keyMapping;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(KeyMapping keyMapping) { this.keyMapping = keyMapping; }

        public boolean isAttack() { return keyMapping == Minecraft.m_91087_().f_91066_.keyAttack; }
        public boolean isUseItem() { return keyMapping == Minecraft.m_91087_().f_91066_.keyUse; }
        /**
         * Nothing reads this flag, so setting it changes nothing, unlike Forge, where the game
         * checks shouldSwingHand.
         */
        public void setSwingHand(boolean value) { swingHand = value; }
        @Override public boolean isCancelable() { return true; }
    }
}
