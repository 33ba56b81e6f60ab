package COM.velderia.api.client;

/**
 * This exception is generated if the broker is already in a territory.
 */
public class BrokerInTerritoryException extends BrokerException
{
  // Package constructor
  BrokerInTerritoryException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, IN_TERRITORY_EX, minor);
  }

}
