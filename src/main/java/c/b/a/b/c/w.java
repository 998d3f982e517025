package c.b.a.b.c;

import java.util.concurrent.Executor;

/**
 * Listener that runs the continuation for a finished task on the given executor and reports its
 * outcome into the completion source.
 */
final class w implements b_2, c_2, d_2, y {

  private final Executor a;
  final f_2 b;
  private final b0 c;

  public w(Executor executor, f_2 continuation, b0 completionSource) {
    this.a = executor;
    this.b = continuation;
    this.c = completionSource;
  }

  @Override
  public final void a(g task) {
    // The continuation runs on the executor, never on the thread that delivered the task.
    a.execute(new x(this, task));
  }

  @Override
  public final void b() {
    c.r();
  }

  @Override
  public final void c(Exception e) {
    c.n(e);
  }

  @Override
  public final void d(Object o) {
    c.o(o);
  }
}
