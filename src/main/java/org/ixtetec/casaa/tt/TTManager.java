/*
 * Provides one shared TextTagger handle. The lazily created singleton starts the TTWrapper thread
 * as soon as it is constructed. getTT(long) then polls that wrapper's status in fixed sleeps until
 * it reports RUNNING or the attempt count runs out. Whatever TT the wrapper holds at that point is
 * cached and returned.
 */
package org.ixtetec.casaa.tt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.tt.TT;
import org.ixtetec.utils.properties.PropertyHolder;

public class TTManager {

  private static Log log;
  public static final long TT_TIMEOUT;
  private TTWrapper ttWrapper;
  private TT tt;
  private static TTManager ourInstance;
  private int ttStatAttempts;
  static final String TEXTTAGGER_HOME_KEY = "TEXTTAGGER_HOME";

  private TTManager()
  {
    // Sets how many polls getTT(long) makes and how finely its timeout is split. The default is
    // 50.
    ttStatAttempts = PropertyHolder.getIntProperty(TTManager.class.getName() + ".tt.status.attempts", 50);
    init();
  }

  private void init()
  {
    ttWrapper = TTWrapper.getInstance();
    ttWrapper.start();
  }

  public synchronized TT getTT(long timeout)
  {
    tt = ttWrapper.getTT();
    if(tt == null)
      try
      {
        log.info("Waiting on TextTagger...");
        int attempt = 0;
        do
        {
          if(attempt >= ttStatAttempts)
            break;
          // Each attempt sleeps an equal share of the timeout. For example, 300000 / 50 = 6000 ms.
          // The total wait is therefore at most about the timeout.
          Thread.sleep(timeout / ttStatAttempts);
          log.info("Checking TextTagger status - Attempt - " + (attempt + 1));
          if(ttWrapper.getStatus() == TTStatus.RUNNING)
            break;
          log.info("TextTagger status - " + ttWrapper.getStatus());
          attempt++;
        } while(true);
        // The wrapper is read again whether the loop ended on RUNNING or ran out of attempts. The
        // result is null if the TT was never created.
        tt = ttWrapper.getTT();
        if(tt != null)
          log.debug("TextTagger started.");
        else
          log.error("Failed to start TextTagger.");
      }
      catch(InterruptedException e)
      {
        log.error("Failed to wait on TT Wrapper.", e);
      }
    // The result is null after a failed start or an interrupted wait.
    return tt;
  }

  public static synchronized TTManager getInstance()
  {
    if(ourInstance == null)
      ourInstance = new TTManager();
    return ourInstance;
  }

  /**
   * Returns the value cached by the last getTT(long) call. It is null before the first such call,
   * and it does not poll the wrapper.
   */
  public TT getTT()
  {
    return tt;
  }

  static 
  {
    log = LogFactory.getLog(TTManager.class);
    // Read once when the class loads, with a default of 300000.
    TT_TIMEOUT = PropertyHolder.getIntProperty(TTManager.class.getName() + ".tt.timeout", 300000);
  }
}
