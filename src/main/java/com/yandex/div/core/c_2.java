package com.yandex.div.core;

import java.io.Closeable;

/**
 * close() declares no checked exception. P7 is an instance whose close does nothing.
 */
public interface c_2 extends AutoCloseable, Closeable {

  /**
   * An instance that does nothing on close.
   */
  c_2 P7 = c_2::Q0;

  final class a_2 {
    public static final a_2 a = new a_2();
  }

  a_2 O7 = a_2.a;

  @Override
  void close();

  static void Q0() { /* no-op */ }
}
