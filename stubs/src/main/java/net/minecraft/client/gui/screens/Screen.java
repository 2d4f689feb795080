// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.Screen: size, title, font, child widgets, init (posting Forge's Init.Post), render, tooltip text, key/mouse dispatch.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class Screen extends GuiComponent {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font f_96547_;
    public int f_96543_, f_96544_;

    protected Screen(Component title) { this.title = title; }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7856_();
        // Forge's ScreenEvent.Init.Pre is never posted here, unlike the Forge client, which posts
        // it before init runs.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addListener));
    }

    private void addListener(GuiEventListener listener) {
        children.add(listener);
        if (listener instanceof AbstractWidget w) renderables.add(w);
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        addListener(widget);
        return widget;
    }

    protected void m_7856_() {}

    public void m_86600_() {}

    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : List.copyOf(renderables)) w.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    /**
     * Draws only the white text, with no tooltip background box such as Minecraft draws.
     */
    public void m_96602_(PoseStack poseStack, Component text, int mouseX, int mouseY) { f_96547_.m_92889_(poseStack, text, mouseX + 12, mouseY - 12, 0xFFFFFF); }

    public Component m_96636_() { return title; }
    public List<? extends GuiEventListener> m_6702_() { return children; }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled here; Minecraft's screen also moves focus on Tab and passes other
        // keys to the focused child.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE || !m_6913_()) return false;
        m_7379_();
        return true;
    }

    public boolean m_6913_() { return true; }

    public boolean m_7043_() { return true; }

    public void m_7379_() { minecraft.m_91152_(null); }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : List.copyOf(children)) if (l.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    private static boolean held(int left, int right) {
        Set<Integer> keys = Minecraft.m_91087_().m_91268_().heldKeys;
        return keys.contains(left) || keys.contains(right);
    }

    public static boolean m_96638_() { return held(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT); }
    public static boolean m_96639_() { return held(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT); }
}
