// Stand-in for the v8 support RenderScript Element (not served): only the 4 x 8-bit (ARGB) kind.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
