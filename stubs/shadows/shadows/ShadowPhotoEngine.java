// Stand-in for the native photo engine (libPridatixPhoto with c++_shared and exifShared), which is
// not rebuilt. It loads no library, detects no faces and renders nothing. It reads
// files/original.jpg and reports its real size (callback type 1, with the face count taken from
// the system property "photoengine.faces", default 2), reports a finished render (type 2) after
// requestRenderCallback, and on save() writes the input re-encoded as the output JPEG and as
// files/preview.jpg, then reports the saved path (type 4). Callbacks go out through the real
// PhotoEngine.callback, posted on the main looper as a native engine's would arrive later. It
// keeps the last effect and pan/zoom it was given, for runs to read.
package shadows;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pridatix.camera.PhotoArgs;
import com.pridatix.camera.PhotoEngine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PhotoEngine.class)
public class ShadowPhotoEngine {
    /** System property with the number of faces the stand-in reports. */
    public static final String FACES_PROPERTY = "photoengine.faces";
    private static final String TAG = "PhotoEngine";

    @RealObject
    private PhotoEngine realEngine;

    private String filesDir;
    private BufferedImage image;
    private int effects;

    /** What the app last sent, so a run can see it: effect name and args of push or set, pan and zoom. */
    public String fxName;
    public PhotoArgs args;
    public float[] panAndZoom;

    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected void init(Context photoActivity, Object manager, String filePath, int quarterTurns) {
        filesDir = filePath;
    }

    @Implementation
    protected void create() {
        effects = 0;
    }

    @Implementation
    protected int push(String fxName, PhotoArgs args) {
        this.fxName = fxName;
        this.args = args;
        return ++effects;
    }

    @Implementation
    protected void set(PhotoArgs data) {
        args = data;
    }

    /** Reads files/original.jpg and reports its size; 0 x 0 when it cannot be read. */
    @Implementation
    protected void resume() {
        image = read(new File(filesDir, "original.jpg"));
        int width = image == null ? 0 : image.getWidth();
        int height = image == null ? 0 : image.getHeight();
        int faces = Integer.getInteger(FACES_PROPERTY, 2);
        post(PhotoEngine.CALLBACK_IMAGE_READY, width, height, faces, null);
    }

    @Implementation
    protected void pause() {}

    @Implementation
    protected void destroy() {
        image = null;
        effects = 0;
    }

    @Implementation
    protected void surface(int width, int height) {}

    @Implementation
    protected void context(String config) {}

    @Implementation
    protected void draw() {}

    @Implementation
    protected void requestRenderCallback() {
        post(PhotoEngine.CALLBACK_RENDER_READY, 0, 0, 0, null);
    }

    @Implementation
    protected void setPanAndZoom(float offX, float offY, float scale) {
        panAndZoom = new float[] {offX, offY, scale};
    }

    @Implementation
    protected void setView(int style, float value) {}

    @Implementation
    protected int count() {
        return effects;
    }

    @Implementation
    protected boolean pop() {
        if (effects == 0) {
            return false;
        }
        effects--;
        return true;
    }

    @Implementation
    protected void filterThumb(Bitmap thumb, int x) {}

    /** Writes the input re-encoded as output.jpg and preview.jpg, then reports the output path. */
    @Implementation
    protected void save() {
        File output = new File(filesDir, "output.jpg");
        int error = 0;
        try {
            if (image == null) {
                throw new IOException("no input image");
            }
            // JPEG holds no alpha, so the pixels are copied to plain RGB first.
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(image, 0, 0, null);
            if (!ImageIO.write(rgb, "jpg", output) || !ImageIO.write(rgb, "jpg", new File(filesDir, "preview.jpg"))) {
                throw new IOException("no JPEG writer");
            }
        } catch (IOException e) {
            Log.e(TAG, "save", e);
            error = 1;
        }
        post(PhotoEngine.CALLBACK_SAVE_DONE, error, 0, 0, output.getAbsolutePath());
    }

    private static BufferedImage read(File file) {
        try {
            return file.exists() ? ImageIO.read(file) : null;
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
            return null;
        }
    }

    private void post(int what, int intArg0, int intArg1, int intArg2, String strArg0) {
        new Handler(Looper.getMainLooper()).post(
                () -> realEngine.callback(what, intArg0, intArg1, intArg2, strArg0, null));
    }
}
