// Stand-in for the pickerview wheel: listener told which item of a WheelView was tapped.
package ben.upsilon.pickerview;

public interface e_2 {
    void a(WheelView wheel, int itemIndex);
}
