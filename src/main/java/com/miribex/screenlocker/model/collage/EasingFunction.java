/*
 * Maps elapsed time within a duration to a value between a start and the start plus a change.
 */
package com.miribex.screenlocker.model.collage;

public abstract interface EasingFunction
{
  public abstract double interpolate(double time, double valueStart, double valueChange, double duration);
}
