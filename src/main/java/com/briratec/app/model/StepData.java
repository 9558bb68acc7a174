/*
 * Holds one immutable pairing of a step count with its timestamp.
 */
package com.briratec.app.model;

public class StepData
{
  private final long timestamp;
  private final int steps;

  public StepData(long timestamp, int steps)
  {
    this.timestamp = timestamp;
    this.steps = steps;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public int getSteps()
  {
    return steps;
  }
}
