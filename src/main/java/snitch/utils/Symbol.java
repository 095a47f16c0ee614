package snitch.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A fresh, unique identifier. Equality is identity; the string form is unique per instance and
 * made of letters and digits only, so it can be part of a local name.
 */
public final class Symbol {
  private static final AtomicLong COUNTER = new AtomicLong();

  private final long number;

  public Symbol() {
    this.number = COUNTER.getAndIncrement();
  }

  @Override
  public String toString() {
    return "s" + number;
  }
}
