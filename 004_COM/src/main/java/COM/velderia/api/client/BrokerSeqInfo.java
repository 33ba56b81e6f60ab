package COM.velderia.api.client;

/**
 * Describes a sequence value or a part of one: element type, the values and the range copied.
 */
class BrokerSeqInfo
{
  short type;
  Object value;
  int src_offset;
  int dest_offset;
  int n;

  BrokerSeqInfo(short type, Object value)
  {
    this.type = type;
    this.value = value;
    // An n of -1 marks the whole value with no range; both offsets stay 0.
    this.n = -1;
  }

  /**
   * With src_offset 2, dest_offset 0 and n 3, elements 2 to 4 of value map to places 0 to 2.
   */
  BrokerSeqInfo(short type, int src_offset, int dest_offset, int n, Object value)
  {
    this.type = type;
    this.src_offset = src_offset;
    this.dest_offset = dest_offset;
    this.n = n;
    this.value = value;
  }
}
