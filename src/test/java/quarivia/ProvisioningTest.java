/*
 * Runs the phone against a local ProvisioningServer that serves two operator codes from a file in
 * the temporary home. The tests check that an operator code given as serveraddress is replaced by
 * its served address only when the file knows the code.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An operator name as server address is provisioned from the upper server. */
class ProvisioningTest {
    @TempDir
    Path home;
    ProvisioningServer server;

    @BeforeEach
    void startServer() throws Exception {
        Path data = home.resolve("operators.txt");
        Files.writeString(data, "acme=sip.acme.test\nbeta=sip.beta.test:5070\n");
        // Port 0 lets the server take any free port, which the tests read back through port().
        server = new ProvisioningServer(0, data.toString());
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    @Test
    void knownOperatorGetsItsServer() throws Exception {
        QuariVia phone = Phones.start(home, "serveraddress=acme", "autoprovisioning=3", "upperserver=127.0.0.1:" + server.port());
        assertEquals("sip.acme.test", phone.GetFieldServer());
        assertEquals("acme", phone.common.GetStored("lastopcode"));
    }

    @Test
    void unknownOperatorFails() throws Exception {
        QuariVia phone = Phones.start(home, "serveraddress=zeta", "autoprovisioning=3", "upperserver=127.0.0.1:" + server.port());
        // zeta is not in the data file, so the server answers 404, the status shows the failure
        // and the field keeps the code.
        assertEquals("Autoprovisioning failed", phone.label5.getText());
        assertEquals("zeta", phone.GetFieldServer());
    }
}
