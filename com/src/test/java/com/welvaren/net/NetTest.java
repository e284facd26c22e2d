/*
 * Tests the network helpers: how the two HTTP request classes map responses to results, the Base64
 * decoder, and RsaVerifier. The request test runs each of five URLs through both classes and
 * compares all results in one list.
 */
package com.welvaren.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ssjj.common.bgp.RequestParams;
import com.ssjj.common.bgp2.flow.BgpParam;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetTest extends ShellCase {

    @Test
    public void requestStatesFollowStatusBodyAndConnection() throws Exception {
        Files.writeString(new File(site.getRoot(), "ok").toPath(), "{}");
        Files.writeString(new File(site.getRoot(), "page").toPath(), "<html><body>down</body></html>");
        // A second server that answers 500 with no body on every path.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        int closed;
        // Binds a free port and closes it at once, so later connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        List<String> states = new ArrayList<>();
        for (String url : new String[]{server.getUrl() + "/ok", server.getUrl() + "/page", server.getUrl() + "/missing",
                "http://127.0.0.1:" + failing.getAddress().getPort(), "http://127.0.0.1:" + closed}) {
            // doReq's state and BgpHttpRequest's callback for the same URL are joined into one
            // entry: state, code, errCode, httpCode.
            String state = new HttpRequestImpl().doReq(url, 0, new RequestParams()).getState().toString();
            new BgpHttpRequest().doRequest(url, new BgpParam(url),
                    (code, msg, response) -> states.add(state + " " + code + " " + response.errCode + " " + response.httpCode));
        }
        failing.stop(0);

        // In order: JSON at 200 gives code 1; HTML at 200 gives -1 with errCode -3; 404 gives -2
        // with no retry; 500 gives -1/-1; a refused connection gives STATE_FAIL with errCode -2
        // and httpCode -1.
        assertEquals(List.of("STATE_FINISH 1 null 200", "STATE_FINISH -1 -3 200", "STATE_FAIL_DONT_TRY_RESERVE -2 null 404",
                "STATE_FAIL_DONT_TRY_RESERVE -1 -1 500", "STATE_FAIL -1 -2 -1"), states);
    }

    @Test
    public void base64DecodesStandardAlphabetAndRejectsMalformedInput() {
        for (String text : new String[]{"", "TWFu", "TWE=", "TQ==", "SGVsbG8sIHdvcmxkIQ=="}) {
            // Each valid input must decode to the same bytes as the JDK decoder.
            assertArrayEquals(text, java.util.Base64.getDecoder().decode(text), Base64.decode(text));
        }
        // Spaces, CR, LF and tab are skipped before decoding.
        assertArrayEquals("Man".getBytes(), Base64.decode(" TW\r\nFu\t"));
        // Rejected in order: length not a multiple of four, padding inside the text, a character
        // outside the alphabet, leftover nonzero bits before padding (R and F), a non-ASCII
        // character, and leading padding.
        for (String bad : new String[]{"TWF", "TW=u", "T$Fu", "TR==", "TWF=", "TW\u00e9=", "=AAA"}) {
            assertNull(bad, Base64.decode(bad));
        }
    }

    @Test
    public void rsaVerifierAcceptsOnlySignatureOfTheGivenText() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // SHA1withRSA signature over the UTF-8 bytes of a fixed hex text.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("d41d8cd98f00b204e9800998ecf8427e".getBytes("utf-8"));
        String sign = java.util.Base64.getEncoder().encodeToString(signer.sign());
        // The MIME encoder breaks the key's Base64 into lines, so verifySignature must accept line
        // breaks in the key.
        String key = java.util.Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded());

        assertTrue(RsaVerifier.verifySignature("d41d8cd98f00b204e9800998ecf8427e", sign, key));
        // Changing one hex digit fails, and so does a signature that is not valid Base64 of a
        // signature.
        assertFalse(RsaVerifier.verifySignature("d41d8cd98f00b204e9800998ecf8427f", sign, key));
        assertFalse(RsaVerifier.verifySignature("d41d8cd98f00b204e9800998ecf8427e", "bad", key));
    }
}
