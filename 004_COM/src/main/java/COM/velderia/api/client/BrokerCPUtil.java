package COM.velderia.api.client;

/**
 * Helpers of the cluster publisher: thread names and debug output (shown when the diagnostics
 * level has the socket activity bit, 0x10000, set).
 */
class BrokerCPUtil
{
    /**
     * Guarded by nextThreadName's lock; names run BCP-1, BCP-2, and so on.
     */
    private static int thread_count = 0;

    static synchronized String nextThreadName()
    {
        return "BCP-" + (++thread_count);
    }

    static boolean debug()
    {
        // Checked on every call, so a change of the diagnostics level takes effect at once.
        return (BrokerException.getDiagnostics() & BrokerConnection.DIAG_SHOW_SOCKET_ACTIVITY) != 0;
    }

    static void printDebug(String cname, String msg)
    {
        if (debug()) {
            System.out.println(cname + "[" + Thread.currentThread().getName() + "]" + msg);
        }
    }

    static void printDebug(String cname, String msg, BrokerException ex)
    {
        if (debug()) {
            System.out.println(cname + "[" + Thread.currentThread().getName() + "]" + msg + ": "
                               + ex.toCompleteString());
        }
    }
}
