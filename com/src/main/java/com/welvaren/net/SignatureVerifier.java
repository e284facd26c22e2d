/*
 * Hands signature checks to RsaVerifier, passing the two caller strings in order plus a fixed
 * Base64 key, and returns whatever RsaVerifier returns.
 */
package com.welvaren.net;

public final class SignatureVerifier {

    /**
     * Verifies a signature against the bundled RSA public key.
     */
    public static boolean verifySignature(String signBase64, String sign) {
        return RsaVerifier.verifySignature(signBase64,
                sign,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOCQX+KNGjDiMrGrLVz2Cwc3cpAWj/" +
                        "NAuBHDuB6AfBmP4F82tQbQcAI0iDgDbUVOSc79PvddW/zeLv03fnvj8plbqAFDhOIKbf" +
                        "ujjH1EXGsEQfIsJ1q6dReLzjOxG+v8QDCK6FNp00RWjagy+0nF/6qBtKeyMCdlLJrUX5" +
                        "AnnAhwIDAQAB");
    }

}
