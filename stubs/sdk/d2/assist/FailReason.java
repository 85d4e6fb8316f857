// Stand-in for the Mob ad SDK's repackaged Universal-Image-Loader: why an image failed to load (the
// served UIL 1.9.5 FailReason under the SDK's name).
package d2.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {
    public FailReason(FailType type, Throwable cause) {
        super(type, cause);
    }
}
