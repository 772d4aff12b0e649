/*
 * Publishes the user-insertion SOAP service at localhost port 8080 on startup.
 */
package insertuser;

import javax.xml.ws.Endpoint;

public class Main {

    public static void main(String[] args) {
        Endpoint.publish("http://localhost:8080/adInsertUserService", new adInsertUser());
    }
}
