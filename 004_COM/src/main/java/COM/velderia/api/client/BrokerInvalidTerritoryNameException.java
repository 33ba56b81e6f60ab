package COM.velderia.api.client;

/**
 * This exception is generated if a territory name is not valid.
 */
public class BrokerInvalidTerritoryNameException extends BrokerException
{
  // Package constructor
  BrokerInvalidTerritoryNameException(int ex_id, int minor, String territory)
  {
    super(ex_id, INVALID_TERRITORY_NAME_EX, minor);
    this.territory = territory;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null territory name leaves the territory field out of the event rather than writing an
      // empty one.
      if (territory != null)
        event_block.setUCStringField("territory", territory);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String territory;
}
