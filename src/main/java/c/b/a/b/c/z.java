package c.b.a.b.c;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

/**
 * Queue of listeners drained once per call; the flag stops two threads from draining it at the
 * same time.
 */
final class z {
  @GuardedBy("mLock")
  private boolean c;
  private final Object a = new Object();
  @GuardedBy("mLock")
  private Queue b;

  public final void a(g task) {
    synchronized (a) {
      // No listeners yet, or another thread is already draining; that thread will pick up anything
      // newly added.
      if (b == null || c) {
        return;
      }

      c = true;
    }

    while (true) {
      y listener;
      synchronized (a) {
        listener = (y) b.poll();
        if (listener == null) {
          c = false;
          return;
        }
      }
      // Called outside the lock so a listener can add further listeners without blocking.
      listener.a(task);
    }
  }

  public final void b(y listener) {
    synchronized (a) {
      if (b == null) {
        b = new ArrayDeque();
      }
      b.add(listener);
    }
  }
}
