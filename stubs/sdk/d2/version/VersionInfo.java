// Stand-in for the Mob ad SDK's version info: the build number of this stand-in.
package d2.version;

public class VersionInfo {
    public static int getBuild() {
        return 0;
    }
}
