package com.pridatix.camera;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;

import sorting.SizeComparator;

public abstract class CameraController
{
    /**
     * The entry picked by aspectIndex is a lower bound on the preview's aspect ratio in
     * choosePreviewSize.
     */
    public static final ArrayList<Integer> minAspectRatios;
    public CameraController(CamActivity context)
    {
        this.context = context;
    }

    public CamActivity activity;
    public final CamActivity context;
    public final Handler mainHandler = new Handler();
    /**
     * Stays -1 until a subclass's open sets it.
     */
    public int state = -1;
    public final ArrayList<CameraInfo> cameraInfos = new ArrayList<>();
    public int selectedCamera;

    public abstract int open(SurfaceTexture st, int aspectIndex);

    public abstract void close();

    public final boolean isFrontFacing()
    {
        // Throws if no camera was found or selectedCamera is out of range.
        return cameraInfos.get(selectedCamera).frontFacing;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    public PreviewSize previewSize, frameSize;
    public SurfaceTexture surfaceTexture;
    public int maxPreviewHeight;
    public int aspectIndex;

    /**
     * Qualifying sizes have an aspect ratio of at least 130 and minAspectRatios[aspectIndex] and no
     * taller than min(1080, maxPreviewHeight). Scanning stops at the first qualifying size shorter
     * than the current pick; until then the narrowest is kept.
     */
    public final PreviewSize choosePreviewSize(ArrayList<PreviewSize> sizes)
    {
        // For example, maxPreviewHeight 720 caps heights at 720. A value of 0 or less rejects
        // every size and throws.
        int maxHeight = Math.min(1080, maxPreviewHeight);

        // aspectIndex must be 0, 1 or 2, or get throws IndexOutOfBoundsException.
        int minRatio = minAspectRatios.get(aspectIndex);
        Collections.sort(sizes, new SizeComparator(1));
        PreviewSize res = null;
        for (PreviewSize s : sizes)
            if (s.aspectRatio() >= 130 && s.aspectRatio() >= minRatio)
                if (s.height <= maxHeight)
                {
                    if (res != null)
                        if (s.height < res.height)
                            break;
                    if (res == null || s.aspectRatio() < res.aspectRatio())
                        res = s;
                }
        if (res == null)
            throw new RuntimeException("No matching preview");
        return previewSize = res;
    }

    /**
     * Needs the preview's aspect ratio. Prefers the shortest height below the preview that is at
     * least 360, and falls back to the exact preview size. For example, a 1920x1080 preview with
     * 1280x720 and 640x360 offered picks 640x360.
     */
    public static PreviewSize chooseBufferSize(ArrayList<PreviewSize> sizes, PreviewSize previewSize)
    {
        Collections.sort(sizes, new SizeComparator(1));
        PreviewSize res = null, same = null;
        for (PreviewSize s : sizes)
            if (s.aspectRatio() == previewSize.aspectRatio())
                if (s.height == previewSize.height)
                    same = s;
                else if (s.height < previewSize.height && s.height >= 360)
                    if (res == null || s.height < res.height)
                        res = s;
        if (res == null)
            res = same;
        if (res == null)
            throw new RuntimeException("No matching buffer size");
        return res;
    }

    static
    {
        minAspectRatios = new ArrayList<Integer>();
        minAspectRatios.add(133);
        minAspectRatios.add(177);
        minAspectRatios.add(100);
    }
}
