// Stand-in for a saved server entry: name, address and optional icon PNG bytes.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;
    private final byte[] iconBytes;

    public ServerData(String name, String ip, byte[] iconBytes) {
        this.name = name;
        this.ip = ip;
        this.iconBytes = iconBytes;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }
}
