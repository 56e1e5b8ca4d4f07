/*
 * Shows a grid of photo or video thumbnails, chosen by the "mediaType" intent extra, and routes
 * the user to the camera, the system picker, the albums screen or the video player. onCreate picks
 * the permission set for the mode and API level and sizes the grid so whole thumbnails fit the
 * width. It also wires the adapter, the tap handling and the thumbnail cache. Each resume with
 * access granted starts a BackgroundTask to load content; without access it asks once. Camera and
 * picker results arrive in onActivityResult, which either puts a captured photo in place and
 * starts a loader thread, or opens the video in VideoActivity.
 */
package com.pridatix.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.capture.BackgroundTask;
import androidx.core.content.ContextCompat;
import app.dispatch.ArgTask;
import androidx.activity.result.ActivityResultLauncher;
import shared.AlbumCatalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;

// File gallery
public class GalleryActivity extends BaseActivity {
    /**
     * Permission sets per media type, filled by API level in the static initializer. The array is
     * what permissionLauncher requests. The access permission gates every button except back and
     * the resume-time load. The single permission drives the selection banner on API 34 and above.
     */
    public static final String[] PHOTO_PERMISSIONS;
    public static final String PHOTO_ACCESS_PERMISSION;
    public static final String PHOTO_PERMISSION;
    public static final String[] VIDEO_PERMISSIONS;
    public static final String VIDEO_ACCESS_PERMISSION;
    public static final String VIDEO_PERMISSION;

    /**
     * Private file, camera.jpg or camera.mp4 in the files directory, whose FileProvider URI is
     * handed to the camera app as its output target.
     */
    public String cameraPath;
    /**
     * Set only in photo mode; a captured photo is moved or copied here from cameraPath.
     */
    public String originalPath;
    public DisplayMetrics displayMetrics;
    public final AlbumCatalog albumCatalog = AlbumCatalog.instance();
    public ProgressBar progressBar;
    public TextView hintText;
    public View selectionBanner;
    public Button accessButton;
    public TextView albumTitle;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView recyclerView;
    public GalleryAdapter thumbnailAdapter;
    /**
     * Thumbnail cache sized 100 and shared with the adapter; its LruCache backing is emptied on
     * pause and on memory trim.
     */
    public ResourceHolder resourceHolder;
    /**
     * Shut down and set to null in onPause and onResume; it is not assigned in this file.
     */
    public ScheduledExecutorService executor;
    /**
     * True while the progress bar shows; onClick ignores every button except back meanwhile.
     */
    public boolean loading;
    public boolean paused;
    /**
     * The first click without access launches the system request; later ones show the permStorage
     * explanation instead.
     */
    public boolean requestedOnce;
    /**
     * Lets onResume launch the permission request only once per activity instance.
     */
    public boolean permissionRequested;
    /**
     * First fully visible grid position, restored from "savedPos"; -1 means none.
     */
    public int savedPosition;
    public Button backButton;
    public Button albumsButton;
    public Button pickButton;
    /**
     * Starts true and is set again by openVideo. It makes the next resume with access call
     * showInterstitialAd, and it is cleared on every resume with access.
     */
    public boolean reloadOnResume;
    /**
     * Set when a load starts from onActivityResult, which runs before onResume. onResume turns it
     * into the visible loading state and then clears it.
     */
    public boolean loadPending;

    // 0 if photo, 1 if video.
    public int mediaType;
    /**
     * Registered during construction, because the launcher must be registered before the activity
     * starts; ItemListener receives the grant results.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(), new ItemListener(this));
    public String[] permissions;
    public String accessPermission;
    public String singlePermission;

    /**
     * mediaType 0 means photo mode until onCreate reads the intent extra.
     */
    public GalleryActivity() {
        mediaType = 0;
        savedPosition = -1;
        reloadOnResume = true;
    }

    public final boolean isPhotoMode() {
        return (mediaType == 0);
    }

    /**
     * Needs progressBar, so it only works after onCreate.
     */
    public final void setLoading(boolean enable) {
        loading = enable;
        progressBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Status 1 shows the photoNone or videoNone text for the mode, and 2 the photoAlbumNone or
     * videoAlbumNone text. Status 3 shows videoTooShort in either mode. Any other value hides the
     * view and clears its text.
     */
    public final void showStatus(int status) {
        final Resources resources = getResources();
        TextView statusText = findViewById(R.id.statusText);
        switch (status) {
        case 1: {
            int resId = isPhotoMode() ? R.string.photoNone : R.string.videoNone;
            String text = resources.getString(resId);
            statusText.setText(text);
            statusText.setVisibility(View.VISIBLE);
            break;
        }
        case 2: {
            int resId = isPhotoMode() ? R.string.photoAlbumNone : R.string.videoAlbumNone;
            String text = resources.getString(resId);
            statusText.setText(text);
            statusText.setVisibility(View.VISIBLE);
            break;
        }
        case 3: {
            String text = resources.getString(R.string.videoTooShort);
            statusText.setText(text);
            statusText.setVisibility(View.VISIBLE);
            break;
        }
        default: statusText.setVisibility(View.GONE); statusText.setText(""); break;
        }
    }

    /**
     * The player receives the URI as a string under "uri".
     */
    public final void openVideo(final Uri uri) {
        Intent intent = new Intent(this, VideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        intent.putExtras(bundle);
        startActivity(intent);
        reloadOnResume = true;
    }

    /**
     * Below API 34 the banner is left as it is. On API 34 and above it shows whenever the single
     * full-read permission is missing, even if selected-item access is granted.
     */
    public final void updateSelectionBanner() {
        if (Build.VERSION.SDK_INT >= 34) {
            final String permission = singlePermission;
            boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            selectionBanner.setVisibility(granted ? View.GONE : View.VISIBLE);
        }
    }

    public final void updateAlbumTitle() {
        final Resources resources = getResources();
        // A null album id means the recent view. Any other id must be a key in itemMap.
        String albumId = albumCatalog.current;
        String albumTitleText;
        if (albumId == null) {
            int resId = R.string.recentPhotos;
            albumTitleText = resources.getString(resId);
        } else {
            albumTitleText = albumCatalog.itemMap.get(albumId).albumName;
        }
        albumTitle.setText(albumTitleText);
    }

    /**
     * Request code 3 is the camera capture and 2 is the content picker; results other than
     * RESULT_OK are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 3) { // Take new photo
            if (isPhotoMode()) {
                String cameraPath = this.cameraPath;
                String originalPath = this.originalPath;
                File sourceFile = new File(cameraPath);
                File destFile = new File(originalPath);
                // The old target is removed first so an existing file cannot block the rename.
                destFile.delete(); // Delete old file
                // If renaming fails, the bytes are copied instead; the source is deleted only
                // after a successful copy.
                if (!sourceFile.renameTo(destFile)) {
                    // Rename failed, copy the file instead
                    File src = new File(cameraPath);
                    File dst = new File(originalPath);
                    FileInputStream input = null;
                    FileOutputStream output = null;
                    boolean result;
                    try {
                        input = new FileInputStream(src);
                        output = new FileOutputStream(dst);
                        result = FileUtil.copy(input, output);
                    } catch (Exception exc) {
                        Log.e("Util", "copyFile", exc);
                        result = false;
                    }
                    // Both streams are closed whether or not the copy succeeded.
                    FileUtil.closeQuietly(input);
                    FileUtil.closeQuietly(output);
                    if (!result) {
                        showMessage(R.string.cannotReadFiles);
                        logErrorEvent("gallery: cannot read photo");
                        return;
                    }
                    sourceFile.delete();
                }

                // This result arrives before onResume, so loadPending makes onResume keep the
                // progress bar visible while GalleryTask 0 runs on its own thread.
                setLoading(true);
                loadPending = true;
                new Thread(new GalleryTask(this, 0)).start();
            } else { // Play new video
                // The camera app wrote into cameraPath, so the file is wrapped in a URI under the
                // same FileProvider authority used for the capture request.
                Uri uri = FileProvider.getUriForFile(this, "com.pridatix.camera.fileprovider", new File(cameraPath));
                if (uri != null) {
                    openVideo(uri);
                }
            }
        } else if (requestCode == 2) { // Pick existing photo / video
            // The picked item's URI: photos are loaded by ArgTask 7 on a new thread, and videos
            // open directly in the player.
            Uri uri = data.getData();
            if (uri != null) {
                if (isPhotoMode()) {
                    setLoading(true);
                    loadPending = true;
                    new Thread(new ArgTask(this, 7, uri)).start();
                } else {
                    openVideo(uri);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back works even without storage access and while loading.
        if (view == backButton) {
            finish();
            return;
        }

        // Check storage permissions.
        if (ContextCompat.checkSelfPermission(this, accessPermission) == PackageManager.PERMISSION_GRANTED) {
            // While loading, the click is consumed with no action and no permission prompt.
            if (!loading) {
                if (view == accessButton) {
                    // Launches the full permission request again even though the access permission
                    // is already granted.
                    permissionLauncher.launch(permissions);
                    logAnalyticsEvent("button", "gallery_access");
                } else if (view == albumsButton) {
                    Intent intent = new Intent(this, AlbumsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mediaType", mediaType);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    logAnalyticsEvent("button", "gallery_albums");
                } else if (view == null) { // Take new photo or video
                    String cameraPath = this.cameraPath;
                    if (cameraPath != null) {
                        File file = new File(cameraPath);
                        try {
                            // The file is deleted and recreated empty so the FileProvider URI
                            // points at an existing, empty target for the camera app.
                            file.delete();
                            file.createNewFile();
                        } catch (IOException exc) {
                            Log.e("GalleryActivity", "Create camera file", exc);
                            logAnalyticsEvent("button", "gallery_camera");
                            return;
                        }

                        final Uri uri = FileProvider.getUriForFile(this, "com.pridatix.camera.fileprovider", file);
                        Intent intent;
                        if (isPhotoMode()) {
                            intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        } else {
                            intent = new Intent("android.media.action.VIDEO_CAPTURE");
                        }
                        // "output" is the intent extra key the capture apps write the result into.
                        intent.putExtra("output", uri);
                        // The result returns through onActivityResult with request code 3.
                        startActivityForResult(intent, 3);
                    }
                    logAnalyticsEvent("button", "gallery_camera");
                } else if (view == pickButton) { // Pick existing video / image
                    Intent intent = new Intent();
                    if (isPhotoMode()) {
                        intent.setType("image/*");
                    } else {
                        intent.setType("video/*");
                    }
                    intent.setAction("android.intent.action.GET_CONTENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    // The result returns through onActivityResult with request code 2.
                    startActivityForResult(intent, 2);
                    logAnalyticsEvent("button", "gallery_photos");
                }
            }
            return;
        }

        // Show OS permission popup (first fail) or explanation (next fail).
        if (!requestedOnce) {
            requestedOnce = true;
            permissionLauncher.launch(permissions);
        } else {
            showChoiceMessage("dlgPermStorage", R.string.permStorage);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras. Only the value 1 selects the video permissions, and only 0
        // counts as photo mode.
        int rawMode = getIntent().getExtras().getInt("mediaType");
        mediaType = rawMode;
        if (rawMode == 1) {
            permissions = VIDEO_PERMISSIONS;
            accessPermission = VIDEO_ACCESS_PERMISSION;
            singlePermission = VIDEO_PERMISSION;
        } else {
            permissions = PHOTO_PERMISSIONS;
            accessPermission = PHOTO_ACCESS_PERMISSION;
            singlePermission = PHOTO_PERMISSION;
        }
        if (savedInstanceState != null) {
            // The saved position is -1 when no item was fully visible at save time.
            savedPosition = savedInstanceState.getInt("savedPos");
        }
        setContentView(R.layout.activity_gallery);
        setupWindowInsets();
        cameraPath = getFilesDir().getAbsolutePath() + "/" + (isPhotoMode() ? "camera.jpg" : "camera.mp4");
        if (isPhotoMode()) {
            originalPath = getFilesDir().getAbsolutePath() + "/original.jpg";
        }

        // Initialize user interface.
        displayMetrics = getResources().getDisplayMetrics();
        albumsButton = bindButton(R.id.albumsButton);
        pickButton = bindButton(R.id.pickButton);
        // Made visible only in photo mode; for videos its visibility is left as the layout sets
        // it.
        if (isPhotoMode()) {
            pickButton.setVisibility(View.VISIBLE);
        }
        backButton = bindButton(R.id.backButton);
        albumTitle = findViewById(R.id.albumTitle);
        progressBar = findViewById(R.id.progress);
        hintText = findViewById(R.id.hintText);
        selectionBanner = findViewById(R.id.selectionBanner);
        accessButton = bindButton(R.id.accessButton);
        int resId = isPhotoMode() ? R.string.galleryPhotoHint : R.string.galleryVideoHint;
        hintText.setText(resId);

        resourceHolder = new ResourceHolder(100);
        recyclerView = findViewById(R.id.recyclerView);
        ItemListener itemListener = new ItemListener(this);
        // Taps detected by the gesture detector reach ItemListener through the touch listener's
        // host.
        RecyclerTouchListener touchListener = new RecyclerTouchListener(1);
        touchListener.host = itemListener;
        touchListener.gestureDetector = new GestureDetector(this, new SingleTapListener(1));
        recyclerView.addOnItemTouchListener(touchListener);

        // Grid sizing uses 95% of the width, less the scrollbar height in landscape. Example:
        // width 1080 and thumbSize 300 give actualWidth 1026, 3 items per row, fillWidth 900,
        // space 180, spaceBetween 45 and padding 22. itemsPerRow must be at least 1 for
        // GridLayoutManager, which holds while thumbSize is at most 95% of that width.
        float dpWidth = getResources().getDimension(R.dimen.thumbSize);
        int thumbSize = Math.round(dpWidth);
        int scrollbarSize = 0;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dpWidth = getResources().getDimension(R.dimen.scrollbarHeight);
            scrollbarSize = Math.round(dpWidth);
        }
        int pixelWidth = displayMetrics.widthPixels - scrollbarSize;
        int actualWidth = (pixelWidth * 95) / 100;
        int itemsPerRow = actualWidth / thumbSize;
        int fillWidth = thumbSize * itemsPerRow;
        int space = pixelWidth - fillWidth;
        int spaceBetween = space / (itemsPerRow + 1);
        int padding = spaceBetween / 2;
        recyclerView.setPadding(padding, padding, padding, padding);
        // With clipping off, items scroll through the padded edge instead of being cut at it.
        recyclerView.setClipToPadding(false);
        SpacingDecoration decoration = new SpacingDecoration();
        decoration.spacing = padding;
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        // No item animator, so rebinding the grid shows no change animations.
        recyclerView.setItemAnimator(null);
        GalleryAdapter adapter = new GalleryAdapter();
        adapter.items = GalleryAdapter.EMPTY_ITEMS;
        adapter.activity = this;
        adapter.mediaType = mediaType;
        adapter.cache = resourceHolder;
        thumbnailAdapter = adapter;
        // Enable stable IDs; only allowed before observers are registered
        if (adapter.hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(thumbnailAdapter);
        gridLayoutManager = new GridLayoutManager(this, itemsPerRow);

        recyclerView.setLayoutManager(gridLayoutManager);
        updateAlbumTitle();
    }

    /**
     * shutdownNow interrupts work still queued on the executor, and emptying the cache frees
     * thumbnails while the activity is hidden.
     */
    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        ((LruCache) resourceHolder.backing).evictAll();
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        // Shows the progress bar only if a load was started just before this resume.
        setLoading(loadPending);
        loadPending = false;
        updateSelectionBanner();
        if (ContextCompat.checkSelfPermission(this, accessPermission) == PackageManager.PERMISSION_GRANTED) {
            // A leftover executor is stopped before the new BackgroundTask starts, so two loads do
            // not run together.
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            new BackgroundTask(1, this).execute(new Void[0]);
            if (!permissionRequested && reloadOnResume) {
                showInterstitialAd();
            }
            reloadOnResume = false;
        } else if (!permissionRequested) {
            permissionRequested = true;
            permissionLauncher.launch(permissions);
            return;
        }
        updateAlbumTitle();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        final GridLayoutManager layout = gridLayoutManager;
        // If no item is fully visible, the position is -1 and no view is found, so -1 is saved.
        final View first = layout.findViewByPosition(layout.findFirstCompletelyVisibleItemPosition());
        int pos = -1;
        if (first != null) {
            pos = layout.getPosition(first);
        }
        outState.putInt("savedPos", pos);
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ((LruCache) resourceHolder.backing).evictAll();
    }

    static {
        // On API 34 and above both modes request images, video and user-selected access, and
        // access is checked with the user-selected permission. API 33 uses the per-type media
        // permission, and older releases use READ_EXTERNAL_STORAGE.
        int version = Build.VERSION.SDK_INT;
        if (version >= 34) {
            PHOTO_PERMISSIONS = new String[] { "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED" };
        } else if (version >= 33) {
            PHOTO_PERMISSIONS = new String[] { "android.permission.READ_MEDIA_IMAGES" };
        } else {
            PHOTO_PERMISSIONS = new String[] { "android.permission.READ_EXTERNAL_STORAGE" };
        }
        if (version >= 34) {
            PHOTO_ACCESS_PERMISSION = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";
        } else if (version >= 33) {
            PHOTO_ACCESS_PERMISSION = "android.permission.READ_MEDIA_IMAGES";
        } else {
            PHOTO_ACCESS_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (version >= 33) {
            PHOTO_PERMISSION = "android.permission.READ_MEDIA_IMAGES";
        } else {
            PHOTO_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (version >= 34) {
            VIDEO_PERMISSIONS = new String[] { "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED" };
        } else if (version >= 33) {
            VIDEO_PERMISSIONS = new String[] { "android.permission.READ_MEDIA_VIDEO" };
        } else {
            VIDEO_PERMISSIONS = new String[] { "android.permission.READ_EXTERNAL_STORAGE" };
        }
        if (version >= 34) {
            VIDEO_ACCESS_PERMISSION = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";
        } else if (version >= 33) {
            VIDEO_ACCESS_PERMISSION = "android.permission.READ_MEDIA_VIDEO";
        } else {
            VIDEO_ACCESS_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (version >= 33) {
            VIDEO_PERMISSION = "android.permission.READ_MEDIA_VIDEO";
        } else {
            VIDEO_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
        }
    }
}
