/*
 * Runs BankITVerification end to end against the local gateway server, which is started once for
 * the whole class. endSession chains the request and response steps the USSD engine calls, and
 * each result is checked both in the returned text and in the reg table through EnquireInfo. The
 * transfer test reads the root log to see what the bridge was sent.
 */
package com.gh.bankit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import gateway.GatewayServer;

import java.io.StringWriter;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.BeforeClass;
import org.junit.Test;

public class BankITVerificationTest {

    @BeforeClass
    public static void startGateway() throws Exception {
        GatewayServer.main(new String[0]);
    }

    static String endSession(String json) {
        BankITVerification terminator = new BankITVerification();
        // The request step's result goes straight into the response step with an empty formatter;
        // the first test shows that the request step's error JSON, with code 01, ends up as an
        // empty string.
        return terminator.processUssdResponse("", terminator.processUssdRequest(json));
    }

    @Test
    public void verifiesTheCallersIdAndRegistersTheNumber() throws Exception {
        // Deletes any earlier reg row for the number, so the REGISTERED answer below can only come
        // from this verification.
        EnquireInfoTest.forget("233244000002");
        assertEquals("VOTER V123 verified: Kofi Mensah",
                endSession("{\"MSISDN\":\"233244000002\",\"PROVIDER\":\"MTN\",\"ID_TYPE\":\"VOTER\",\"ID_NUMBER\":\"V123\"}"));
        assertEquals("REGISTERED", new EnquireInfo().processIntermediateAction("{\"MSISDN\":\"233244000002\"}").firstEntry().getValue());

        assertEquals("No record found for VOTER V999",
                endSession("{\"MSISDN\":\"233244000002\",\"PROVIDER\":\"MTN\",\"ID_TYPE\":\"VOTER\",\"ID_NUMBER\":\"V999\"}"));
        assertEquals("", endSession("{not json"));
        assertEquals("01", new Gson().fromJson(new BankITVerification().processUssdRequest("{not json"), Map.class).get("error"));
    }

    @Test
    public void transferIsAcknowledgedByTheBridgeWithThePinScrambled() {
        StringWriter log = new StringWriter();
        // The appender joins the root logger, so it also captures what the gateway's bridge
        // handler logs in this same JVM.
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
        BankITVerification verification = new BankITVerification();
        assertEquals("TAMMD accepted for kofi (YOUR_APP_ID): 233244000003 debited 50.00 to account 0123456789 at bank 030",
                verification.processMM("50.00", "0123456789", "kofi", "233244000003", "1234", "REF1", "030", "233244000003"));
        // the bridge logs the message it received: the PIN's field holds the scrambled PIN, never 1234
        assertTrue(log.toString().contains("233244000003 50.00 " + verification.scramblePin("1234", "233244000003") + "\n"));
        assertFalse(log.toString().contains(" 1234"));

        assertEquals("", verification.processMM("", "0123456789", "kofi", "233244000003", "1234", "REF1", "030", "233244000003"));
    }
}
