// Stand-in for the USSD engine's part: loads a plug-in class by name and calls it with the session's JSON.
package com.fnm.ussd.engine.util;

import org.apache.log4j.BasicConfigurator;

public class EngineRunner {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Object plugin = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        if (plugin instanceof UssdActionClassInterface) {
            System.out.println(((UssdActionClassInterface) plugin).processIntermediateAction(args[1]));
        } else {
            UssdSessionTerminatorInterface terminator = (UssdSessionTerminatorInterface) plugin;
            System.out.println(terminator.processUssdResponse("", terminator.processUssdRequest(args[1])));
        }
    }
}
