/*
 * Background work for VideoActivity chosen by task. Task 0 reads the source video's info and
 * reports the outcome on the activity's handler as a LoadResultTask code: 0 invalid, 1 shorter
 * than one second, 2 first frame undecodable, 3 loaded. On success it also prepares the trim strip
 * thumbnails. Any other task saves the recorded video to recorded.mp4 and passes the resulting URI
 * to VideoEncoder's copyDone.
 */
package com.pridatix.camera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;

// Video load thread task
public final class VideoLoadTask implements Function0<Object> {
    public final VideoActivity activity;
    public final int task;

    public VideoLoadTask(VideoActivity activity, int task) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (task) {
        // Load video info.
        case 0: {
        final VideoActivity activity = this.activity;
        final Handler handler = activity.handler;
        VideoInfo vi = new VideoInfo();
        vi.open(activity, activity.sourceUri);
        // Durations are in microseconds, so the one-second minimum below is 1,000,000.
        if (!vi.valid || (vi.durationUs <= 0)) {
            handler.post(new LoadResultTask(activity, vi, 0)); // invalid file
            return Unit.INSTANCE;
        }

        if (vi.durationUs < 1_000_000) {
            handler.post(new LoadResultTask(activity, vi, 1)); // too short
            return Unit.INSTANCE;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(activity, activity.sourceUri);
        Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null) {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing else holds it
            }
            handler.post(new LoadResultTask(activity, vi, 2)); // cannot decode
            return Unit.INSTANCE;
        }

        // The retriever stays open and is handed to the trim adapter to decode the strip
        // thumbnails.
        activity.trimViewAdapter.retriever = retriever;
        double height = activity.getResources().getDimension(R.dimen.trimThumbHeight);
        if (Double.isNaN(height)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        long height2 = Math.round(height);
        // Videos up to 180 s fill trimRange pixels; longer ones grow in proportion, so 360 s gives
        // twice trimRange.
        activity.stripWidth = (vi.durationUs <= 180_000_000L) ? (activity.trimRange) : ((activity.trimRange * vi.durationUs) / 180_000_000);
        float f3 = 1000;
        // Milliseconds of video per strip pixel. For example, 60 s over 1000 px is 60 ms/px, so f4
        // is about 16.7 pixels per second before rounding.
        activity.msPerPixel = vi.durationUs / (f3 * activity.stripWidth);
        float f4 = (1 / activity.msPerPixel) * 1 * 1000;
        activity.pixelsPerSecond = MathKt.roundToInt(f4);
        int i4 = activity.pixelsPerSecond;
        int i5 = activity.trimRange;
        // Clamp to [1, trimRange]
        if (i4 < 1) {
            i5 = 1;
        } else if (i4 <= i5) {
            i5 = i4;
        }
        activity.pixelsPerSecond = i5;
        // The strip gets roughly square thumbnails. Example: stripWidth 1000 and thumbnail height
        // 120 give 8 thumbnails of step 125 px. nThumbs must be at least 1, which needs stripWidth
        // to be at least half the thumbnail height.
        double f5 = (float) activity.stripWidth / (float) height2;
        if (Double.isNaN(f5)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        long nThumbs = Math.round(f5);
        long step = activity.stripWidth / nThumbs;
        ThumbnailAdapter adapter = activity.trimViewAdapter;
        adapter.width = (int) step;
        adapter.height = (int) height2;
        adapter.placeholder = Bitmap.createBitmap((int) step, (int) height2, Bitmap.Config.ARGB_8888);
        // Time between thumbnails: for a 60 s video, 125 of 1000 px gives 7,500,000 µs, so item i
        // starts at i × 7.5 s.
        long stepUs = (step * vi.durationUs) / activity.stripWidth;
        for (int i = 0; i < nThumbs; i++) {
            activity.trimItems.add(i, i * stepUs);
        }

            handler.post(new LoadResultTask(activity, vi, 3)); // loaded
            break;
        }

        // Save recorded video.
        default:
        {
            final VideoActivity a = this.activity;
            // The save target is the recorded.mp4 file path; the lambda forwards the URI it is
            // given to copyDone.
            a.saveVideoTo(FileUtil.filePath(a, "recorded.mp4"), 
                uri -> { VideoEncoder.getInstance().copyDone(uri); return Unit.INSTANCE; });
        }
        break;
        }
        return Unit.INSTANCE;
    }
}
