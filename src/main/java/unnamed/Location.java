package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rectangular area of the scene with two ground lines.
 */
public final class Location
{
  private final GameCore parent;
  public int left;
  public int top;
  public int width;
  public int height;                              // dimensions
  public byte lineA;
  public byte lineB;                           // two line offsets from the bottom edge
  public String name;
  public boolean highlighted;

  public Location(final GameCore parent, final String nameStr, final int leftInt, final int topInt, final int widthInt, final int heightInt, final int lineAInt, final int lineBInt)
  {
    highlighted = false;
    this.parent = parent;
    this.name = nameStr;
    this.left = leftInt;
    this.top = topInt;
    this.width = widthInt;
    this.height = heightInt;
    // Line offsets are cast to byte, so values outside -128..127 wrap.
    this.lineA = (byte)lineAInt;
    this.lineB = (byte)lineBInt;
  }

  public final void draw(final Graphics graphics)
  {
    // Draws only in debug mode; outside it a location shows nothing.
    if (!parent.debugMode)
      return;

    try
    {
      graphics.setColor(0x888800);
      graphics.drawRect(left - GameCore.viewX, top - GameCore.viewY, width, height);
      graphics.setColor(0xffff00);
      // Each line is drawn its offset above the bottom edge. With top 0, height 100 and lineA 20,
      // line A is at y 80.
      graphics.drawLine(left - GameCore.viewX, (top - GameCore.viewY) + height - lineA, (left - GameCore.viewX) + width, (top - GameCore.viewY) + height - lineA);
      graphics.setColor(0x88ff);
      graphics.drawLine(left - GameCore.viewX, (top - GameCore.viewY) + height - lineB, (left - GameCore.viewX) + width, (top - GameCore.viewY) + height - lineB);
      graphics.setColor(0x888888);
      // Guides sit 15 px inside each side edge.
      graphics.drawLine((left + 15) - GameCore.viewX, top - GameCore.viewY, (left + 15) - GameCore.viewX, (top - GameCore.viewY) + height);
      graphics.drawLine(((left - GameCore.viewX) + width) - 15, top - GameCore.viewY, ((left - GameCore.viewX) + width) - 15, (top - GameCore.viewY) + height);
    }
    catch (final Exception exception)
    {
      System.out.println("==== location.draw :\n\t" + exception);
    }
  }
}
