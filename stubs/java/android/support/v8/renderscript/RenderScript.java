// Stand-in for the v8 support RenderScript (not served): a plain Java context object; the
// intrinsics beside it run on the CPU in Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    // Holds no native memory: nothing to free.
    public void destroy() {
    }
}
