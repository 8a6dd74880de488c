/* Stand-in for the maker's org.ixtetec.tt TextTagger engine (not published here): written from CASAA's callers.
   No engine and no server: it tags in process with simple rules. */
package org.ixtetec.tt;

/**
 * TextTagger settings: embedded (the default) or a freestanding server at host:port.
 */
public class Config {

    private static final String EMBEDDED = "embedded";

    private String serverType = EMBEDDED;

    private String freestandingServerAddress;

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getFreestandingServerAddress() {
        return freestandingServerAddress;
    }

    public void setFreestandingServerAddress(String freestandingServerAddress) {
        this.freestandingServerAddress = freestandingServerAddress;
    }
}
