// Stand-in for Minecraft's GameMode (class_1934): survival 0, creative 1, adventure 2, spectator 3.
package net.minecraft;

public enum class_1934 {
    field_9215("survival"), field_9220("creative"), field_9216("adventure"), field_9219("spectator");

    private final String name;

    class_1934(String name) { this.name = name; }

    public String method_8381() { return name; }

    public int method_8379() { return ordinal(); }

    public static class_1934 method_8384(int id) { return id >= 0 && id < values().length ? values()[id] : field_9215; }
}
