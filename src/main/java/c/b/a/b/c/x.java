package c.b.a.b.c;

import java.util.concurrent.CancellationException;

/**
 * Applies the continuation to a finished task and forwards the resulting task's outcome.
 */
final class x implements Runnable {
  private final w f;
  private final g e;

  x(w dispatcher, g task) {
    this.f = dispatcher;
    this.e = task;
  }

  @Override
  public void run() {
    g resultTask;

    try {
      resultTask = f.b.a(e.h());
    } catch (e_2 e) {
      // Unwraps the cause so callers see the underlying exception; a non-Exception cause falls
      // back to reporting the wrapper.
      if (e.getCause() instanceof Exception) {
        f.c((Exception) e.getCause());
        return;
      }
      f.c(e);
      return;
    } catch (CancellationException e) {
      // Cancellation is reported as cancellation, not as a failure.
      f.b();
      return;
    } catch (Exception e) {
      f.c(e);
      return;
    }

    // A null result is turned into a failure so the completion source is always completed.
    if (resultTask == null) {
      f.c(new NullPointerException("Continuation returned null"));
    } else {
      // Forward the outcome of the returned task to the dispatcher.
      resultTask.c(j.b, f);
      resultTask.b(j.b, f);
      resultTask.a(j.b, f);
    }
  }
}
