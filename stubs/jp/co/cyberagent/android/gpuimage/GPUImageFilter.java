// Stand-in for the GPU renderer's base filter (the renderer is not served in the package layout
// the app imports, and GL does not run under Robolectric): a filter with no shader.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
