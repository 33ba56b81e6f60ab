package COM.velderia.api.client;

/**
 * This exception is generated if a backup or restore of the broker fails.
 */
public class BrokerBackupException extends BrokerException
{
  // Package constructor
  BrokerBackupException(int ex_id, int minor)
  {
    // The category is always BACKUP_EX; only the id and the minor code vary.
    super(ex_id, BACKUP_EX, minor);
  }

}
