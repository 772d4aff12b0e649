/*
 * Starts the SOAP service in the test JVM, then sends it raw HTTP requests. The tests check the
 * numeric reply and the row written to the MySQL user table: a username is accepted only once,
 * stored with a bcrypt password and zero charge, and a 300-character name makes the call fail.
 */
package insertuser;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mindrot.jbcrypt.BCrypt;

public class InsertUserTest {

    @BeforeClass
    public static void start() {
        // Publishing once per class lets both tests reuse one endpoint; the arguments are not
        // read.
        Main.main(null);
    }

    static String insert(String name, String username) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/adInsertUserService").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        c.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<i:insertUser xmlns:i=\"http://insertuser/\"><name>" + name + "</name><age>30</age>"
                + "<username>" + username + "</username><password>pw</password></i:insertUser></s:Body></s:Envelope>").getBytes());
        // The lookbehind captures only the digits inside the return element, so
        // "<return>1</return>" yields "1"; null means no such digits appeared.
        return new Scanner(c.getInputStream()).findWithinHorizon("(?<=<return>)\\d+", 0);
    }

    @Test
    public void insertsNewUsernameOnce() throws Exception {
        // The nanosecond suffix keeps the username unused across runs, so the first insert can
        // return 1.
        String username = "u" + System.nanoTime();
        assertEquals("1", insert("Ann", username));
        assertEquals("0", insert("Bob", username));
        PreparedStatement st = DriverManager.getConnection("jdbc:mysql://db.example:3306/ad", "DB_USER", "DB_PASSWORD")
                .prepareStatement("SELECT name, age, chargeAmount, password FROM user WHERE username = ?");
        st.setString(1, username);
        ResultSet rs = st.executeQuery();
        rs.next();
        // Joining the fields into one string checks them all at once; checkpw confirms the stored
        // value is a bcrypt hash of "pw".
        assertEquals("Ann 30 0 true", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + BCrypt.checkpw("pw", rs.getString(4)));
    }

    @Test(expected = java.io.IOException.class)
    public void refusedValueFails() throws Exception {
        // An error-status reply makes getInputStream throw IOException, which is the outcome this
        // test expects.
        insert(new String(new char[300]).replace('\0', 'n'), "u" + System.nanoTime());
    }
}
