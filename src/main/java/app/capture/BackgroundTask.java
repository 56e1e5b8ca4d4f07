/*
 * Runs one of two background jobs chosen by type, with obj supplying the input and receiving the
 * result. For type 0, doInBackground builds an encoded query string from the holder's request
 * parameters and combines it with the holder's base URL and a '#' through TextJoiner, and
 * onPostExecute loads that string into the holder's web view. For every other type, doInBackground
 * reads matching image or video rows from the media store into TimedText items. onPostExecute then
 * puts them in the activity's thumbnail adapter, shows a status code and, unless the activity is
 * paused, schedules a GalleryTask on a new scheduler that replaces the old one.
 */
package app.capture;

import ads.AdRequestParams;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.j8;
import com.pridatix.camera.GalleryActivity;
import com.pridatix.camera.GalleryTask;
import com.pridatix.camera.GalleryAdapter;
import com.pridatix.camera.TimedText;

import util.TextJoiner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Task with two modes: type 0 builds an ad page URL and loads it into the holder's web view,
 * any other type queries the media store for the gallery's images or videos.
 */
public final class BackgroundTask extends AsyncTask<Void, Void, Object> {

    /**
     * Selects the mode in both doInBackground and onPostExecute: 0 is the ad page, any other value
     * the gallery query.
     */
    public final int type;

    /**
     * Cast to AdWebHolder when type is 0 and to GalleryActivity otherwise, so a mismatched pair
     * fails with ClassCastException on the background thread.
     */
    public final Object obj;

    public BackgroundTask(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    @Override
    public final Object doInBackground(Void... voids) {
        switch (type) {
            case 0: {
                AdWebHolder webHolder = (AdWebHolder) obj;
                Uri.Builder ub = new Uri.Builder();
                // appendEncodedPath adds the segment as given, without encoding it again; the
                // three fixed query keys are then added in this order.
                ub.scheme("https://").appendEncodedPath((String) j8.d.n());

                AdRequestParams ro = webHolder.requestParams;
                ub.appendQueryParameter("query", (String) ro.query);
                ub.appendQueryParameter("pubId", (String) ro.pubId);
                ub.appendQueryParameter("mappver", (String) ro.appVersion);

                // TreeMap iterates in ascending key order, so the extra parameters follow the
                // fixed ones sorted by key: keys "b" and "a" are appended as a=... then b=....
                TreeMap<String, String> parameters = (TreeMap<String, String>) ro.queryParams;
                for (String anParameter : parameters.keySet()) {
                    ub.appendQueryParameter(anParameter, parameters.get(anParameter));
                }
                Uri uri = ub.build();
                String url = webHolder.getBaseUrl();
                String eq = uri.getEncodedQuery();
                // The builder is sized as base URL length plus one separator plus query length;
                // String.valueOf keeps a null query from throwing here by counting it as the four
                // characters of "null".
                return TextJoiner.concat(new StringBuilder(url.length() + 1 + String.valueOf(eq).length()), url, "#", eq);
            }
            default: {
                GalleryActivity activity = (GalleryActivity) obj;
                int mediaType = activity.mediaType;
                String bucketId = activity.albumCatalog.current;
                // Only _id and _data are read from each row below.
                String[] projection = {"_id", "_data", "bucket_id", "date_modified"};
                Cursor cursor;
                // Media type 0 lists images, anything else lists videos; a bucket id narrows to one folder.
                if (mediaType == 0) {
                    // Every branch keeps only paths ending in the listed extensions and sorts by
                    // date_modified so the most recently modified come first.
                    if (bucketId != null) {
                        cursor = activity.getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                        "(bucket_id = ? AND (_data LIKE ? OR _data LIKE ? OR _data LIKE ?))",
                                        new String[]{bucketId, "%.jpg", "%.png", "%.heic"}, "date_modified DESC");
                    } else {
                        cursor = activity.getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                        "(_data LIKE ? OR _data LIKE ? OR _data LIKE ?)",
                                        new String[]{"%.jpg", "%.png", "%.heic"}, "date_modified DESC");
                    }
                } else {
                    if (bucketId != null) {
                        cursor = activity.getContentResolver()
                                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                                        "(bucket_id = ? AND (_data LIKE ? OR _data LIKE ?))",
                                        new String[]{bucketId, "%.mp4", "%.mov"}, "date_modified DESC");
                    } else {
                        cursor = activity.getContentResolver()
                                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                                        "(_data LIKE ? OR _data LIKE ?)", new String[]{"%.mp4", "%.mov"},
                                        "date_modified DESC");
                    }
                }
                // Stays null when the resolver returns no cursor, which onPostExecute reports as
                // state 2.
                ArrayList<TimedText> list = null;
                if (cursor != null) {
                    int count = cursor.getCount();
                    // Pre-sized from the row count, so adding every row does not grow the list
                    // again.
                    list = new ArrayList<>(count);
                    while (cursor.moveToNext()) {
                        TimedText item = new TimedText();
                        String path;
                        if (mediaType == 0) {
                            item.id = cursor.getLong(cursor.getColumnIndex("_id"));
                            path = cursor.getString(cursor.getColumnIndex("_data"));
                        } else {
                            item.id = cursor.getLong(cursor.getColumnIndex("_id"));
                            path = cursor.getString(cursor.getColumnIndex("_data"));
                        }
                        // File extension including the dot, or null when the path has none.
                        String extension;
                        int lastIndexOf;
                        // The last dot anywhere in the path is used: "/sdcard/DCIM/IMG_1.jpg"
                        // gives ".jpg", and a path with no dot leaves the extension null.
                        if (path != null && (lastIndexOf = path.lastIndexOf(".")) >= 0) {
                            extension = path.substring(lastIndexOf);
                        } else {
                            extension = null;
                        }
                        item.extension = extension;
                        list.add(item);
                    }
                    // Closed only after every row has been copied into the list.
                    cursor.close();
                }
                return list;
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (type) {
            case 0: {
                WebView webView = ((AdWebHolder) this.obj).webView;
                String url = (String) obj;
                // Nothing is loaded when the holder has no web view or no URL was produced.
                if (webView != null && url != null) {
                    webView.loadUrl(url);
                }
                return;
            }
            default: {
                List list = (List) obj;
                GalleryActivity activity = (GalleryActivity) this.obj;
                // 0: items found, 1: nothing found, 2: query failed or the album is empty
                int state;
                // State 1 arises only when no album is selected; an empty result inside a selected
                // album counts as 2, as does a null list.
                if (list == null) {
                    state = 2;
                } else if (list.size() == 0) {
                    state = activity.albumCatalog.current == null ? 1 : 2;
                } else {
                    state = 0;
                }
                if (state == 0) {
                    GalleryAdapter adapter = activity.thumbnailAdapter;
                    if (list == null) {
                        adapter.items = GalleryAdapter.EMPTY_ITEMS;
                    } else {
                        adapter.items = list;
                    }
                    // A saved position of 0 or less needs no scroll; resetting it to -1 afterwards
                    // means a restored position is applied only once.
                    int position = activity.savedPosition;
                    if (position > 0) {
                        activity.recyclerView.scrollToPosition(position);
                    }
                } else {
                    activity.thumbnailAdapter.items = GalleryAdapter.EMPTY_ITEMS;
                }
                activity.savedPosition = -1;
                // The items were swapped by direct assignment, so the adapter must be told to
                // rebind everything.
                activity.thumbnailAdapter.notifyDataSetChanged();
                activity.showStatus(state);
                // While paused, no follow-up is scheduled and any existing scheduler is left as it
                // is.
                if (!activity.paused) {
                    ExecutorService scheduler = activity.executor;
                    if (scheduler != null) {
                        // shutdownNow discards a follow-up still pending from an earlier run, so
                        // that one does not also fire.
                        scheduler.shutdownNow();
                        activity.executor = null;
                    }
                    // Run a follow-up GalleryTask after 15 seconds on a fresh single-thread scheduler.
                    ScheduledExecutorService newScheduler = Executors.newScheduledThreadPool(1);
                    activity.executor = newScheduler;
                    newScheduler.schedule(new GalleryTask(activity, 1), 15L, TimeUnit.SECONDS);
                }
                return;
            }
        }
    }
}
