/*
 * Checks EnquireInfo's answers for unregistered and registered numbers, working on the reg table
 * through the BANKIT pool, and checks that lookups running at the same time don't mix up
 * subscribers. Each case first deletes its number's row with forget and, where needed, inserts one
 * with BankITVerification.insertReg, so the results don't depend on earlier runs.
 */
package com.gh.bankit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.test.general.util.DataPipe;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class EnquireInfoTest {

    static void forget(String mobileNo) throws Exception {
        try (Connection connection = DataPipe.setupDataSource("BANKIT").getConnection();
             PreparedStatement delete = connection.prepareStatement("DELETE FROM reg WHERE mobile_no = ?")) {
            delete.setString(1, mobileNo);
            delete.executeUpdate();
        }
    }

    @Test
    public void answersWhetherTheNumberIsRegistered() throws Exception {
        forget("233244000001");
        TreeMap<String, String> unregistered = new EnquireInfo()
                .processIntermediateAction("{\"MSISDN\":\"233244000001***x\",\"ID_TYPE\":\"VOTER\",\"ID_NUMBER\":\"V123\"}");
        assertEquals("V123", unregistered.get("233244000001==V123==VOTER"));
        assertEquals("V123", unregistered.get("233200000000=C0000000000=Customer Details"));

        forget("233244000010");
        BankITVerification.insertReg("MTN", "233244000010", "VOTER", "V456", "2026-01-02 03:04:05");
        TreeMap<String, String> registered = new EnquireInfo()
                .processIntermediateAction("{\"MSISDN\":\"233244000010\",\"ID_TYPE\":\"VOTER\",\"ID_NUMBER\":\"V456\"}");
        assertEquals("REGISTERED", registered.get(registered.firstKey()));
        // A registered number's first key starts with the provider, ID type, ID number and time
        // that insertReg was given, joined by =; the mobile number itself is not part of it.
        assertTrue(registered.firstKey().startsWith("MTN=VOTER=V456=2026-01-02 03:04:05"));

        assertTrue(new EnquireInfo().processIntermediateAction("{not json").isEmpty());
    }

    @Test
    public void lookupsAtTheSameTimeEachGetTheirOwnSubscriber() throws Exception {
        forget("233244000011");
        BankITVerification.insertReg("MTN", "233244000011", "VOTER", "V011", "2026-01-02 03:04:05");
        forget("233244000012");
        BankITVerification.insertReg("VODAFONE", "233244000012", "PASSPORT", "P012", "2026-01-02 03:04:05");
        // Two threads run 200 lookups that alternate between the two numbers; if EnquireInfo
        // instances shared lookup state, some answers would carry the other subscriber's key and
        // the check below would fail.
        ExecutorService engine = Executors.newFixedThreadPool(2);
        List<Future<Boolean>> answers = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            answers.add(engine.submit(() -> new EnquireInfo().processIntermediateAction("{\"MSISDN\":\"233244000011\"}").firstKey().startsWith("MTN=VOTER=V011")));
            answers.add(engine.submit(() -> new EnquireInfo().processIntermediateAction("{\"MSISDN\":\"233244000012\"}").firstKey().startsWith("VODAFONE=PASSPORT=P012")));
        }
        for (Future<Boolean> answer : answers) {
            assertTrue(answer.get());
        }
        engine.shutdown();
    }
}
