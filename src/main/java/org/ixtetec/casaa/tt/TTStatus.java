/*
 * Defines three shared status constants, each wrapping an integer code that toString prints; for
 * example, RUNNING prints as TTStatus{jpStatus=1}.
 */
package org.ixtetec.casaa.tt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TTStatus
{

  private static Log log;
  public static final TTStatus STARTING = new TTStatus(3);
  public static final TTStatus RUNNING = new TTStatus(1);
  public static final TTStatus DEAD = new TTStatus(0);
  private int jpStatus;

  /**
   * Without an equals override, objects compare by identity, so new TTStatus(1) is not equal to
   * RUNNING.
   */
  public TTStatus(int jpStatus)
  {
    this.jpStatus = jpStatus;
  }

  public String toString()
  {
    return "TTStatus{jpStatus=" + jpStatus + "}";
  }

  static 
  {
    log = LogFactory.getLog(TTStatus.class);
  }
}
