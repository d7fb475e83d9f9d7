// Stand-in for the USSD engine's action class type: the engine is a host that can't be had here.
package com.fnm.ussd.engine.util;

import java.util.TreeMap;

public abstract class UssdActionClassInterface {

    public abstract TreeMap<String, String> processIntermediateAction(String jsonData);
}
