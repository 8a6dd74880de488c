/*
 * Wraps a Standard with an extra text string for display. The superclass constructor copies the
 * given Standard, and displayText stays null until it is set.
 */
package org.ixtetec.casaa.web;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardImpl;

public class DisplayStandard extends StandardImpl implements Standard
{

  private static Log log = LogFactory.getLog(DisplayStandard.class);
  private String displayText;

  public DisplayStandard(Standard standard)
  {
    super(standard);
  }

  public String getDisplayText()
  {
    return displayText;
  }

  public void setDisplayText(String displayText)
  {
    this.displayText = displayText;
  }
}
