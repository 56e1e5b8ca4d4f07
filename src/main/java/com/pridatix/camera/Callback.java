/*
 * Empty interface that declares no methods.
 */
package com.pridatix.camera;

public interface Callback {
}
