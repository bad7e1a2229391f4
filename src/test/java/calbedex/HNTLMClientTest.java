/*
 * Drives HNTLMClient against an in-process DIMS stub: one NTLM-authenticated SOAP FindFile post
 * end to end, and the codes its calls return when no URL was set.
 */
package calbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import dims.DimsStub;

public class HNTLMClientTest {

	@Test
	public void postsFindFileWithNTLM() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back to build the URL.
		HttpServer server = DimsStub.start(0, "00000000", "SERVICE_USER", "secret");
		HNTLMClient hc = new HNTLMClient();
		try{
			hc.open();
			hc.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/DIMS_services/ServiceDealerDIMS.asmx");
			hc.addHeader("Content-Type", "text/xml;charset=UTF-8");
			hc.addHeader("SOAPAction", "\"http://tempuri.org/FindFile\"");
			// The é checks that non-ASCII text survives the round trip, since the stub echoes
			// dealerCode back.
			hc.setString("<soapenv:Envelope><soapenv:Body><tem:FindFile><tem:dealerCode>S\u00e9rie 12345678</tem:dealerCode></tem:FindFile></soapenv:Body></soapenv:Envelope>");
			hc.AddNTLMAuthentication("00000000", "SERVICE_USER", "secret");
			assertEquals(0, hc.executePost());
			assertEquals(200, hc.getStatusCode());
			assertEquals("OK", hc.getStatusMessage());
			assertTrue(hc.getString().contains("<FindFileResult><dealerCode>S\u00e9rie 12345678</dealerCode>"));
			assertEquals(0, hc.getErrorCode());
			assertEquals(0, hc.close());
		}finally{
			server.stop(0);
		}
	}

	@Test
	public void reportsEachCallsOwnError() {
		HNTLMClient hc = new HNTLMClient();
		hc.open();
		assertEquals(6, hc.executePost());
		assertTrue(hc.getErrorMessage().length() > 0);
		assertEquals(0, hc.getStatusCode());
		// Each getErrorCode reflects the call just before it: 7 after getStatusCode, 9 after
		// getString, 0 after a valid setURL.
		assertEquals(7, hc.getErrorCode());
		assertEquals("", hc.getString());
		assertEquals(9, hc.getErrorCode());
		assertEquals(2, hc.setURL("http://bad host/"));
		assertEquals(0, hc.setURL("http://127.0.0.1/"));
		assertEquals(0, hc.getErrorCode());
	}
}
