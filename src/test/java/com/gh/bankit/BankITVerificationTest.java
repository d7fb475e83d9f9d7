package com.gh.bankit;

import static org.junit.Assert.assertEquals;

import gateway.GatewayServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class BankITVerificationTest {

    @BeforeClass
    public static void startGateway() throws Exception {
        GatewayServer.main(new String[0]);
    }

    static String endSession(String json) {
        BankITVerification terminator = new BankITVerification();
        return terminator.processUssdResponse("", terminator.processUssdRequest(json));
    }

    @Test
    public void verifiesTheCallersIdAndRegistersTheNumber() throws Exception {
        EnquireInfoTest.forget("233244000002");
        assertEquals("VOTER V123 verified: Kofi Mensah",
                endSession("{\"MSISDN\":\"233244000002\",\"PROVIDER\":\"MTN\",\"ID_TYPE\":\"VOTER\",\"ID_NUMBER\":\"V123\"}"));
        assertEquals("REGISTERED", new EnquireInfo().processIntermediateAction("{\"MSISDN\":\"233244000002\"}").firstEntry().getValue());

        assertEquals("No record found for VOTER V999",
                endSession("{\"MSISDN\":\"233244000002\",\"PROVIDER\":\"MTN\",\"ID_TYPE\":\"VOTER\",\"ID_NUMBER\":\"V999\"}"));
        assertEquals("", endSession("{not json"));
    }
}
