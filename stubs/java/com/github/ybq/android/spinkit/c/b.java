// Stand-in for the SpinKit loading-indicator library (not served): one of the sprite styles
// TribePlayer picks by loading style; drawn as the base sprite.
package com.github.ybq.android.spinkit.c;

public class b extends com.github.ybq.android.spinkit.b.f {
}
