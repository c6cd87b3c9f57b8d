/*
 * Randomized growing delay: each nextDelay call raises the persistent ceiling current and draws a
 * value below it, floored at min.
 */
package com.brabera.barcodeService.settings;

import java.util.Random;

public final class RandomBackoff {
  final Random random = new Random();

  public int base;
  int current = 1;
  public int min;
  public int max = Integer.MAX_VALUE;

  public RandomBackoff() {
    this(1, 0, Integer.MAX_VALUE);
  }

  public RandomBackoff(int base, int min, int max) {
    this.base = base;
    this.current = base;
    this.min = min;
    this.max = max;
  }

  /**
   * Grows current once per step until it reaches max. Example with base 1 and steps 3: 1 becomes
   * 2, then 3, then 5, and the result is drawn from 0 to 4. nextInt needs current above 0.
   */
  public final synchronized int nextDelay(int steps) {
    int remaining;
    while (true) {
      if (current >= max) {
        remaining = steps;
        break;
      }
      remaining = steps - 1;
      if (steps <= 0) {
        break;
      }
      // grow by half, capped at max; the guard keeps the sum from overflowing
      current = (current < 1431655763)
          ? Math.min(max, current + (current + 1) / 2)
          : max;
      steps = remaining;
    }
    return Math.max(min, random.nextInt(current));
  }

}
