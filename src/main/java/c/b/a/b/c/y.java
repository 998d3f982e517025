package c.b.a.b.c;

/**
 * Callback that receives a task once it has finished.
 */
interface y {
  void a(g task);
}
