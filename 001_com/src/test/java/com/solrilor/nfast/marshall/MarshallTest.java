package com.solrilor.nfast.marshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class MarshallTest {

    /**
     * A fresh context for each call, so no bytes carry over from an earlier marshall.
     */
    static byte[] bytes(Marshallable m) throws MarshallTypeError {
        MarshallContext cx = new MarshallContext();
        m.marshall(cx);
        return cx.getBytes();
    }

    static M_Command command(long cmd, M_Cmd_Args args) {
        M_Command c = new M_Command();
        c.tag = new M_Tag(7);
        c.status = new M_MustBeZeroWord();
        c.cmd = cmd;
        c.args = args;
        return c;
    }

    static M_Bignum num(long v) {
        return new M_Bignum(BigInteger.valueOf(v));
    }

    static void assertRoundTrip(M_Command c) throws Exception {
        byte[] b = bytes(c);
        // Every marshalled command fills a whole number of 4-byte words.
        assertEquals(0, b.length % 4);
        assertEquals(c, new M_Command(new UnmarshallContext(b)));
    }

    @Test
    public void commandsComeBackEqual() throws Exception {
        M_Cmd_Args_RSAImmedSignDecrypt rsa = new M_Cmd_Args_RSAImmedSignDecrypt();
        rsa.m = new M_Bignum(new BigInteger("123456789abcdef0123", 16));
        // Any numbers do here; only the round trip is checked.
        rsa.k_p = num(61); rsa.k_q = num(53); rsa.k_dmp1 = num(53); rsa.k_dmq1 = num(49); rsa.k_iqmp = num(38);
        assertRoundTrip(command(M_Cmd.RSAImmedSignDecrypt, rsa));

        // a union chosen by op, and a field present only with its flag
        M_Cmd_Args_NVMemOp nv = new M_Cmd_Args_NVMemOp();
        nv.module = new M_ModuleID(1);
        nv.flags = M_Cmd_Args_NVMemOp.flags_range;
        nv.name = new M_FileID();
        nv.name.value = "counter".getBytes();
        nv.range = new M_NVMemRange();
        nv.range.offset = new M_Word(4);
        nv.range.length = new M_Word(2);
        nv.op = M_NVMemOpType.Write;
        M_NVMemOpType_OpVal_Write w = new M_NVMemOpType_OpVal_Write();
        w.data = new M_ByteBlock(new byte[] {1, 2, 3, 4, 5});
        nv.val = w;
        assertRoundTrip(command(M_Cmd.NVMemOp, nv));

        // a union inside a union (key type, then its parameters) and the certificate list
        M_Cmd_Args_GenerateKey gk = new M_Cmd_Args_GenerateKey();
        gk.module = new M_ModuleID(2);
        gk.params = new M_KeyGenParams();
        gk.params.type = M_KeyType.RSAPrivate;
        M_KeyType_GenParams_RSAPrivate rp = new M_KeyType_GenParams_RSAPrivate();
        rp.flags = 3; // given_e and nchecks follow
        rp.lenbits = new M_Word(1024);
        rp.given_e = num(65537);
        rp.nchecks = new M_Word(0);
        gk.params.params = rp;
        gk.acl = new M_ACL();
        gk.acl.value = new byte[] {9};
        M_Command c = command(M_Cmd.GenerateKey, gk);
        // flags_certs makes certs part of the bytes.
        c.flags = M_Command.flags_certs;
        c.certs = new M_CertificateList();
        c.certs.value = new byte[] {1, 2, 3, 4};
        assertRoundTrip(c);

        // the cipher text union and the counted arrays
        M_Cmd_Args_Decrypt d = new M_Cmd_Args_Decrypt();
        d.key = new M_KeyID(5);
        d.mech = M_Mech.DSA;
        d.cipher = new M_CipherText();
        // The cipher text's own mech picks its union arm, here the DSA pair r and s.
        d.cipher.mech = M_Mech.DSA;
        M_Mech_Cipher_DSA sig = new M_Mech_Cipher_DSA();
        sig.r = num(11);
        sig.s = num(12);
        d.cipher.data = sig;
        assertRoundTrip(command(M_Cmd.Decrypt, d));
        M_Cmd_Args_BignumOp op = new M_Cmd_Args_BignumOp();
        op.stackin = new M_Bignum[] {num(2), num(3)};
        M_StackOpVal add = new M_StackOpVal();
        add.op = M_StackOp.Add;
        add.val = new M_Word(0);
        op.ops = new M_StackOpVal[] {add};
        assertRoundTrip(command(M_Cmd.BignumOp, op));
    }

    @Test
    public void repliesComeBackEqual() throws Exception {
        M_Reply r = new M_Reply();
        // A reply to RSAImmedVerifyEncrypt is given the RSAImmedSignDecrypt body and still comes
        // back equal.
        r.cmd = M_Cmd.RSAImmedVerifyEncrypt;
        M_Cmd_Reply_RSAImmedSignDecrypt body = new M_Cmd_Reply_RSAImmedSignDecrypt();
        body.r = num(99);
        r.reply = body;
        assertEquals(r, new M_Reply(new UnmarshallContext(bytes(r))));

        // the length word written in front of the ACL is back-patched, and the ACL padded
        M_Reply acl = new M_Reply();
        acl.cmd = M_Cmd.GetACL;
        M_Cmd_Reply_GetACL g = new M_Cmd_Reply_GetACL();
        g.acl = new M_ACL();
        g.acl.value = new byte[] {1, 2, 3, 4, 5};
        acl.reply = g;
        byte[] b = bytes(acl);
        // 16 bytes come before the ACL, then its 4-byte length word, then 12 bytes of ACL; b[19]
        // is the low byte of that word and must read 12.
        assertEquals(16 + 4 + 12, b.length);
        assertEquals(12, b[19]);
        assertEquals(acl, new M_Reply(new UnmarshallContext(b)));

        // a failed command has no body but may carry detail chosen by its status
        M_Reply err = new M_Reply();
        err.cmd = M_Cmd.Sign;
        // A status other than zero is what lets errorinfo follow.
        err.status = M_Status.AttemptedDowngrade;
        M_Status_ErrorInfo_AttemptedDowngrade info = new M_Status_ErrorInfo_AttemptedDowngrade();
        info.oldvsn = new M_Word(3);
        info.newvsn = new M_Word(2);
        err.errorinfo = info;
        assertEquals(err, new M_Reply(new UnmarshallContext(bytes(err))));
    }

    @Test
    public void unknownCommandIsATypeError() throws Exception {
        byte[] b = bytes(command(M_Cmd.Destroy, new M_Cmd_Args_Destroy() {{ key = new M_KeyID(1); }}));
        // In the printout order cmd follows the 4-byte tag, so bytes 4 to 7 hold it and b[7] is
        // its low byte.
        b[7] = 4; // no command 4
        try {
            new M_Command(new UnmarshallContext(b));
            fail();
        } catch (MarshallTypeError expected) {
        }
        try {
            // Marshalling checks cmd as well, not only unmarshalling.
            bytes(command(4, new M_Cmd_Args_Destroy() {{ key = new M_KeyID(1); }}));
            fail();
        } catch (MarshallTypeError expected) {
        }
        M_Reply r = new M_Reply();
        // An unknown cmd on a reply fails too.
        r.cmd = 33;
        try {
            bytes(r);
            fail();
        } catch (MarshallTypeError expected) {
        }
    }

    @Test
    public void tooFewBytesIsNoDataLeft() throws Exception {
        M_Cmd_Args_RSAImmedVerifyEncrypt v = new M_Cmd_Args_RSAImmedVerifyEncrypt();
        v.m = num(5); v.k_e = num(3); v.k_n = num(0x12345);
        byte[] b = bytes(command(M_Cmd.RSAImmedVerifyEncrypt, v));
        // Cuts at nothing, inside the second word and one byte short of the end; each must fail.
        for (int n : new int[] {0, 6, b.length - 1}) {
            try {
                new M_Command(new UnmarshallContext(Arrays.copyOf(b, n)));
                fail("cut at " + n);
            } catch (UnmarshallNoDataLeft expected) {
            }
        }
        // a count larger than the data
        byte[] big = bytes(command(M_Cmd.BignumOp, new M_Cmd_Args_BignumOp()));
        // Sets the low byte of the word before the last to 1, a count with no element after it.
        big[big.length - 5] = 1;
        try {
            new M_Command(new UnmarshallContext(big));
            fail();
        } catch (UnmarshallNoDataLeft expected) {
        }
    }

    @Test
    public void printoutGivesTheIndentedDump() throws Exception {
        // a struct whose first field is plain starts it on a line of its own
        M_Cmd_Args_Sign s = new M_Cmd_Args_Sign();
        s.key = new M_KeyID(5);
        s.mech = M_Mech.DSA;
        s.plain = new M_PlainText();
        s.plain.type = M_PlainTextType.Bytes;
        s.plain.bytes = new M_ByteBlock(new byte[] {0x1f});
        PrintoutContext pc = new PrintoutContext();
        command(M_Cmd.Sign, s).printout(pc);
        // An enumerated field prints as its name and then its number.
        assertEquals(".tag present\n"
                     + ".cmd= Sign 55\n"
                     + ".status= 0\n"
                     + ".flags= 0\n"
                     + ".args\n"
                     + "  .sign\n"
                     + "    .flags= 0\n"
                     + "    .key= 5\n"
                     + "    .mech= DSA 10\n"
                     + "    .plain\n"
                     + "      .type= Bytes 0\n"
                     + "      .bytes= 1f\n", pc.toString());
    }

    @Test
    public void equalObjectsDifferInOneField() throws Exception {
        M_Cmd_Args_Destroy a = new M_Cmd_Args_Destroy();
        a.key = new M_KeyID(1);
        M_Cmd_Args_Destroy b = new M_Cmd_Args_Destroy();
        b.key = new M_KeyID(2);
        // Only the key differs, and that alone must make the commands unequal.
        assertNotEquals(command(M_Cmd.Destroy, a), command(M_Cmd.Destroy, b));
    }
}
