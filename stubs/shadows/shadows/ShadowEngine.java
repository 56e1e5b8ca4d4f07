// Stand-in for the native camera engine (libPridatix with c++_shared), which is not rebuilt. It
// loads no library, renders nothing, applies no effect and detects no faces, so it never calls
// Engine.callback (the real Java method, which sends any event as a local broadcast). It keeps the
// last camera frame it is given (frame, frame2) and save(path) writes that frame's luma as a grey
// JPEG. makeThumb scales the source bitmap into the destination; audioFxTransform leaves the
// samples as they are. Every other native method does nothing and returns 0. For runs to read, it
// keeps the last effect given to setArgs (fx), counts the video frames given (frames), and keeps
// the speed of each thread's last audioFxTransform (speeds, by thread name).
package shadows;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pridatix.camera.Engine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Engine.class)
public class ShadowEngine {
    private static final String TAG = "Engine";

    /** Luma of the last camera frame, width * height bytes, or null before the first frame. */
    private byte[] luma;
    private int frameWidth;
    private int frameHeight;

    /** What the app last sent, so a run can see it: effect mode, video frame count, sound-effect speeds. */
    public volatile int fx;
    public volatile int frames;
    public final Map<String, Float> speeds = new ConcurrentHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected void create(Context context, Object assets, String fileDir) {}

    @Implementation
    protected void surface(int width, int height) {}

    @Implementation
    protected int draw() {
        return 0;
    }

    @Implementation
    protected void blit() {}

    @Implementation
    protected void pause() {}

    @Implementation
    protected void resume() {}

    @Implementation
    protected void release() {}

    @Implementation
    protected boolean loadAssets() {
        return false;
    }

    @Implementation
    protected void setPreview(int width, int height, int rot, boolean front) {}

    @Implementation
    protected void setReady(boolean ready) {}

    @Implementation
    protected void setMode(int mode) {}

    @Implementation
    protected int context(String net) {
        return 0;
    }

    @Implementation
    protected void setSync(boolean sync) {}

    /** A Camera1 NV21 frame: its first width * height bytes are the luma. */
    @Implementation
    protected synchronized void frame(byte[] frame, int width, int height) {
        keep(width, height);
        System.arraycopy(frame, 0, luma, 0, width * height);
    }

    /** A Camera2 YUV frame: the first plane, whose rows are rowStride bytes apart. */
    @Implementation
    protected synchronized void frame2(ByteBuffer frame, int width, int height, int rowStride) {
        keep(width, height);
        ByteBuffer rows = frame.duplicate();
        for (int y = 0; y < height; y++) {
            rows.position(y * rowStride);
            rows.get(luma, y * width, width);
        }
    }

    private void keep(int width, int height) {
        if (luma == null || frameWidth != width || frameHeight != height) {
            luma = new byte[width * height];
            frameWidth = width;
            frameHeight = height;
        }
    }

    /** Writes the last frame's luma as a grey JPEG; 1 without a frame, 2 if writing fails. */
    @Implementation
    protected synchronized int save(String path) {
        if (luma == null) {
            Log.e(TAG, "save: no camera frame");
            return 1;
        }
        BufferedImage image = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setDataElements(0, 0, frameWidth, frameHeight, luma);
        try {
            return ImageIO.write(image, "jpg", new File(path)) ? 0 : 2;
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
            return 2;
        }
    }

    @Implementation
    protected void setLandscape(boolean landscape) {}

    /** Scales src into dst, nearest pixel. */
    @Implementation
    protected void makeThumb(Bitmap src, Bitmap dst) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int dw = dst.getWidth();
        int dh = dst.getHeight();
        int[] in = new int[sw * sh];
        src.getPixels(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[dw * dh];
        for (int y = 0; y < dh; y++) {
            int row = (int) ((long) y * sh / dh) * sw;
            for (int x = 0; x < dw; x++) {
                out[y * dw + x] = in[row + (int) ((long) x * sw / dw)];
            }
        }
        dst.setPixels(out, 0, dw, 0, 0, dw, dh);
    }

    @Implementation
    protected void audioFxBegin(int frameSize, int channels) {}

    @Implementation
    protected void audioFxEnd() {}

    @Implementation
    protected void audioFxTransform(float speed, short[] samples) {
        speeds.put(Thread.currentThread().getName(), speed);
    }

    @Implementation
    protected void setArgs(int mode, int value) {
        fx = mode;
    }

    @Implementation
    protected void videoFrame(int width, int height, int yStride, int uvStride, int uvStep,
            ByteBuffer nv21Y, ByteBuffer nv21U, ByteBuffer nv21V, long timestamp) {
        frames++;
    }
}
