package com.pridatix.camera;

import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.util.Log;
import android.util.LruCache;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class with several roles, picked by constructor: decoder filter, buffer pool (ArrayList),
 * LruCache, SharedPreferences or ConsentHost. Each method casts backing to its own type, so using
 * the wrong one throws ClassCastException.
 */
public final class ResourceHolder implements P2.b_2, MediaCodecSelector
{
	public static ResourceHolder cachedInstance;

	public static ResourceHolder prefsInstance;

	public Object backing;

	public ResourceHolder(Object backing)
	{
		this.backing = backing;
	}

	@Override
	public List getDecoderInfos(String mimeType, boolean secure, boolean tunneling)
			throws MediaCodecUtil.DecoderQueryException
	{
		Intrinsics.checkNotNullParameter(mimeType, "mimeType");

		List result = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
		Intrinsics.checkNotNullExpressionValue(result, "getDecoderInfos(...)");

		/*
		 * Filter the decoder list.
		 */
		ArrayList decoders = new ArrayList(result);
		// Filtering works on a copy, so the list returned by getDecoderInfos is left unchanged.
		// Only software decoders are kept: the player decodes into a YUV_420_888 ImageReader,
		// which some hardware decoders cannot feed.
		decoders.removeIf(info -> ((MediaCodecInfo) info).hardwareAccelerated);

		return decoders;
	}

	public ResourceHolder()
	{
		this.backing = new ArrayList();
	}

	public void clear()
	{
		// clear() and releaseBuffer() lock on the same list. A buffer released after clear() is
		// not found and throws.
		synchronized ((ArrayList) backing) {
			((ArrayList) backing).clear();
		}
	}

	public CodecBuffer obtainBuffer(int minSize)
	{
		synchronized ((ArrayList) backing) {

			/*
			 * Find a free bufferholder
			 */
			CodecBuffer result = null;
			int size = ((ArrayList) backing).size();
			for (int i = 0 ; i < size ; i++) {
				CodecBuffer one = (CodecBuffer) ((ArrayList) backing).get(i);
				// First fit: the first free holder with enough capacity is reused, even if it is
				// much larger than needed.
				if (one.buffer.capacity() >= minSize && !one.inUse) {
					result = one;
					break;
				}
			}

			/*
			 * Found a bufferholder
			 */
			if (result != null) {
				result.inUse = true;
			}

			/*
			 * Not found, allocate a new Buffer holder
			 */
			else {
				// The pool only grows. Holders are never freed except by clear().
				result = new CodecBuffer();

				/*
				 * Allocate a byte buffer, with capacity greater than specified
				 */
				result.buffer = ByteBuffer.allocateDirect(1024 + minSize);
				// -1 marks a holder with no codec index. MuxerTask treats a negative index as the
				// end-of-samples marker.
				result.index = -1;
				result.inUse = true;
				result.info = new MediaCodec.BufferInfo();
				((ArrayList) backing).add(result);
			}

			return result;
		}
	}

	public void releaseBuffer(CodecBuffer buf)
	{
		synchronized ((ArrayList) backing) {

			boolean found = false;
			int size = ((ArrayList) backing).size();
			for (int i = 0 ; i < size ; i++) {
				// Holders are matched by identity, not by equals.
				if (buf != ((ArrayList) backing).get(i)) {
					continue;
				}
				buf.inUse = false;
				// clear() resets position and limit, so the next user writes from offset 0.
				buf.buffer.clear();
				found = true;
			}
			if (!found) {
				throw new RuntimeException("BufferPoor.release: buffer not found");
			}
		}
	}

	public ResourceHolder(int maxSize)
	{
		// The cache holds at most maxSize entries.
		this.backing = new LruCache(maxSize);
	}

	/**
	 * backing stays null, so every method here would fail on this instance.
	 */
	public ResourceHolder(int first, int second)
	{
	}

	@Override
	public void onConsentInfoUpdateFailure(app.dispatch.ConsentError consentError)
	{
		// A consent failure is only logged. Startup still proceeds.
		Log.e("ConsentUsm", "onConsentInfoUpdateFailure: " + consentError.message);
		((StartActivity) backing).loadAds();
	}

	public void incrementSaveCount()
	{
		SharedPreferences.Editor editor = ((SharedPreferences) backing).edit();
		// Read and write are separate steps, so two overlapping calls can store the same count.
		// apply() updates memory at once and writes to disk later.
		int saves = ((SharedPreferences) backing).getInt("saves", 0);
		editor.putInt("saves", saves + 1);
		editor.apply();
	}
}
