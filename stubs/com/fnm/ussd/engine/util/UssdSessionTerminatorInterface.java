// Stand-in for the USSD engine's session terminator type: the engine is a host that can't be had here.
package com.fnm.ussd.engine.util;

import org.apache.log4j.Logger;

public abstract class UssdSessionTerminatorInterface {

    public abstract String processUssdRequest(String jsonReq);

    public abstract String processUssdResponse(String responseMessageFormatter, String messageToFormat);

    public Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
