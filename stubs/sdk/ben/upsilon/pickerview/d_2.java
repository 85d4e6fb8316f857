// Stand-in for the pickerview wheel: listener told when a WheelView's current item changes (old, new index).
package ben.upsilon.pickerview;

public interface d_2 {
    void a(WheelView wheel, int oldValue, int newValue);
}
