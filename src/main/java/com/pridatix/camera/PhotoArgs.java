/*
 * An effect id with a float value, handed to the native engine; the one-argument constructor sets
 * the value to 1.0.
 */
package com.pridatix.camera;

public class PhotoArgs {
  int id;
  float val;

  public PhotoArgs(int id) {
    val = 1.0f;
    this.id = id;
  }

  public PhotoArgs(int id0, float value0) {
    id = id0;
    val = value0;
  }
}
