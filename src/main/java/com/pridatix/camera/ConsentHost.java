/*
 * Marker with no members; ConsentFormListener casts its host to StartActivity.
 */
package com.pridatix.camera;

public interface ConsentHost
{
}
