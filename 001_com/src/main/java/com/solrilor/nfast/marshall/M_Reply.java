package com.solrilor.nfast.marshall;

/**
 * A reply frame, the counterpart of M_Command: tag, command number, status, flags, then for
 * status OK the reply body chosen by the command number (null for a command that answers with
 * none), or for a status that carries detail the M_Status_ErrorInfo chosen by the status.
 */
public class M_Reply implements Marshallable
{
    /**
     * reply is used only when status is OK; errorinfo only for the statuses hasErrorInfo accepts.
     */
    public M_Tag tag;
    public long cmd;
    public long status;
    public long flags;
    public M_Cmd_Reply reply;
    public M_Status_ErrorInfo errorinfo;

    /**
     * The frame is the tag, then cmd, status and flags words, then at most one of reply or
     * errorinfo. The constructor reads in the same order.
     */
    public void marshall(MarshallContext cx) throws MarshallTypeError
    {
        if (tag == null) throw new MarshallTypeError("Field tag of M_Reply may not be null");
        tag.marshall(cx);
        cx.stuffWord(cmd);
        cx.stuffWord(status);
        cx.stuffWord(flags);
        // Only OK carries a reply body. It is marshalled with cmd as its tag, so a body of the
        // wrong variant is rejected.
        if (status == M_Status.OK) {
            // An unknown command throws with the tag and three words already written.
            if (!isCommand(cmd)) throw new MarshallTypeError("Unknown command in M_Reply: " + cmd);
            if (hasBody((int)cmd)) {
                if (reply == null) throw new MarshallTypeError("Field reply of M_Reply may not be null");
                reply.marshall(cx, (int)cmd);
            } else if (reply != null) {
                throw new MarshallTypeError("non null reply while marshalling varadic type");
            }
        } else if (hasErrorInfo((int)status)) {
            if (errorinfo == null) throw new MarshallTypeError("Field errorinfo of M_Reply may not be null");
            errorinfo.marshall(cx, (int)status);
        } else if (errorinfo != null) {
            throw new MarshallTypeError("non null errorinfo while marshalling varadic type");
        }
    }

    public void printout(PrintoutContext cx)
    {
        cx.pushIndent(".tag");
        tag.printout(cx);
        cx.popIndent();
        cx.println(".cmd= " + M_Cmd.toString(cmd) + " " + cmd);
        cx.println(".status= " + M_Status.toString(status) + " " + status);
        cx.println(".flags= " + flags);
        // Prints whatever is set, whatever the status. The body nests under ".reply" and then the
        // lower-cased command name.
        if (reply != null) {
            cx.pushIndent(".reply");
            cx.pushIndent("." + M_Cmd.toString(cmd).toLowerCase());
            reply.printout(cx);
            cx.popIndent();
            cx.popIndent();
        }
        if (errorinfo != null) {
            cx.pushIndent(".errorinfo");
            cx.pushIndent("." + M_Status.toString(status).toLowerCase());
            errorinfo.printout(cx);
            cx.popIndent();
            cx.popIndent();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Reply)) return false;
        M_Reply x = (M_Reply)o;
        return java.util.Objects.equals(tag, x.tag) && cmd == x.cmd && status == x.status
            && flags == x.flags && java.util.Objects.equals(reply, x.reply)
            && java.util.Objects.equals(errorinfo, x.errorinfo);
    }

    public int hashCode()
    {
        return java.util.Objects.hash(tag, cmd, status, flags, reply, errorinfo);
    }

    /**
     * A zero tag lets a fresh reply pass marshall's tag check.
     */
    public M_Reply()
    {
        this.tag = new M_Tag(0L);
    }

    public M_Reply(UnmarshallContext cx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        tag = new M_Tag(cx);
        cmd = cx.pullWord();
        status = cx.pullWord();
        flags = cx.pullWord();
        // On a non-OK status only the three detail statuses read errorinfo. Any other status
        // leaves both fields null, and later bytes stay unread. The return means a failed reply
        // never gets a body.
        if (status != M_Status.OK) {
            switch ((int)status) {
            case M_Status.CrossModule: errorinfo = new M_Status_ErrorInfo_CrossModule(cx); break;
            case M_Status.UnknownKeyHash: errorinfo = new M_Status_ErrorInfo_UnknownKeyHash(cx); break;
            case M_Status.AttemptedDowngrade:
                errorinfo = new M_Status_ErrorInfo_AttemptedDowngrade(cx); break;
            }
            return;
        }
        // The same command check as marshall.
        if (!isCommand(cmd)) throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        // A command with no case here reads no body and leaves reply null.
        switch ((int)cmd) {
        case M_Cmd.GeneratePrime: reply = new M_Cmd_Reply_GeneratePrime(cx); break;
        case M_Cmd.GenerateRandom: reply = new M_Cmd_Reply_GenerateRandom(cx); break;
        case M_Cmd.GenerateKey: reply = new M_Cmd_Reply_GenerateKey(cx); break;
        case M_Cmd.GenerateKeyPair: reply = new M_Cmd_Reply_GenerateKeyPair(cx); break;
        case M_Cmd.Import: reply = new M_Cmd_Reply_Import(cx); break;
        case M_Cmd.Duplicate: reply = new M_Cmd_Reply_Duplicate(cx); break;
        case M_Cmd.GetKeyInfo: reply = new M_Cmd_Reply_GetKeyInfo(cx); break;
        case M_Cmd.Encrypt: reply = new M_Cmd_Reply_Encrypt(cx); break;
        case M_Cmd.Decrypt: reply = new M_Cmd_Reply_Decrypt(cx); break;
        case M_Cmd.Export: reply = new M_Cmd_Reply_Export(cx); break;
        case M_Cmd.GetAppData: reply = new M_Cmd_Reply_GetAppData(cx); break;
        case M_Cmd.ExistingClient: reply = new M_Cmd_Reply_ExistingClient(cx); break;
        case M_Cmd.GetWhichModule: reply = new M_Cmd_Reply_GetWhichModule(cx); break;
        case M_Cmd.ServerStats: reply = new M_Cmd_Reply_ServerStats(cx); break;
        case M_Cmd.GenerateLogicalToken: reply = new M_Cmd_Reply_GenerateLogicalToken(cx); break;
        case M_Cmd.GetSlotList: reply = new M_Cmd_Reply_GetSlotList(cx); break;
        case M_Cmd.GetSlotInfo: reply = new M_Cmd_Reply_GetSlotInfo(cx); break;
        case M_Cmd.ReadShare: reply = new M_Cmd_Reply_ReadShare(cx); break;
        case M_Cmd.OldExtEnquiry: reply = new M_Cmd_Reply_OldExtEnquiry(cx); break;
        case M_Cmd.LoadBlob: reply = new M_Cmd_Reply_LoadBlob(cx); break;
        case M_Cmd.ReadFile: reply = new M_Cmd_Reply_ReadFile(cx); break;
        case M_Cmd.ProgrammingBeginChunk: reply = new M_Cmd_Reply_ProgrammingBeginChunk(cx); break;
        case M_Cmd.ProgrammingEndChunk: reply = new M_Cmd_Reply_ProgrammingEndChunk(cx); break;
        case M_Cmd.GetKMList: reply = new M_Cmd_Reply_GetKMList(cx); break;
        case M_Cmd.Sign: reply = new M_Cmd_Reply_Sign(cx); break;
        case M_Cmd.ProgrammingGetKeyList: reply = new M_Cmd_Reply_ProgrammingGetKeyList(cx); break;
        case M_Cmd.InsertSoftToken: reply = new M_Cmd_Reply_InsertSoftToken(cx); break;
        case M_Cmd.RemoveSoftToken: reply = new M_Cmd_Reply_RemoveSoftToken(cx); break;
        case M_Cmd.GetChallenge: reply = new M_Cmd_Reply_GetChallenge(cx); break;
        case M_Cmd.GetLogicalTokenInfo: reply = new M_Cmd_Reply_GetLogicalTokenInfo(cx); break;
        case M_Cmd.GetKML: reply = new M_Cmd_Reply_GetKML(cx); break;
        case M_Cmd.PauseForNotifications: reply = new M_Cmd_Reply_PauseForNotifications(cx); break;
        case M_Cmd.Hash: reply = new M_Cmd_Reply_Hash(cx); break;
        case M_Cmd.ChannelOpen: reply = new M_Cmd_Reply_ChannelOpen(cx); break;
        case M_Cmd.ChannelUpdate: reply = new M_Cmd_Reply_ChannelUpdate(cx); break;
        case M_Cmd.GetACL: reply = new M_Cmd_Reply_GetACL(cx); break;
        case M_Cmd.DeriveKey: reply = new M_Cmd_Reply_DeriveKey(cx); break;
        case M_Cmd.BignumOp: reply = new M_Cmd_Reply_BignumOp(cx); break;
        // Both immediate RSA commands read the same reply type.
        case M_Cmd.RSAImmedSignDecrypt:
        case M_Cmd.RSAImmedVerifyEncrypt: reply = new M_Cmd_Reply_RSAImmedSignDecrypt(cx); break;
        case M_Cmd.StatEnumTree: reply = new M_Cmd_Reply_StatEnumTree(cx); break;
        case M_Cmd.StatGetValues: reply = new M_Cmd_Reply_StatGetValues(cx); break;
        case M_Cmd.CreateSEEWorld: reply = new M_Cmd_Reply_CreateSEEWorld(cx); break;
        case M_Cmd.InstantiateObject: reply = new M_Cmd_Reply_InstantiateObject(cx); break;
        case M_Cmd.InvokeMethod: reply = new M_Cmd_Reply_InvokeMethod(cx); break;
        }
    }

    /** A number M_Command accepts: 0, a named command, or 3 and 70. */
    static boolean isCommand(long cmd)
    {
        // 3 and 70 pass even if M_Cmd gives them no name. Adding a name to M_Cmd widens what both
        // marshall and the constructor accept.
        return cmd == 0 || cmd == 3 || cmd == 70 || !M_Cmd.toString(cmd).equals("???");
    }

    /** The commands whose reply has a body; the unmarshalling constructor reads these. */
    static boolean hasBody(int cmd)
    {
        // Keep this list in step with the constructor's switch. marshall demands a reply for each
        // number here, and only that switch reads one.
        switch (cmd) {
        case 5: case 8: case 9: case 10: case 11: case 12: case 13: case 15: case 16: case 18:
        case 19: case 22: case 23: case 25: case 26: case 28: case 29: case 30: case 31: case 32:
        case 38: case 41: case 43: case 49: case 55: case 57: case 58: case 59: case 60: case 63:
        case 64: case 68: case 69: case 71: case 72: case 73: case 75: case 77: case 78: case 79:
        case 80: case 81: case 82: case 85: case 86:
            return true;
        default:
            return false;
        }
    }

    /**
     * Keep in step with the constructor's status cases; only these statuses carry errorinfo on the
     * wire.
     */
    static boolean hasErrorInfo(int status)
    {
        return status == M_Status.CrossModule || status == M_Status.UnknownKeyHash
            || status == M_Status.AttemptedDowngrade;
    }
}
