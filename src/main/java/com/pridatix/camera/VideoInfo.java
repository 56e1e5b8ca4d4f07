/*
 * Reads a video's metadata through MediaExtractor. It keeps the last video track and the last
 * audio track, and rejects sources with no video track or a codec other than AVC, HEVC or MPEG-4
 * Part 2. It then fills in size, duration, rotation, the audio MIME type, the channel count and
 * the AAC flag. valid reports whether the fields describe this uri, and the extractor is released
 * before every return after it is created.
 */
package com.pridatix.camera;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public final class VideoInfo {
  public String mime;
  public boolean isAac;
  public int width; // Pixels
  public int height; // Pixels
  /**
   * -1 means the container gives no duration.
   */
  public long durationUs = -1; // Microseconds
  public int rotation; // Degrees
  public MediaFormat videoFormat;
  public int channelCount;
  public MediaFormat audioFormat;
  public String audioMime;
  public boolean valid;

  public void open(Context context, Uri uri) {
    // valid is cleared first, so a null uri or an unreadable source reports false even when this
    // instance opened another video before.
    valid = false;
    if (uri == null)
      return;
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(context, uri, null);
      valid = true;
    } catch (IOException e) {
      Log.e("VideoInfo", "open: setDataSource", e);
    }
    if (!valid) {
      extractor.release();
      Log.e("VideoInfo", "Can't open " + uri);
      return;
    }

    int trackCount = extractor.getTrackCount();
    videoFormat = null;
    audioFormat = null;
    // When several tracks are of the same kind, the later track overwrites the earlier one.
    for (int trackN = 0; trackN < trackCount; trackN++) {
      MediaFormat format = extractor.getTrackFormat(trackN);
      if (format.getString(MediaFormat.KEY_MIME).startsWith("video"))
        videoFormat = format;
      else if (format.getString(MediaFormat.KEY_MIME).startsWith("audio"))
        audioFormat = format;
    }

    if (videoFormat == null) {
      Log.e("VideoInfo", "No video track in " + uri);
      extractor.release();
      valid = false;
      return;
    }

    mime = videoFormat.getString(MediaFormat.KEY_MIME); // Required;
    // Only these three video types are accepted; any other codec marks the info as invalid after
    // logging.
    if (!mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) && !mime.equals(
        MediaFormat.MIMETYPE_VIDEO_HEVC) && !mime.equals(MediaFormat.MIMETYPE_VIDEO_MPEG4)) {
      Log.e("VideoInfo", "Unsupported video MIME type " + mime);
      extractor.release();
      valid = false;
      return;
    }
    width = videoFormat.getInteger(MediaFormat.KEY_WIDTH); // Required
    height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT); // Required
    // Duration and rotation are reset, so values from an earlier open do not carry over when the
    // keys are missing.
    durationUs = -1;
    if (videoFormat.containsKey(MediaFormat.KEY_DURATION))
      durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);

    if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE))
      // frameRate is integer in some formats, float in others
      try {
        videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
      } catch (ClassCastException e) {
        videoFormat.getFloat(MediaFormat.KEY_FRAME_RATE);
      }
    rotation = 0;
    if (videoFormat.containsKey(MediaFormat.KEY_ROTATION))
      rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION); // 0 -> 90 -> 180 -> 270

    // channelCount stays 0 when there is no audio track or the track has no channel count key.
    channelCount = 0;
    if (audioFormat != null) {
      audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
      if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
        channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
      isAac = audioMime.equals(MediaFormat.MIMETYPE_AUDIO_AAC);
    }

    extractor.release();
  }
}
