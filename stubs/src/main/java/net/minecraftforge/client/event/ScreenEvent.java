// Stand-in for Forge 43's net.minecraftforge.client.event.ScreenEvent: screen opening, init, render and mouse events.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    /**
     * Only cancelling is possible here; Forge's Opening also lets a listener swap in another
     * screen with setNewScreen.
     */
    public static class Opening extends ScreenEvent {
        public Opening(Screen screen) { super(screen); }
        @Override public boolean isCancelable() { return true; }
    }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add) {
            super(screen);
            this.listeners = listeners;
            this.add = add;
        }

        public List<GuiEventListener> getListenersList() { return List.copyOf(listeners); }
        public void addListener(GuiEventListener listener) { add.accept(listener); }

        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add) { super(screen, listeners, add); }
        }
    }

    /**
     * This stub keeps no partial tick, which Forge's render event also carries.
     */
    public abstract static class Render extends ScreenEvent {
        private final PoseStack poseStack;
        private final int mouseX, mouseY;

        protected Render(Screen screen, PoseStack poseStack, int mouseX, int mouseY) {
            super(screen);
            this.poseStack = poseStack;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public PoseStack getPoseStack() { return poseStack; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }

        public static class Post extends Render {
            public Post(Screen screen, PoseStack poseStack, int mouseX, int mouseY) { super(screen, poseStack, mouseX, mouseY); }
        }
    }

    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final double mouseX, mouseY;
        private final int button;

        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.button = button;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
        public int getButton() { return button; }

        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, double mouseX, double mouseY, int button) { super(screen, mouseX, mouseY, button); }
            @Override public boolean isCancelable() { return true; }
        }
    }
}
