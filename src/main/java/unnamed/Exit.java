package unnamed;

/**
 * Destination of a move: a target location index and position there. The flag stays -1 unless an
 * index is supplied.
 */
public final class Exit
{
  public short x;      // target x,y position at location
  public short y;      // target x,y position at location
  public byte target;
  public byte flag;

  public Exit(final GameCore parent, final int xTarget, final int yTarget, final int targetIndex)
  {
    x = (short)xTarget;
    y = (short)yTarget;
    target = (byte)targetIndex;
    flag = -1;
  }

  public Exit(final GameCore parent, final int xTarget, final int yTarget, final int targetIndex, final int soIndex)
  {
    x = (short)xTarget;
    y = (short)yTarget;
    target = (byte)targetIndex;
    flag = (byte)soIndex;
  }
}
