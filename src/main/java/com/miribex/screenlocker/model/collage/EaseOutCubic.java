/*
 * Cubic ease-out: the value changes fast at first and slows until it reaches valueStart plus
 * valueChange at time equals duration.
 */
package com.miribex.screenlocker.model.collage;

public class EaseOutCubic
  implements EasingFunction
{
  // change * ((time / duration - 1)^3 + 1) + start
  public double interpolate(double time, double valueStart, double valueChange, double duration)
  {
    time = -1.0D + time / duration;
    return (time * (time * time) + 1.0D) * valueChange + valueStart;
  }
}
