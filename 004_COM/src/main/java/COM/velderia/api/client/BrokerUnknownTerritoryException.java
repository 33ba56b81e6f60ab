package COM.velderia.api.client;

/**
 * This exception is generated if the territory is unknown.
 */
public class BrokerUnknownTerritoryException extends BrokerException
{
  // Package constructor
  BrokerUnknownTerritoryException(int ex_id, int minor)
  {
    // Without a name, terr_name stays null and fillEvent adds no field to the event.
    super(ex_id, UNKNOWN_TERRITORY_EX, minor);
  }

  // Package constructor
  BrokerUnknownTerritoryException(int ex_id, int minor, String terr_name)
  {
    super(ex_id, UNKNOWN_TERRITORY_EX, minor);
    this.terr_name = terr_name;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (terr_name != null)
        event_block.setUCStringField("terr_name", terr_name);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String terr_name;
}
