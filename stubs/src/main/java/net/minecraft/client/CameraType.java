// Stand-in for Minecraft 1.19.2's net.minecraft.client.CameraType: first/third person perspectives.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean m_90612_() { return this == FIRST_PERSON; }
}
