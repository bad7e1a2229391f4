package calbedex;

public class teste {

	public static void main(String[] args) {
		HNTLMClient hc = new HNTLMClient();
		
		/**
		 * public int open()
		 * public int setURL( String url )
		 * public int addHeader(String key, String value)
		 * public int setString(String request)
		 * public int executePost()
		 * public int AddNTLMAuthentication(String domain, String user, String password)
		 * 
		 * public int getStatusCode()	
		 * public String getStatusMessage()
		 * public String getString()
		 * public int close()
		 */
		
		hc.open();
		// The first argument, when present, replaces the default endpoint URL.
		hc.setURL(args.length > 0 ? args[0] : "https://dealerh.example/DIMS_services/ServiceDealerDIMS.asmx");
		hc.addHeader("Content-Type", "text/xml;charset=UTF-8");
		// SOAP 1.1 expects the SOAPAction value inside double quotes.
		hc.addHeader("SOAPAction", "\"http://tempuri.org/FindFile\"");

		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
		xml += 	"   <soapenv:Header/>";
		xml += 	"   <soapenv:Body>";
		xml += 	"      <tem:FindFile>";
		xml += 	"         <tem:user>usuario1</tem:user>";
		xml += 	"        <tem:password><password></tem:password>";
		xml += 	"         <tem:dealerCode>00000000</tem:dealerCode>";
		xml += 	"         <tem:fileType>2</tem:fileType>";
		xml += 	"         <tem:status>-1</tem:status>";
		xml += 	"         <tem:dateIni>01/01/2012</tem:dateIni>";
		xml += 	"         <tem:dateFim>15/10/2012</tem:dateFim>";
		xml += 	"      </tem:FindFile>";
		xml += 	"   </soapenv:Body>";
		xml += 	"</soapenv:Envelope>";

		hc.setString(xml);
		// Must follow open, which creates the client this registers on, and must precede
		// executePost.
		hc.AddNTLMAuthentication("00000000", "SERVICE_USER", "<ntlm-password>");
		
		// Return codes go unchecked; after a failed step the status prints as 0 and the body as
		// empty.
		hc.executePost();
		System.out.println(hc.getStatusCode() + " - " + hc.getStatusMessage());		

		System.out.println(hc.getString());
		
		hc.close();
	}

}
