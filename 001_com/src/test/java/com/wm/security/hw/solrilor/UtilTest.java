package com.wm.security.hw.solrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solrilor.nfast.connect.ClientException;
import com.solrilor.nfast.connect.ModuleServer;
import com.wm.util.Config;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

public class UtilTest {

    @Test(timeout = 30000)
    public void signAndVerifyThroughTheModule() throws Exception {
        try (ModuleServer module = new ModuleServer(0)) {
            Config.setProperty(Util.HARDSERVER_PORT_PROPERTY, "" + module.getPort());
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            KeyPair kp = g.generateKeyPair();
            RSAPrivateCrtKey priv = (RSAPrivateCrtKey)kp.getPrivate();
            RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
            BigInteger m = new BigInteger("1234567890abcdef1234567890abcdef", 16);

            BigInteger s = Util.crypt(priv, m);
            assertEquals(m.modPow(priv.getPrivateExponent(), priv.getModulus()), s);
            assertEquals(m, Util.crypt(pub, s));

            // the module refuses a message not below the modulus
            try {
                Util.crypt(pub, pub.getModulus());
                fail();
            } catch (ClientException e) {
                assertEquals("RSAImmedVerifyEncrypt returned status OutOfRange", e.getMessage());
            }
        }
    }
}
