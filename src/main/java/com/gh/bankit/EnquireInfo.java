/*
 * Checks whether a caller's MSISDN already has a row in the reg table and returns a sorted map
 * describing the outcome for the USSD menu. processIntermediateAction strips the MSISDN and asks
 * findReg for a key. It then either returns that key marked REGISTERED or, when findReg reports
 * NOTREGISTERED__FIDJ_1, builds entries from the request's ID number and type. findReg keeps its
 * last lookup in instance fields and opens and closes its own JDBC connection on each call.
 */
package com.gh.bankit;

import com.fnm.ussd.engine.util.UssdActionClassInterface;
import com.google.gson.Gson;
import com.test.general.util.DataPipe;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class EnquireInfo extends UssdActionClassInterface {

    static Logger log = Logger.getLogger(EnquireInfo.class);

    private Object DocumentHelper;
    /**
     * Holds the key produced by the latest findReg call; it is overwritten on every lookup, as are
     * network, meansOfidentificatn, identificationId and dateCreated.
     */
    String KEY = null;
    static DocumentBuilder documentBuilder;
    static InputSource inputSource;


    String id;
    String network;
    String meansOfidentificatn;
    String identificationId;
    String dateCreated;

    static final String DRIVERNAME = "com.mysql.jdbc.Driver";
    static final String DBPWD = "DB_PASSWORD";
    static final String PLSIZE = "50";
    static final String DBURI = DataPipe.property.getProperty("BANKIT_DBURI", "jdbc:mysql://172.16.30.9:3306/bankit?autoReconnect=true");
    static final String DBUSER = "root";
    final String datConcat = "";

    static {
        // If building the parser fails, the error is printed and documentBuilder and inputSource
        // stay null.
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            inputSource = new InputSource();
        } catch (Exception exception) {
            exception.printStackTrace(System.out);
        }
    }
   /**
    * Catches only RuntimeException. That covers a missing MSISDN, the IllegalStateException
    * findReg throws for SQL errors and a null connection. In each of those cases the returned map
    * is empty.
    */
   public TreeMap<String, String> processIntermediateAction(String jsonData) {
        TreeMap<String, String> result = new TreeMap<>();

       log.info("Bank_IT_0_Log::"+jsonData);

        try {
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(jsonData, Map.class);
            // the MSISDN field may carry extra data after a "***" separator
            String mn = map.get("MSISDN").split(Pattern.quote("***"))[0];

            String registration = findReg(mn);
            log.info("Bank_IT_verifty_Log::"+registration);

            if(registration.equalsIgnoreCase("NOTREGISTERED__FIDJ_1")) {
                log.info("EnquireMSISDN_Log::" + mn );

            String id = map.get("ID_NUMBER");
            log.info("EnquireReg_id_Log::"+id);
            String type = map.get("ID_TYPE");
            log.info("EnquireReg_Type_Log::"+type);

                // The key joins MSISDN, ID number and ID type with ==, so 12345 with A1 and PASS
                // gives 12345==A1==PASS mapped to A1.
                result.put(mn + "==" + id + "==" + type, id);
                // After the put above the map holds at least one entry, so the size check always
                // takes the else branch and adds the fixed Customer Details entry. Because TreeMap
                // sorts its keys, the order of the two entries depends on the MSISDN text.
                int size = result.size();
               log.info("EnquireReg_3_Log::"+size);
                if (size == 0) {
                result.put("NOTREGISTERED__FIDJ_1", "NoRecord");
                }else
                {
                result.put("233200000000=C0000000000=Customer Details",id);
                }
                } else {
                // For a known number, the single entry is the composite key from findReg mapped to
                // REGISTERED.
                result.put(registration, "REGISTERED");

            }

        } catch (RuntimeException exception) {
            log.error(exception, exception);
        }
        log.info("Bank_IT_for_verification_4_Log::"+result);
        return result;
    }
    /**
     * Opens a new connection on each call; driver and connect failures are only printed, so a
     * failed connect returns null.
     */
    private static Connection getDBConnection() {
        Connection dbConnection = null;
        try {
            Class.forName(DRIVERNAME);
        } catch (ClassNotFoundException e) {
            System.out.println(e.getMessage());
        }
        try {
            dbConnection = DriverManager.getConnection(
                    DBURI, DBUSER, DBPWD);

            return dbConnection;
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        return dbConnection;
    }
    /**
     * Only the first matching row is read. Its network, ID type, ID number and dateCreated are
     * joined with = and suffixed with _FIDJ_5, so a network net, type PASS and ID A1 give a key
     * beginning net=PASS=A1=. Null columns appear as the text null. A SQLException is wrapped in
     * IllegalStateException, and a null connection surfaces as a NullPointerException.
     */
    public String findReg(String mobile_no)
    {
        Connection dbConnection = null;
        PreparedStatement preparedStatement = null;
        String selectSQL = "SELECT mobile_no,network,meansOfidentificatn,identificationId,dateCreated FROM reg WHERE mobile_no = ?";
        try {
            dbConnection = getDBConnection();
            preparedStatement = dbConnection.prepareStatement(selectSQL);
            preparedStatement.setString(1, mobile_no);

            ResultSet rs = preparedStatement.executeQuery();

            if(rs.next())
            {
                network = rs.getString("network");
                meansOfidentificatn = rs.getString("meansOfidentificatn");
                identificationId = rs.getString("identificationId");
                dateCreated = rs.getString("dateCreated");

                KEY = network + "=" + meansOfidentificatn + "=" + identificationId + "=" + dateCreated +"_FIDJ_5";
            }else
            {
                KEY = "NOTREGISTERED__FIDJ_1";
            }

        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            // The statement and connection are closed in separate try blocks, so a failure closing
            // one still lets the other close; close errors are only printed.
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (dbConnection != null) {
                try {
                    dbConnection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                dbConnection = null;
            }
        }
        return KEY;
    }
    public static void main (String[] args){}
}
