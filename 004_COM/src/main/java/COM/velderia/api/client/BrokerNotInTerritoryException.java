package COM.velderia.api.client;

/** 
 * This exception is generated if the Broker is not in a territory.
 */
public class BrokerNotInTerritoryException extends BrokerException
{
  // Package constructor
  BrokerNotInTerritoryException(int ex_id, int minor)
  {
    // Major code 245 identifies this exception type.
    super(ex_id, NOT_IN_TERRITORY_EX, minor);
  }
}
