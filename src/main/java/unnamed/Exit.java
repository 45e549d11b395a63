package unnamed;

/**
 * Destination of a move: a target location index and position there. actorId stays -1 unless an
 * actor id is supplied.
 */
public final class Exit
{
  public short x;      // target x,y position at location
  public short y;      // target x,y position at location
  public byte target;
  public byte actorId;

  public Exit(final GameCore parent, final int xTarget, final int yTarget, final int targetIndex)
  {
    x = (short)xTarget;
    y = (short)yTarget;
    target = (byte)targetIndex;
    actorId = -1;
  }

  public Exit(final GameCore parent, final int xTarget, final int yTarget, final int targetIndex, final int actorId)
  {
    x = (short)xTarget;
    y = (short)yTarget;
    target = (byte)targetIndex;
    this.actorId = (byte)actorId;
  }
}
