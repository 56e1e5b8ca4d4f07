/*
 * Shared format for timestamped file names: the date, an underscore, then the 24-hour time.
 */
package com.pridatix.camera;

import java.text.SimpleDateFormat;

public abstract class FileTimestamps
{
    public final static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
}
