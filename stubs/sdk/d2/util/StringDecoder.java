// Stand-in for the Mob ad SDK's string decoder. The SDK keeps its own strings encoded; this stand-in
// decodes none of them and returns the input unchanged.
package d2.util;

public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
