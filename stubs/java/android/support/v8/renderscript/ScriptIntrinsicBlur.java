// Stand-in for the v8 support RenderScript ScriptIntrinsicBlur (not served): a real Gaussian blur
// done in Java (separable, edges clamped, sigma = 0.4 * radius + 0.6 as the intrinsic uses), on
// each ARGB channel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        // The element is ignored here, while the library accepts only U8 or U8_4 elements and
        // throws for others.
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // Any radius is accepted in this stub, whereas the library throws for a radius that is not
        // above 0 and at most 25.
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int w = input.width;
        int h = input.height;
        float[] kernel = kernel(radius);
        int r = kernel.length / 2;
        int[] tmp = new int[w * h];
        // horizontal pass: input -> tmp
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int xx = Math.min(w - 1, Math.max(0, x + k));
                    int p = input.pixels[y * w + xx];
                    float f = kernel[k + r];
                    a += f * (p >>> 24);
                    red += f * ((p >> 16) & 0xff);
                    g += f * ((p >> 8) & 0xff);
                    b += f * (p & 0xff);
                }
                tmp[y * w + x] = pack(a, red, g, b);
            }
        }
        // vertical pass: tmp -> output
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int yy = Math.min(h - 1, Math.max(0, y + k));
                    int p = tmp[yy * w + x];
                    float f = kernel[k + r];
                    a += f * (p >>> 24);
                    red += f * ((p >> 16) & 0xff);
                    g += f * ((p >> 8) & 0xff);
                    b += f * (p & 0xff);
                }
                output.pixels[y * w + x] = pack(a, red, g, b);
            }
        }
    }

    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    private static int pack(float a, float r, float g, float b) {
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    // Holds no native memory: nothing to free.
    public void destroy() {
    }
}
