/*
 * Adds one public boolean per named envelope field to the base envelope class. Each flag starts
 * false, as Java boolean fields do. The class has no methods, so callers set and read the flags
 * directly.
 */
package COM.velderia.api.client;

/**
  * Flags for the optional envelope fields.
  */

public class BrokerEnvelope extends BrokerBasicEnvelope {

  /**
   * Each flag is independent: the class has no setters or logic linking them, so setting one
   * leaves the others unchanged.
   */
  public boolean $activation;
  public boolean $age;
  public boolean $appLastSeqn;
  public boolean $appPassword;
  public boolean $appSeqn;
  public boolean $appUsername;
  public boolean $businessContext;
  public boolean $connectionIntegrity;
  public boolean $destId;
  public boolean $enqueueTime;
  public boolean $errorRequestsTo;
  public boolean $errorsTo;
  public boolean $isWireTags;
  public boolean $isWireFormatVersion;
  public boolean $isLocale;
  public boolean $maxResults;
  public boolean $pubDistinguishedName;
  public boolean $pubId;
  public boolean $pubNetAddr;
  public boolean $pubSeqn;
  public boolean $recvTime;
  public boolean $replyTo;
  public boolean $signature;
  public boolean $signatureType;
  public boolean $startResult;
  public boolean $tag;
  public boolean $trackId;
  public boolean $transactionId;
  public boolean $transformState;
  public boolean $flags;
  public boolean $logHost;
  public boolean $logBroker;
  public boolean $runLevel;
  public boolean $uuid;


}
