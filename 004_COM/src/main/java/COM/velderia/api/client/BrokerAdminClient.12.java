package COM.velderia.api.client;

public class BrokerAdminClient extends BrokerClient
{
    //
    // Force the ends of the given transactions, using the given action code.
    //
    void endForced( int action, long[] tx_ids ) throws BrokerException
    {
        if( !connected )
            throw new BrokerInvalidClientException(9961, 1230);

        // Forced transaction ends need broker version 5 or later. This check and the null check
        // run before any request is built.
        if( getBrokerVersionNumber() < 5 )
            throw new BrokerIncompatibleVersionException(6001, 2031);

        if( tx_ids == null )
            throw new BrokerNullParameterException(9962, 1400, "tx_ids");

        // The request body is " action count id..." ending in a newline. For example, action 1
        // with ids {5, 9} gives " 1 2 5 9\n". An empty array is accepted and sends a count of 0.
        StringBuffer buf = new StringBuffer();

        buf.append(" ");
        buf.append(action);

        buf.append(" ");
        buf.append(tx_ids.length);
        for( int i=0; i<tx_ids.length; i++ )
        {
            buf.append(" ");
            buf.append(tx_ids[i]);
        }
        buf.append("\n");

        // The reply is awaited on this session for at most default_timeout; a null reply is
        // reported as a timeout.
        int req_id = sendWithReconnect( "tx.endforced", buf.toString(), null );
        BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

        if( reply == null )
            throw new BrokerTimeoutException(9963, 1450);
        else if( reply.reply_type == 1 )
        {
            // Error codes 430, 433, 438 and 439 all raise an invalid-transaction exception, each
            // with its own message code. Code 13 is a permission failure and 44 is out of range;
            // any other error code goes to the default mapping.
            if( reply.err_code == 13 )
                throw new BrokerNoPermissionException( 9964, 1382 );
            else if( reply.err_code == 430 )
                throw new BrokerInvalidTxException( 9965, 1741 );
            else if( reply.err_code == 433 )
                throw new BrokerInvalidTxException( 9966, 1745 );
            else if( reply.err_code == 438 )
                throw new BrokerInvalidTxException( 9967, 1747 );
            else if( reply.err_code == 439 )
                throw new BrokerInvalidTxException( 9968, 1746 );
            else if( reply.err_code == 44 )
                throw new BrokerOutOfRangeException( 9979, 3440 );
            defaultBrokerException( 9969, reply );
        }
        else if( reply.reply_type != 2 )
            defaultBrokerException( 9970, null );
    }

    //
    // Forget the heuristics of the transaction.
    //
    public void forgetForced( long tx_id )
    throws BrokerException
    {
        try
        {
            // A single id is sent as a one-element array, so 42 becomes " 1 42\n".
            long[]  tx_ids = new long[1];

            tx_ids[0] = tx_id;
            forgetForced(tx_ids);
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.forcedForget" );
            throw ex;
        }
    }

    //
    // Forget the heuristics of the transactions.
    //
    public void forgetForced( long[] tx_ids ) throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException(9971, 1230);

            // The transaction calls here, and the recover-mode calls, all require broker version
            // 5.
            if( getBrokerVersionNumber() < 5 )
                throw new BrokerIncompatibleVersionException(6002, 2031);

            if( tx_ids == null )
                throw new BrokerNullParameterException(9972, 1400, "tx_ids");

            // The body is " count id..." ending in a newline, so ids {5, 9} give " 2 5 9\n". An
            // empty array sends " 0\n".
            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            buf.append(tx_ids.length);
            for( int i=0; i<tx_ids.length; i++ )
            {
                buf.append(" ");
                buf.append(tx_ids[i]);
            }

            buf.append("\n");
            int req_id = sendWithReconnect( "tx.forgetforced", buf.toString(), null );
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException(9973, 1450);
            else if( reply.reply_type == 1 )
            {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException( 9974, 1382 );
                else if( reply.err_code == 430 )
                    throw new BrokerInvalidTxException( 9975, 1741 );

                defaultBrokerException( 9976, reply );
            }
            else if( reply.reply_type != 2 )
                defaultBrokerException( 9977, null );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.forcedForget" );
            throw ex;
        }
    }

    //
    // Forget the heuristics, sending the transaction id -1.
    //
    public void forgetForced()  throws BrokerException
    {
        try
        {
            long[]  tx_ids = new long[1];

            // The single id -1 goes through the array overload, so the broker receives " 1 -1\n"
            // and the same checks and error mapping apply.
            tx_ids[0] = -1L;
            forgetForced(  tx_ids );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.forcedForget" );
            throw ex;
        }
    }

    //
    // Set the global value for the recover mode.
    //
    public void setRecoverMode( int mode )
    throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException(6003, 1230);

            if( getBrokerVersionNumber() < 5 )
                throw new BrokerIncompatibleVersionException(6004, 2031);

            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            // The body is the mode as a single decimal field, so mode 2 gives " 2\n".
            buf.append(mode);
            buf.append("\n");

            int req_id = sendWithReconnect( "tx.setglobalrecover", buf.toString(), null );
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException(6005, 1450);
            else if( reply.reply_type == 1 )
            {
                // Error 44 is reported as out of range, with its own message code distinct from
                // the one used in endForced.
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException( 6006, 1382 );
                else if( reply.err_code == 44 )
                    throw new BrokerOutOfRangeException( 6007, 3438 );

                defaultBrokerException( 6008, reply );
            }
            else if( reply.reply_type != 2 )
                defaultBrokerException( 6009, null );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.setRecoverMode" );
            throw ex;
        }
    }

    //
    // Get the global value for the recover mode.
    //
    // The global recover value is returned.
    //
    public int getRecoverMode()
    throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException(6010, 1230);

            if( getBrokerVersionNumber() < 5 )
                throw new BrokerIncompatibleVersionException(6011, 2031);

            // This request takes no arguments, so the body is just the newline.
            int req_id = sendWithReconnect( "tx.getglobalrecover", "\n", null );
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException(6012, 1450);
            else if( reply.reply_type == 1 )
            {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException( 6013, 1382 );

                defaultBrokerException( 6014, reply );
            }
            else if( reply.reply_type != 2 )
                defaultBrokerException( 6015, null );

            // The mode is the first numeric field of reply_string, parsed from offset 0 up to the
            // end of that field.
            int end = BrokerConnection.findNumericParamEnd( reply.reply_string, 0 );

            int mode = BrokerConnection.parseNumberFromString( reply.reply_string, 0, end );
            return( mode );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.getRecoverMode" );
            throw ex;
        }
    }

    //
    // Translate a transaction state into a character string.
    //
    public static String transactionStateToString( int state )
    {
        // States 0 through 10 have names. Any other value, including a negative one, yields
        // "unknown".
        switch( state )
        {
            case 0:
                return( "open" );
            case 1:
                return( "commit" );
            case 2:
                return( "rollback" );
            case 3:
                return( "end success" );
            case 4:
                return( "rollback only" );
            case 5:
                return( "prepared" );
            case 6:
                return( "heuristic commit" );
            case 7:
                return( "heuristic rollback" );
            case 8:
                return( "failing" );
            case 9:
                return( "preparing" );
            case 10:
                return( "finishing" );
        }
        return( "unknown" );
    }

    //
    // Get details about broker subscription.
    //

    BrokerEvent getBrokerSubscriptionDetails( String []names ) throws BrokerException
    {
        try
        {
            if(!connected)
                throw new BrokerInvalidClientException(6544, 1230);

            StringBuffer buf = new StringBuffer();
            // Names are sent as a count followed by each name, unquoted and space-separated.
            buf.append(" " + names.length);
            for(int i = 0; i < names.length; i++)
            {
                buf.append(" ");
                buf.append(names[i]);
            }
            buf.append("\n");

            int req_id = sendWithReconnect("br.subinfo", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            // A success reply carries the details as binary event data in reply.data, not in
            // reply_string.
            if(reply == null)
                throw new BrokerTimeoutException(6545, 1450);
            else if(reply.reply_type == 2 )
                return BrokerEvent.fromBinData(null, reply.data);
            else if(reply.reply_type == 1)
            {
                if(reply.err_code == 13)
                    throw new BrokerNoPermissionException( 8163, 1382 );
                defaultBrokerException(6546, reply);
            }
            else
                defaultBrokerException( 6547, null );
        }
        catch(BrokerException ee)
        {
            ee.tag("BrokerAdminClient.getBrokerSubscriptionDetails");
            throw ee;
        }
        return null;
    }

    //
    // Get an instance of BrokerClientQueueBrowser
    //
    public BrokerClientQueueBrowser createClientQueueBrowser(String client_id) throws BrokerException
    {
        // Queue browsers need broker version 8 or later, checked before the browser object is
        // built with this client.
        if( getBrokerVersionNumber() < 8 )
            throw new BrokerIncompatibleVersionException( 6576, 1811 );
        return( new BrokerClientQueueBrowser(this, client_id) );
    }

    //
    // Get an instance of BrokerLockedClientQueueBrowser
    //
    public BrokerLockedClientQueueBrowser createLockedClientQueueBrowser(String client_id) throws BrokerException
    {
        if( getBrokerVersionNumber() < 8 )
            throw new BrokerIncompatibleVersionException( 6577, 1811 );
        return( new BrokerLockedClientQueueBrowser(this, client_id) );
    }

    //
    // Get all queue browsers for a client.
    //
    public BrokerClientQueueBrowserInfo[] getClientQueueBrowsers(String client_id) throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException( 6578, 1230 );

            if( getBrokerVersionNumber() < 8 )
                throw new BrokerIncompatibleVersionException( 6579, 1811 );

            // build message...
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            // The client id is quoted so it travels as one field.
            appendQuoted( buf, client_id );
            buf.append("\n");

            // send request...
            int req_id = sendWithReconnect("qb.list", buf.toString(), null);
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            // get reply...
            if( reply == null )
                throw new BrokerTimeoutException( 6580, 1450 );
            else if( reply.reply_type == 1 )
            {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException( 6581, 1382 );
                defaultBrokerException( 6582, reply );
            }
            else
            {
                int pos = 0, end = 0;

                // Get number of browser objects...
                end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                int nbrowsers = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                // A count of zero returns an empty array, so a client with no browsers yields a
                // zero-length result rather than null.
                if (nbrowsers == 0)
                {
                    return (new BrokerClientQueueBrowserInfo[0]);
                }
                // The reply is space-separated: the browser count, then six fields per browser
                // (lock id, quoted client id, quoted browser id, session id, locked flag, creation
                // time). Adding 1 to end steps over the single separator, so a count of 2 means
                // twelve fields follow.
                pos = end + 1;

                BrokerClientQueueBrowserInfo[] browserInfo = new BrokerClientQueueBrowserInfo[nbrowsers];

                for (int i = 0; i < nbrowsers; i++)
                {
                    browserInfo[i] = new BrokerClientQueueBrowserInfo();

                    // get the lock ID...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    browserInfo[i].lockId = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    pos = end + 1;

                    // get the lock client ID...
                    end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
                    // The end of the quoted string is found first so pos can move past the closing
                    // quote; the parser itself starts at pos.
                    browserInfo[i].clientId = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
                    pos = end + 1;

                    // get the lock browser ID...
                    end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
                    browserInfo[i].browserId = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
                    pos = end + 1;

                    // get the browser session ID...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    browserInfo[i].browserSessionId = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    pos = end + 1;

                    // get the locked flag...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    int temp = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    // Any nonzero flag reads as locked, not just 1.
                    browserInfo[i].locked = (temp==0?false:true);
                    pos = end + 1;

                    // get the lock creation time...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    browserInfo[i].createTime = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    pos = end + 1;

                    // Every entry built from this reply is marked acquired.
                    browserInfo[i].acquired =  true;
                }
                return( browserInfo );
            }
        }
        catch( BrokerException ex )
        {
            throw ex;
        }
        return( null );
    }

    //
    // set remote broker keep alive
    //
    public void setRemoteBrokerKeepAlive(String broker_name, int KeepAlive) throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException( 9868, 1230 );

            // Keep-alive settings need broker version 9 or later.
            if( getBrokerVersionNumber() < 9 )
                throw new BrokerIncompatibleVersionException( 9867, 2025 );

            if( broker_name == null )
                throw new BrokerNullParameterException( 9869, 1400, "broker_name" );

            // Negative values are rejected before anything is sent; zero is accepted.
            if(KeepAlive<0)
                throw new BrokerOutOfRangeException( 9870, 1781 );

            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            appendQuoted( buf, broker_name );

            buf.append(" ");
            buf.append(KeepAlive);

            buf.append("\n");

            int req_id = sendWithReconnect("br.setrbkeepalive", buf.toString(), null);
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException( 9871, 1450 );
            else if( reply.reply_type == 2 )
                return;
            else if( reply.reply_type == 1 )
            {
                // Error 45 maps to an unknown broker name, 13 to missing permission and 208 to a
                // broker outside the territory. Any other error code goes to the default mapping.
                if( reply.err_code == 45)
                    throw new BrokerUnknownBrokerNameException( 9881, 1465 );
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException( 9873, 1382 );
                if( reply.err_code == 208)
                    throw new BrokerNotInTerritoryException( 9874, 1680 );
                defaultBrokerException(9875, reply);
            }
            else
                defaultBrokerException(9876, null);
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.setRemoteBrokeryKeepAlive" );
            throw ex;
        }
    }

    //
    // get remote broker keep alive
    //
    public int getRemoteBrokerKeepAlive(String broker_name) throws BrokerException
    {
        try
        {

            if( !connected )
                throw new BrokerInvalidClientException( 9878, 1230 );

            if( getBrokerVersionNumber() < 9 )
                throw new BrokerIncompatibleVersionException( 9877, 2025 );

            if( broker_name == null )
                throw new BrokerNullParameterException( 9879, 1400, "broker_name" );

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted( buf, broker_name );
            buf.append("\n");

            int req_id = sendWithReconnect("br.getrbkeepalive", buf.toString(), null);
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException( 9880, 1450 );
            else if( reply.reply_type == 2 )
            {
                // The interval is the leading numeric field of reply_string.
                int end = BrokerConnection.findNumericParamEnd( reply.reply_string, 0 );
                int interval = BrokerConnection.parseNumberFromString( reply.reply_string, 0, end );
                return interval;
            }
            else if( reply.reply_type == 1 )
            {
                // The error mapping matches the one used when setting the keep-alive.
                if( reply.err_code == 45)
                    throw new BrokerUnknownBrokerNameException( 9881, 1465 );
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException( 9882, 1382 );
                if( reply.err_code == 208)
                    throw new BrokerNotInTerritoryException( 9883, 1680 );
                defaultBrokerException(9884, reply);
            }
            else
                defaultBrokerException(9885, null);
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.getRemoteBrokerKeepAlive" );
            throw ex;
        }
        return 0;
    }
}
