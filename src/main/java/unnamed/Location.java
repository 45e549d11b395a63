/*
 * Stores a location's world rectangle and two ground-line heights measured up from its bottom
 * edge, which Actor and Marker add to their own coordinates. draw renders only a debug outline:
 * the rectangle, line A in yellow, line B in blue and grey guides 15 pixels inside each side, all
 * shifted by the shared view offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rectangular area of the scene with two ground lines.
 */
public final class Location
{
  /**
   * Only debugMode is read from it.
   */
  private final GameCore parent;
  public int left;
  public int top;
  public int width;
  public int height;                              // dimensions
  public byte lineA;
  public byte lineB;                           // two line offsets from the bottom edge
  public String name;
  public boolean highlighted;

  public Location(final GameCore parent, final String name, final int left, final int top, final int width, final int height, final int lineA, final int lineB)
  {
    highlighted = false;
    this.parent = parent;
    this.name = name;
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    // Narrowed to bytes, so line heights above 127 wrap negative; with height 100 and lineA 20,
    // line A sits at top + 80.
    this.lineA = (byte)lineA;
    this.lineB = (byte)lineB;
  }

  public final void draw(final Graphics graphics)
  {
    // Outside debug mode a location draws nothing.
    if (!parent.debugMode)
      return;

    try
    {
      graphics.setColor(0x888800);
      graphics.drawRect(left - GameCore.viewX, top - GameCore.viewY, width, height);
      graphics.setColor(0xffff00);
      graphics.drawLine(left - GameCore.viewX, (top - GameCore.viewY) + height - lineA, (left - GameCore.viewX) + width, (top - GameCore.viewY) + height - lineA);
      graphics.setColor(0x88ff);
      graphics.drawLine(left - GameCore.viewX, (top - GameCore.viewY) + height - lineB, (left - GameCore.viewX) + width, (top - GameCore.viewY) + height - lineB);
      graphics.setColor(0x888888);
      graphics.drawLine((left + 15) - GameCore.viewX, top - GameCore.viewY, (left + 15) - GameCore.viewX, (top - GameCore.viewY) + height);
      graphics.drawLine(((left - GameCore.viewX) + width) - 15, top - GameCore.viewY, ((left - GameCore.viewX) + width) - 15, (top - GameCore.viewY) + height);
    }
    catch (final Exception exception)
    {
      System.out.println("==== location.draw :\n\t" + exception);
    }
  }
}
