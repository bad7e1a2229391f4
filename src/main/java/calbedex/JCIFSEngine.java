/*
 * Adapts jcifs NTLMSSP messages to HttpClient's NTLMEngine: it Base64-encodes a type 1 message
 * with jcifs default flags, then answers the server's Base64 type 2 challenge with a type 3
 * message reusing that challenge's flags.
 */
package calbedex;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class JCIFSEngine implements NTLMEngine {

    public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
        return Base64.encode(new Type1Message(Type1Message.getDefaultFlags(), domain, workstation).toByteArray());
    }

    public String generateType3Msg(String username, String password, String domain, String workstation, String challenge) throws NTLMEngineException {
        Type2Message t2;
        try {
            t2 = new Type2Message(Base64.decode(challenge));
        } catch (IOException e) {
            // A challenge jcifs cannot parse is rethrown as the NTLMEngineException this method
            // declares.
            throw new NTLMEngineException("Invalid NTLM type 2 message", e);
        }
        return Base64.encode(new Type3Message(t2, password, domain, username, workstation, t2.getFlags()).toByteArray());
    }

}
