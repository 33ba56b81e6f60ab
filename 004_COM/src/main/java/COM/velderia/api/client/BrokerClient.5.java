package COM.velderia.api.client;

public class BrokerClient
{
   /**
    * All request/reply waits in this class use this timeout in milliseconds.
    */
   static int default_timeout = 30000;

   private String id;

   private int protocol_version;

   /**
    * 0 means no get-events request is outstanding; the event methods test for that value.
    */
   protected int event_req_id;
   private int next_sub_id;
   private int next_tag;
   private String unique_xact_value;
   private int next_xact_id;

   int num_get_events;
   boolean pending_checkevents;
   private boolean check_events_blocked;

   boolean connected;
   boolean dead_session;

   int sess_id;
   BrokerConnection conn;

   public BrokerEvent getEvent(int msecs) throws BrokerException
   {
      return getEvent(msecs, null);
   }

   public void newSubscriptions(BrokerSubscription[] subs) throws BrokerException
   {
      try
      {
         int i;
         StringBuffer buf;
         String reason;

         if (!connected)
         {
            throw new BrokerInvalidClientException(7062, 1230);
         }

         if (subs == null)
         {
            throw new BrokerNullParameterException(7063, 1400, "subs");
         }

         // An empty array sends no request.
         if (subs.length == 0)
            return;

         buf = new StringBuffer();
         for (i = 0; i < subs.length; i++)
         {
            if (subs[i] == null)
            {
               throw new BrokerNullParameterException(7064, 1400, "subs[?]");
            }

            if (subs[i].event_type_name == null)
            {
               throw new BrokerInvalidSubscriptionException(7065, 1311);
            }

            if (subs[i].sub_id < 0)
            {
               throw new BrokerOutOfRangeException(7066, 1422);
            }

            // Each entry has the form " id name quoted-filter". A null filter is sent as an empty
            // quoted string, so the entry layout stays fixed.
            buf.append(" " + subs[i].sub_id + " ");
            // An invalid event type name is sent as the placeholder "0bad" instead of being
            // rejected here. Every subscription keeps one entry, so the index in an error reply
            // still points at the matching element of subs.
            if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
               buf.append("0bad ");
            else
               buf.append(subs[i].event_type_name + " ");
            if (subs[i].filter != null)
               BrokerClient.appendQuoted(buf, subs[i].filter);
            else
               BrokerClient.appendQuoted(buf, "");
         }

         buf.append("\n");

         int req_id = sendWithReconnect("newsubs", buf.toString(), null);

         BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
         if (reply == null)
         {
            throw new BrokerTimeoutException(7067, 1450);
         }

         if (reply.reply_type != 2)
         {
            if (reply.reply_type == 1)
            {
               // The error reply holds a count, the index of the failing subscription and a reason
               int pos = 0;
               // Only error code 42 carries per-subscription detail in the reply string. Any other
               // error code goes straight to the generic handler.
               if (reply.err_code != 42)
                   BrokerClient.defaultBrokerException(7531, reply);

               // The first number in the error reply is parsed only to move past it. Its value is
               // not used.
               int id_single_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
               BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_single_end);

               pos = id_single_end + 1;
               int id_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
               int sub_index = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end);
               pos = id_end + 1;

               // The index comes from the broker, so it is range-checked before subs[sub_index] is
               // read.
               if (sub_index < 0 || sub_index >= subs.length)
                  throw new BrokerProtocolException(7068, 1433);

               int ind_single_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
               reason = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
               pos = ind_single_end + 1;

               // A duplicate subscription is not treated as an error. The method returns normally
               // and the other subscriptions stay in place.
               if (reason.equals("subexist"))
                  ;  /* just let other one succeed */
               else if (reason.equals("etunknown"))
                  throw new BrokerUnknownEventTypeException(7070, 1490, subs[sub_index].event_type_name);
               else if (reason.equals("noperm"))
                  throw new BrokerNoPermissionException(7071, 1377, subs[sub_index].event_type_name);
               else if (reason.equals("badfilter"))
               {
                  if (subs[sub_index].filter == null)
                     throw new BrokerInvalidSubscriptionException(7072, 1310, "");
                  else
                     throw new BrokerInvalidSubscriptionException(7073, 1310, subs[sub_index].filter);
               }
               else if (reason.equals("57"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  pos = id_end1 + 1;
                  String qualifier = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                  throw new BrokerInvalidSubscriptionException(8623, 1316, reason_code, qualifier);
               }
               else if (reason.equals("59"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  pos = id_end1 + 1;
                  String qualifier = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                  throw new BrokerInvalidSubscriptionException(8624, 1318, reason_code, qualifier);
               }
               else if (reason.equals("56"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8625, 1315, reason_code);
               }
               else if (reason.equals("58"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8626, 1317, reason_code);
               }
               else if (reason.equals("60"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8627, 1319, reason_code);
               }
               else if (reason.equals("61"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8628, 2310, reason_code);
               }
               else if (reason.equals("62"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8629, 2311, reason_code);
               }
               else
                   BrokerClient.defaultBrokerException(7532, reply);
            }
            else
                   BrokerClient.defaultBrokerException(7533, null);
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.newSubscriptions");
         throw ex;
      }
   }


   public void cancelSubscription(String event_type_name, String filter) throws BrokerException
   {
      try
      {
         cancelSubscriptionInternal(event_type_name, filter);
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelSubscription");
         throw ex;
      }
   }

   void cancelSubscriptionInternal(String event_type_name, String filter) throws BrokerException
   {
      StringBuffer buf;


      if (!connected)
      {
         throw new BrokerInvalidClientException(7074, 1230);
      }

      if (event_type_name == null)
      {
         throw new BrokerNullParameterException(7075, 1400, "event_type_name");
      }

      // A single cancel rejects an invalid name locally. The bulk cancel instead sends the "0bad"
      // placeholder.
      if (!BrokerPacked.isValidEventString(event_type_name))
         throw new BrokerInvalidSubscriptionException(7813, 1313);

      if (filter == null)
         filter = "";

      buf = new StringBuffer();
      buf.append(" " + event_type_name + " ");
      BrokerClient.appendQuoted(buf, filter);
      buf.append("\n");

      int req_id = sendWithReconnect("delsubs", buf.toString(), null);

      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      if (reply == null)
      {
         throw new BrokerTimeoutException(7076, 1450);
      }

      if (reply.reply_type != 2)
      {
         if (reply.reply_type == 1)
         {
            if (reply.err_code == 52)
            {
               throw new BrokerInvalidSubscriptionException(7077, 1313);
            }
            else
               BrokerClient.defaultBrokerException(7534, reply);
         }
         else
            BrokerClient.defaultBrokerException(7535, null);
      }
   }


   public void cancelSubscription(BrokerSubscription sub) throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(7078, 1230);
         }

         if (sub == null)
         {
            throw new BrokerNullParameterException(7079, 1400, "sub");
         }

         cancelSubscriptionInternal(sub.event_type_name, sub.filter);
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelSubscription");
         throw ex;
      }
   }

   public void cancelSubscriptions(BrokerSubscription[] subs) throws BrokerException
   {
      try
      {

         StringBuffer buf;
         int i;

         if (!connected)
         {
            throw new BrokerInvalidClientException(7080, 1230);
         }

         if (subs == null)
         {
            throw new BrokerNullParameterException(7081, 1400, "subs");
         }

         if (subs.length == 0)
            return;

         buf = new StringBuffer();
         for (i = 0; i < subs.length; i++)
         {
            if (subs[i] == null)
            {
               throw new BrokerNullParameterException(7082, 1400, "subs[?]");
            }

            if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
               buf.append(" 0bad ");
            else
               buf.append(" " + subs[i].event_type_name + " ");

            if (subs[i].filter != null)
               BrokerClient.appendQuoted(buf, subs[i].filter);
            else
               BrokerClient.appendQuoted(buf, "");
         }

         buf.append("\n");

         int req_id = sendWithReconnect("delsubs", buf.toString(), null);

         BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

         if (reply == null)
         {
            throw new BrokerTimeoutException(7083, 1450);
         }

         if (reply.reply_type != 2)
         {
            if (reply.reply_type == 1)
            {
               // With error 52, the number starting at offset 3 of the reply is passed into the
               // exception.
               int num_end = BrokerConnection.findNumericParamEnd(reply.reply_string, 3);
               int num = BrokerConnection.parseNumberFromString(reply.reply_string, 3, num_end);
               if (reply.err_code == 52)
               {
                  throw new BrokerInvalidSubscriptionException(7084, 1314, num);
               }
               else
                  BrokerClient.defaultBrokerException(7536, reply);
            }
            else
               BrokerClient.defaultBrokerException(7537, null);
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelSubscriptions");
         throw ex;
      }
   }

   public BrokerSubscription[] getSubscriptions() throws BrokerException
   {
      try
      {
         return getSubscriptionsInternal();
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.getSubscriptions");
         throw ex;
      }
   }

   BrokerSubscription[] getSubscriptionsInternal() throws BrokerException
   {
      if (!connected)
      {
         throw new BrokerInvalidClientException(7085, 1230);
      }

      int req_id = sendWithReconnect("subs", "\n", null);

      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      if (reply == null)
      {
         throw new BrokerTimeoutException(7086, 1450);
      }

      if (reply.reply_type == 2)
      {
         int pos = 0;
         // The reply is a count followed, for each subscription, by a number, a quoted event type
         // name and a quoted filter. Each field is followed by a single separator.
         int num_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
         int num = BrokerConnection.parseNumberFromString(reply.reply_string, pos, num_end);

         pos = num_end + 1;

         BrokerSubscription[] subs = new BrokerSubscription[num];

         for (int i = 0; i < num; i++)
         {
            subs[i] = new BrokerSubscription();
            {
               int id_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
               subs[i].sub_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end);
               pos = id_end + 1;
            }
            {
               int id_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
               subs[i].event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
               pos = id_end + 1;
            }
            {
               int id_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
               subs[i].filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
               pos = id_end + 1;
            }
         }

         return subs;
      }
      else if (reply.reply_type == 1)
      {
         BrokerClient.defaultBrokerException(7538, reply);
         // Reached only if defaultBrokerException returns.
         return null;
      }
      else
      {
         BrokerClient.defaultBrokerException(7539, null);
         return null;
      }
   }

   public boolean doesSubscriptionExist(String event_type_name, String filter) throws BrokerException
   {
      try
      {
         if (event_type_name == null)
         {
            throw new BrokerNullParameterException(7783, 1400, "event_type_name");
         }

         // The connection check for this method happens inside getSubscriptionsInternal.
         BrokerSubscription[] subs = getSubscriptionsInternal();

         for (int i = 0; i < subs.length; i++)
         {
            if (event_type_name.equals(subs[i].event_type_name))
               if ((subs[i].filter == null && filter == null) ||
                   (subs[i].filter != null && filter != null && subs[i].filter.equals(filter)) ||
                   (subs[i].filter != null && filter == null && subs[i].filter.length() == 0))
               {
                  return true;
               }
         }

         return false;
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.doesSubscriptionExist");
         throw ex;
      }
   }

   /**
    * Ids come from a counter guarded by this object's lock. Once it passes Integer.MAX_VALUE it
    * wraps to negative values, which newSubscriptions rejects.
    */
   public int makeSubId()
   {
      int sub_id;

      synchronized (this)
      {
         sub_id = next_sub_id;
         next_sub_id++;
      }

      return sub_id;
   }

   public int makeUniqueSubId() throws BrokerException
   {
      try
      {
         int sub_id;

         // The broker list is fetched outside the lock. next_sub_id is re-read under the lock, so
         // ids handed out by makeSubId in between are still skipped.
         BrokerSubscription[] subs = getSubscriptionsInternal();

         int i;

         synchronized (this)
         {
            // The new id is one past both this client's counter and every id the broker already
            // holds. For example, next_sub_id 5 with broker ids {2, 9} starts at 4, takes 9,
            // returns 10 and sets next_sub_id to 11.
            sub_id = next_sub_id - 1;
            for (i = 0; i < subs.length; i++)
               if (subs[i].sub_id > sub_id)
                  sub_id = subs[i].sub_id;

            sub_id++;
            next_sub_id = sub_id + 1;
         }

         return sub_id;
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.makeUniqueSubId");
         throw ex;
      }
   }

   public int makeTag()
   {
      int tag;

      synchronized (this)
      {
         tag = next_tag;
         next_tag++;
      }

      return tag;
   }

   public String makeTransactionId() throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(8855, 1230);
         }
         int id;

         synchronized (this)
         {
            // The counter is bumped before it is read, so the first id is 1. The id is reserved
            // under the lock before any network call, which keeps concurrent callers distinct.
            next_xact_id++;
            id = next_xact_id;

            if (unique_xact_value != null)
               return getClientId() + ":" + unique_xact_value + ":" + id;
         }

         int req_id = sendWithReconnect("cl.getuniqueid", "\n", null);

         BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

         if (reply == null)
         {
            throw new BrokerTimeoutException(8856, 1450);
         }

         if (reply.reply_type == 2)
         {
            synchronized (this)
            {
               // If two threads both fetched a unique value, the first one stored is kept. Every
               // id then shares the same middle part: clientId:value:n.
               if (unique_xact_value == null)
                  unique_xact_value = reply.reply_string;
            }
            return getClientId() + ":" + unique_xact_value + ":" + id;
         }
         else if (reply.reply_type == 1)
         {
            BrokerClient.defaultBrokerException(8857, reply);
            return null;
         }
         else
         {
            BrokerClient.defaultBrokerException(8858, null);
            return null;
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.makeTransactionId");
         throw ex;
      }
   }

   public void checkForEvents(int msecs) throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(9908, 1230);
         }

         if (msecs < -1)
         {
            throw new BrokerOutOfRangeException(9909, 1414);
         }

         if (getBrokerVersionNumber() < 5)
         {
            throw new BrokerIncompatibleVersionException(9918, 2029);
         }

         synchronized (this)
         {
            // A second check is refused while one is still blocked, or while an ordinary
            // get-events request (event_req_id != 0 without pending_checkevents) is outstanding.
            if ((pending_checkevents && check_events_blocked) ||
                (!pending_checkevents && event_req_id != 0))
            {
               throw new BrokerInvalidOperationException(9910, 1761);
            }

            // A new get-events request is sent only if none is outstanding or the connection
            // dropped. After an interrupt, pending_checkevents and event_req_id are left set, so
            // the next call reuses the same request.
            if (event_req_id == 0 || !conn.isConnected())
               sendGetEvents(-1, 0, 0L, null);

            num_get_events++;
            pending_checkevents = true;
            check_events_blocked = true;
         }

         try
         {
            if (conn.hasSessionEvent(sess_id))
            {
               BrokerReply reply = conn.getSessionReply(sess_id, event_req_id);

               // Error 199 marks an interrupt. The request is kept outstanding and only the
               // blocked state is released.
               if (reply.reply_type == 1 && reply.err_code == 199)
               {
                  synchronized (this)
                  {
                     num_get_events--;
                     check_events_blocked = false;
                  }
                  throw new BrokerInterruptedException(9911, 1210);
               }
               else
               {
                  synchronized (this)
                  {
                     event_req_id = 0;
                     num_get_events--;
                     check_events_blocked = false;
                     pending_checkevents = false;
                  }
               }
               return;
            }

            // A null result means msecs ran out. The catch below releases the blocked state, and
            // event_req_id stays set for the next call.
            BrokerReply r = conn.getSessionEvent(sess_id, msecs);

            if (r == null)
            {
               throw new BrokerTimeoutException(9912, 1450);
            }
            else if (r.reply_type == 1 && r.err_code == 199)
            {
               synchronized (this)
               {
                  num_get_events--;
                  check_events_blocked = false;
               }
               throw new BrokerInterruptedException(9984, 1210);
            }

            synchronized (this)
            {
               event_req_id = 0;
               num_get_events--;
               check_events_blocked = false;
               pending_checkevents = false;
            }

            return;
         }
         catch (BrokerException ex)
         {
            // A closed connection makes the session dead and drops the outstanding request id, so
            // a later call sends a fresh request.
            if (ex instanceof BrokerConnectionClosedException)
            {
               dead_session = true;
               event_req_id = 0;
               setConnectState(1);
            }
            synchronized (this)
            {
               num_get_events--;
               check_events_blocked = false;
            }
            throw ex;
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.checkForEvents");
         throw ex;
      }
   }

   public void interruptCheckForEvents() throws BrokerException
   {
      boolean interrupt_needed = false;

      if (!connected)
      {
         throw new BrokerInvalidClientException(9913, 1230);
      }

      if (getBrokerVersionNumber() < 5)
      {
         throw new BrokerIncompatibleVersionException(9919, 2029);
      }


      synchronized (this)
      {
         // Clearing pending_checkevents makes the next checkForEvents call start fresh. An
         // interrupt is queued only when a caller is actually blocked.
         pending_checkevents = false;
         if (interrupt_needed)
            return;
         else if (check_events_blocked)
            conn.queueInterrupt(sess_id);
      }
   }

   public void cancelCheckForEvents() throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(9914, 1230);
         }

         if (getBrokerVersionNumber() < 5)
         {
            throw new BrokerIncompatibleVersionException(9920, 2029);
         }

         synchronized (this)
         {
            if (!pending_checkevents)
               return;
         }

         // With no reply queued yet, the broker request is cancelled and a blocked caller is
         // woken. Otherwise the reply that already arrived is consumed so that it is not delivered
         // later.
         if (!conn.hasSessionEvent(sess_id))
         {
            StringBuffer buf = new StringBuffer();
            buf.append(" " + event_req_id);
            buf.append("\n");

            int req_id = sendWithReconnect("canreq", buf.toString(), null);

            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
            {
               throw new BrokerTimeoutException(9915, 1450);
            }

            if (check_events_blocked)
               conn.queueInterrupt(sess_id);

            event_req_id = 0;
            pending_checkevents = false;
            check_events_blocked = false;
         }
         else
         {
            conn.getSessionReply(sess_id, event_req_id);

            synchronized (this)
            {
               event_req_id = 0;
               check_events_blocked = false;
               pending_checkevents = false;
            }
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelCheckForEvents");
         throw ex;
      }

   }

   public void cancelGetEvents() throws BrokerException
   {
      try {

         if (!connected)
         {
            throw new BrokerInvalidClientException(6432, 1230);
         }

         if (getBrokerVersionNumber() < 5)
         {
            throw new BrokerIncompatibleVersionException(6433, 2029);
         }

         int count = conn.getSessionEventsCount(sess_id);

         if (count != 0)
         {
            BrokerReply r = null;

            long[] seqn = new long[count];

            int n = 0;

            // Drain the queued events and negatively acknowledge them
            while (conn.hasSessionEvent(sess_id))
            {
               long temp_seqn;
               r = conn.getSessionReply(sess_id, event_req_id);

               // Draining stops at a null reply or at a success reply with no data.
               if (r == null || (r.reply_type == 2 && r.data == null))
                  break;

               r.parseEvent(conn, protocol_version);

               temp_seqn = r.event.getReceiptSequenceNumber();
               if (temp_seqn > 0)
                  seqn[n++] = temp_seqn;
            }

            long[] nack_seqn = new long[n];

            System.arraycopy(seqn, 0, nack_seqn, 0, nack_seqn.length);

            // The array may be empty when no queued event had a positive sequence number.
            negativeAcknowledgeInternal(nack_seqn, 0L);

            synchronized (this)
            {
               event_req_id = 0;
            }

            return;
         }

         // With nothing queued but a request outstanding, the request is cancelled on the broker
         // and any blocked reader is woken.
         if (event_req_id != 0)
         {
            StringBuffer buf = new StringBuffer();
            buf.append(" " + event_req_id);
            buf.append("\n");

            int req_id = sendWithReconnect("canreq", buf.toString(), null);

            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
            {
               throw new BrokerTimeoutException(6434, 1450);
            }

            conn.queueInterrupt(sess_id);

            event_req_id = 0;
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelGetEvents");
         throw ex;
      }

   }

}
