/*
 * A volatile global flag, on by default, that decides which head PacketFactory.create builds.
 */
package unnamed;

public class ProtocolSwitch {

    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean e) {
        enabled = e;
    }

}
