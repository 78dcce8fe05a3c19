package app.logging.appender;

import f2.d_2;
import l1.b_2;

/**
 * Appender that routes events to a delegate sink. The key getter always returns null.
 */
public abstract class DiscriminatingAppender<E> extends b_2<E> {

  ItemSink<E> delegate;
  /**
   * The interval value is passed to d_2 unchanged, along with the default threshold below.
   */
  d_2 interval = new d_2(1800000L);
  int threshold = Integer.MAX_VALUE;

  public String getDiscriminatorKey() {
    return null;
  }

  public void setDelegate(ItemSink<E> sink) {
      this.delegate = sink;
  }

  // Starting always reports the missing discriminator and aborts.
  @Override
  public void start() {
    m("Missing discriminator. Aborting");
    throw null;
  }

  @Override
  public void stop() {
    throw null;
  }

  @Override
  protected void z(E event) {
    // Events are silently dropped while the appender is not started.
    if (!isStarted()) {
      return;
    }

    throw null;
  }
}
