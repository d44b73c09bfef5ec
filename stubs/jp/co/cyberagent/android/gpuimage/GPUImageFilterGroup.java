// Stand-in for the GPU renderer's filter group (no GL here): keeps its filters in order.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<GPUImageFilter>(filters);
    }
}
