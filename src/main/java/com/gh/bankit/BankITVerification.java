/*
 * Handles a USSD registration step. The JSON request is parsed, and the caller's MSISDN, provider
 * and ID details are stored as a row in the reg table. The ID type and number are then passed to
 * Vasgate.doPost, and its reply is wrapped with an error code into a JSON object.
 * processUssdResponse later pulls the msg field back out of that JSON. Separately, processMM
 * builds a payment command with a scrambled PIN and sends it as an HTTP GET through doRequest.
 * Each database insert opens a fresh JDBC connection and closes it afterwards.
 */
package com.gh.bankit;

import com.etz.mobile.security.AccessEncoder;
import com.etz.mobile.security.Base64Encoder;
import com.fnm.ussd.engine.util.UssdSessionTerminatorInterface;
import com.gh.bankit.sql.NodeDataSource;
import com.gh.bankit.util.Vasgate;
import com.google.gson.Gson;
import com.test.general.util.DataPipe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class BankITVerification extends UssdSessionTerminatorInterface {


    /**
     * The logger is obtained by building a throwaway instance during class initialisation, because
     * doLog calls the instance method getLogger, which is inherited from the USSD base class.
     */
    static final Logger log = new BankITVerification().doLog();

    /**
     * These instance fields are never written by processUssdRequest, whose local variables of the
     * same names shadow them.
     */
    String id;
    String network;
    String meansOfidentificatn;
    String identificationId;
    String dateCreated;

    static final String DRIVERNAME = "com.mysql.jdbc.Driver";
    static final String DBPWD = "DB_PASSWORD";
    /**
     * Passed as a string to NodeDataSource.setDbPoolMaxSize in insertReg.
     */
    static final String PLSIZE = "50";
    /**
     * Read once at class load from DataPipe.property under BANKIT_DBURI, falling back to the
     * built-in MySQL URL when that key is absent.
     */
    static final String DBURI = DataPipe.property.getProperty("BANKIT_DBURI", "jdbc:mysql://172.16.30.9:3306/bankit?autoReconnect=true");
    static final String DBUSER = "root";
    final String datConcat = "";

    private Logger doLog() {
        return getLogger("BankITVerification");
    }

    @Override
    public String processUssdRequest(String jsonReq) {
        log.info("BankITVerification:::Received:"+jsonReq);

        String ID_TYPE = "";
        String network = "";
        String mobile_no = "";
        String meansOfidentificatn = "";
        String identificationId = "";
        String dateCreated = "";
        String vasReply = "";
        // Starts as 00 and becomes 01 on any exception in the try block; vasReply stays empty if
        // the failure comes before the Vasgate call.
        String error = "00";

        // SimpleDateFormat is not thread-safe, so a new one is created for each request rather
        // than shared.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



        HashMap<String, String> reply = new HashMap<String, String>();
        try {
            Gson gson = new Gson();
            Date now = new Date();
           dateCreated = df.format(now);
            // Gson reads the JSON object into a raw Map, and a missing key yields null. A missing
            // MSISDN makes the split throw, which is reported as error 01. Otherwise only the part
            // before the separator is kept, so 12345***abc is stored as 12345.
            Map<String, String> map = gson.fromJson(jsonReq, Map.class);
            ID_TYPE = map.get("ID_TYPE");
            log.info("BankITVerification:::ID_TYPE:"+ID_TYPE);
            String ID_NUMBER = map.get("ID_NUMBER");
            log.info("BankITVerification:::ID_NUMBER:"+ID_NUMBER);
            network = map.get("PROVIDER");
            log.info("BankITVerification:::network:"+network);
            // the MSISDN field may carry extra data after a "***" separator
            mobile_no = map.get("MSISDN").split(Pattern.quote("***"))[0];
            log.info("BankITVerification:::mobile_no:"+mobile_no);
            meansOfidentificatn = map.get("ID_TYPE");
            log.info("BankITVerification:::meansOfidentificatn:"+meansOfidentificatn);
            identificationId = map.get("ID_NUMBER");
            log.info("BankITVerification:::identificationId:"+identificationId);
            log.info("BankITVerification:::dateCreated:"+dateCreated);
            // The row is written before the Vasgate call, so a failed insert throws out of the try
            // and the ID is never sent for verification; a successful insert is kept even if the
            // Vasgate call then fails.
            insertReg(network,mobile_no,meansOfidentificatn,identificationId,dateCreated);
           vasReply =  Vasgate.doPost(ID_TYPE, ID_NUMBER);

        } catch (Exception e) {
            log.error(e, e);
            error = "01";
        }
        reply.put("error", error);
        reply.put("msg", vasReply);

        // The reply always carries both keys, for example error 01 with an empty msg when parsing
        // fails.
        return new Gson().toJson(reply,Map.class);
    }


    /**
     * Loads the MySQL driver and opens a new connection on each call; both failures are only
     * printed, so a failed connect returns null to the caller.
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
     * Each call adds one reg row, with no lookup made first, so repeating a request adds another
     * row for the same number. A SQLException is printed and rethrown. The finally block closes
     * the statement and connection whether or not the insert succeeded.
     */
    public static void insertReg(String network, String mobile_no, String meansOfidentificatn, String identificationId,String dateCreated) throws SQLException {
        Connection dbConnection = null;
        PreparedStatement preparedStatement = null;
        NodeDataSource nds;

        String insertTableSQL = "INSERT INTO reg"
                + "(mobile_no,network,meansOfidentificatn,identificationId,dateCreated) VALUES"
                + "(?,?,?,?,?)";
        try {
            nds = new NodeDataSource();
            nds.setDbDriverName(DRIVERNAME);
            nds.setDbPassword(DBPWD);
            nds.setDbPoolMaxSize(PLSIZE);
            nds.setDbUri(DBURI);
            nds.setDbUser(DBUSER);

            dbConnection = getDBConnection();
            preparedStatement = dbConnection.prepareStatement(insertTableSQL);
            preparedStatement.setString(1, mobile_no);
            preparedStatement.setString(2, network);
            preparedStatement.setString(3, meansOfidentificatn);
            preparedStatement.setString(4, identificationId);
            preparedStatement.setString(5, dateCreated);
            preparedStatement.executeUpdate();
            System.out.println("Record is inserted into DBUSER table!");
        } catch (SQLException e) {
            System.out.println(e.getMessage());
            throw e;
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Reverses the packaging done by processUssdRequest: parses its JSON reply and returns the msg
     * value, or null if that key is absent.
     */
    public String processUssdResponse(String responseMessageFormatter, String messageToFormat) {
        Gson gson = new Gson();
        Map<String, String> map = gson.fromJson(messageToFormat, Map.class);
        return map.get("msg");

    }



    /**
     * Builds the command from appid, alias, bank code, destination account, mn2Debit, amount and
     * the scrambled PIN, in that order. It URL-encodes the command and the phone number and sends
     * them as the msg and id query parameters to the bridge URL read from MG_BRIDGE_URL. Returns
     * the response body, or an empty string on a non-200 reply or any exception.
     */
    public String processMM (String amount, String destAcct, String userMGAlias, String phoneNo,String pin, String reference, String destBankCode, String mn2Debit)
    {
        String rst = "";
        try {
          String encryptedPin = scramblePin(pin,  phoneNo);

          String appid = "YOUR_APP_ID";

          String payload = String.format("?=TAMMD*%s %s CA %s %s %s %s %s",appid, userMGAlias, destBankCode, destAcct, mn2Debit, amount, encryptedPin);

          // The same format is logged with **** in the PIN slot, so the scrambled PIN never
          // reaches the log.
          log.info("MG Payload >>>" + String.format("?=TAMMD*%s %s CA %s %s %s %s %s",appid, userMGAlias, destBankCode, destAcct, mn2Debit, amount, "****"));

          String encode = URLEncoder.encode(payload, "UTF-8");
          String url = DataPipe.property.getProperty("MG_BRIDGE_URL", "http://172.16.30.26:8080/MobileRequestBridge/MessageReceiver") + "?id=" + URLEncoder.encode(phoneNo, "UTF-8") + "&msg=" + encode;

            rst = doRequest(url);
           log.info("BankIT MakePaymentExt Result: " + rst);

        } catch (Exception e) {
            log.error(e, e);
        }


        return rst;
    }

    /**
     * The PIN and phone number go to AccessEncoder.getESACode, and that result is Base64-encoded
     * by encodeData.
     */
    public  String scramblePin( String initpin,  String phoneNo) {
        String keygen = new AccessEncoder().getESACode(phoneNo, initpin);

        return encodeData(keygen);
    }

    public String encodeData(String keygen){
        return Base64Encoder.encode(keygen);
    }

    /**
     * Issues a plain GET. Status codes other than 200 give an empty string, and exceptions are
     * printed rather than thrown.
     */
    public static String doRequest(String url){
        URL urlObject = null;
        HttpURLConnection connection = null;

        String resp = "";
        try{
            urlObject = new URL(url );
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            connection.connect();
            int responseCode = connection.getResponseCode();
            System.out.println("HttpPost::proceed() - responseCode: " + responseCode);
            // Lines are joined without separators, so a body of lines a and b comes back as ab.
            if(responseCode == 200){
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buildStr = new StringBuffer();
                while ((resp = in.readLine()) != null) {
                    buildStr.append(resp);
                }
                in.close();
                System.out.println("HttpPost::proceed() - response: "+buildStr.toString());
                resp = buildStr.toString();
            }else{
                resp = "";
            }
        }catch(Exception ex){
            System.out.println("HttpPost::proceed()::"+ex);
        }
        return resp;
    }
}
