/*
 * Runs the TextTagger startup on its own thread and reports its health as a TTStatus. run() marks
 * the status STARTING and builds a Config, either for a freestanding server named by properties or
 * for an embedded server that needs TEXTTAGGER_HOME to be an existing directory. It then
 * constructs the TT and refreshes the status from the new instance. If either step fails, the
 * status is reset to DEAD. Callers read the status through synchronized getStatus(), which derives
 * it from the TT's numeric state once a TT exists.
 */
package org.ixtetec.casaa.tt;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.tt.Config;
import org.ixtetec.tt.TT;
import org.ixtetec.utils.properties.Env;
import org.ixtetec.utils.properties.PropertyHolder;

public class TTWrapper extends Thread
{

  private static Log log;
  public static final String USE_FREESTANDING_SERVER_KEY = TTWrapper.class.getName() + ".use.freestanding.server";
  public static final String FREESTANDING_SERVER_KEY = "TT_SERVER_NAME";
  public static final String FREESTANDING_SERVER_PORT_KEY = "TT_SERVER_PORT";
  private static TTWrapper ourInstance;
  private TT tt;
  private TTStatus ttStatus;

  /**
   * Always hands back the same instance. Because a Thread can be started only once, this wrapper
   * can run its startup only one time.
   */
  public static synchronized TTWrapper getInstance()
  {
    if(ourInstance == null)
      ourInstance = new TTWrapper();
    return ourInstance;
  }

  private TTWrapper()
  {
    // The status stays DEAD until run() or setStarting changes it.
    ttStatus = TTStatus.DEAD;
  }

  /**
   * Once a TT exists, the stored status is overwritten from its current state on every call.
   * Before that, the value last set by setStarting is returned.
   */
  public synchronized TTStatus getStatus()
  {
    if(tt != null)
    {
      int ttState = tt.getState();
      // TT states 1 and 4 both count as running
      if(ttState == 3)
        ttStatus = TTStatus.STARTING;
      else
      if(ttState == 1 || ttState == 4)
        ttStatus = TTStatus.RUNNING;
      else
      if(ttState == 0)
        ttStatus = TTStatus.DEAD;
      else
      {
        // Any state other than 0, 1, 3 or 4 is logged and treated as DEAD.
        log.debug("Unrecognized TT State - " + ttState);
        ttStatus = TTStatus.DEAD;
      }
    }
    return ttStatus;
  }

  public TT getTT()
  {
    return tt;
  }

  public void setTt(TT tt)
  {
    this.tt = tt;
  }

  /**
   * Passing true leaves an existing STARTING untouched. Passing false always resets the status to
   * DEAD.
   */
  public void setStarting(boolean starting)
  {
    synchronized(this)
    {
      if(starting)
      {
        if(ttStatus == TTStatus.STARTING)
          return;
        ttStatus = TTStatus.STARTING;
      } else
      {
        ttStatus = TTStatus.DEAD;
      }
    }
  }

  public void run()
  {
    setStarting(true);
    Config config = getConfig();
    if(config != null)
      try
      {
        log.debug("Starting Texttagger");
        tt = new TT(config);
        // Replaces the STARTING status with one derived from the new TT's state.
        getStatus();
      }
      catch(Exception exception)
      {
        log.error("Failed to start TextTagger.", exception);
        // A constructor failure leaves tt null and the status DEAD.
        setStarting(false);
      }
    else
    {
      log.error("Failed to obtain a valid TextTagger server configuration. Failed to start TextTagger");
      setStarting(false);
    }
  }

  /**
   * Returns null only in the embedded case, when TEXTTAGGER_HOME is unset, blank or not a
   * directory. The freestanding case always yields a configured Config.
   */
  private Config getConfig()
  {
    Config config = new Config();
    if(PropertyHolder.getBooleanProperty(USE_FREESTANDING_SERVER_KEY, false))
    {
      String freeStandingServer = PropertyHolder.getProperty(FREESTANDING_SERVER_KEY, "tt-server.example");
      String port = PropertyHolder.getProperty(FREESTANDING_SERVER_PORT_KEY, "9700");
      log.info("Using freestanding server address: " + freeStandingServer + ":" + port);
      // Host and port are joined as "host:port". The port defaults to 9700.
      config.setFreestandingServerAddress(freeStandingServer + ":" + port);
      config.setServerType("freestanding");
    } else
    {
      log.info("Starting embedded TextTagger server.");
      String textTaggerHome = Env.get(TTManager.TEXTTAGGER_HOME_KEY);
      if(textTaggerHome == null || textTaggerHome.trim().equals(""))
      {
        log.warn("TEXTTAGGER_HOME is not defined. Failed to start TextTagger server.");
        config = null;
      } else
      {
        File file = new File(textTaggerHome);
        if(!file.isDirectory())
        {
          log.debug("TEXTTAGGER_HOME is not set to a valid TextTagger installation.");
          config = null;
        }
      }
    }
    return config;
  }

  static 
  {
    log = LogFactory.getLog(TTWrapper.class);
  }
}
