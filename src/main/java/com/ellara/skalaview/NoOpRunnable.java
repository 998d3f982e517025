/*
 * Shared do-nothing task; one instance is reused for every empty post.
 */
package com.ellara.skalaview;

public final class NoOpRunnable implements Runnable {
  public static final NoOpRunnable instance = new NoOpRunnable();

  private NoOpRunnable() {}

  @Override
  public void run() {
  }
}
