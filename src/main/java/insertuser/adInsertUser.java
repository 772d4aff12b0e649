/*
 * Adds a user row to a MySQL database through a SOAP operation, unless the username is already
 * taken. insertUser opens a connection and looks up the username. Only if no row comes back does
 * it insert the user, storing a bcrypt hash in the password column. It returns the update count,
 * prints and rethrows any failure, and closes the connection on every path.
 */
package insertuser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.sql.DataSource;

import org.mindrot.jbcrypt.BCrypt;

@WebService
public class adInsertUser {

    @Resource(name = "addb")
    private DataSource addb;

    /**
     * Web service operation
     */
    @WebMethod(operationName = "insertUser")
    public Integer insertUser(@WebParam(name = "name") String name, @WebParam(name = "age") Integer age, @WebParam(name = "username") String username, @WebParam(name = "password") String password, @WebParam(name = "email") String email, @WebParam(name = "creditcard") String creditcard, @WebParam(name = "chargeType") String chargeType, @WebParam(name = "chargeInfo") Integer chargeInfo) {
        // Stays 0 when the username exists; otherwise becomes the executeUpdate count, 1 for one
        // inserted row.
        Integer s = 0;
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
      try {
          // Loads the MySQL driver class so DriverManager can find it by URL.
          Class.forName("com.mysql.jdbc.Driver");
          con = DriverManager.getConnection("jdbc:mysql://db.example:3306/ad", "DB_USER","DB_PASSWORD");
           st = con.prepareStatement("SELECT userId FROM user WHERE username = ? limit 1");
          // String.valueOf turns a null username into the text "null" rather than SQL NULL, as in
          // the other string bindings.
          st.setString(1, String.valueOf(username));
          rs = st.executeQuery();
          // an existing username means nothing is inserted
          if(rs.next())
          {
              s = 0;
          }
          else
          {
          // chargeAmount starts at 0, and datetime comes from the database clock at insert time.
          st = con.prepareStatement("insert into user (name, age, username, "
                  + "password, email, creditcard, chargeAmount, chargeType, "
                  + "chargeInfo, datetime) "
                  + "values (?, ?, ?, ?, ?, ?, 0, ?, ?, "
                          + "NOW()"
                          + ")");
          st.setString(1, String.valueOf(name));
          // setObject with Types.INTEGER lets a null age bind as SQL NULL.
          st.setObject(2, age, Types.INTEGER);
          st.setString(3, String.valueOf(username));
          // gensalt makes a fresh random salt each call, so equal passwords get different hashes;
          // hashpw embeds the salt in its result.
          st.setString(4, BCrypt.hashpw(String.valueOf(password), BCrypt.gensalt()));
          st.setString(5, String.valueOf(email));
          st.setString(6, String.valueOf(creditcard));
          st.setString(7, String.valueOf(chargeType));
          st.setObject(8, chargeInfo, Types.INTEGER);
          s = st.executeUpdate();
          }
      }
      catch (Exception e) {
          System.out.println(e.getMessage());
          // Wrapping lets checked SQL and driver exceptions leave a method with no throws clause,
          // so callers get a fault instead of 0.
          throw new RuntimeException(e);
      }
      finally {
          // Close errors are swallowed so they cannot replace the result or the original
          // exception.
          try { if (con != null) con.close(); } catch (Exception e) { }
      }
      return s;
    }
}
