package com.pridatix.camera;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * A holder for codec buffer and index. Used in video encoding.
 */
public final class CodecBuffer
{
	// Buffer holding data.
	public ByteBuffer buffer;

	// Codec buffer index.
	public int index;

	// Flag indicating whether this bufferholder is in use.
	public boolean inUse;

	// Buffer info.
	public MediaCodec.BufferInfo info;
}
