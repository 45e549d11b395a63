/*
 * Places an icon in a location at a horizontal offset, standing on line A (variant 0) or line B
 * (any other variant). The constructor reads core.locations, so locations must exist first, and
 * anchorY caches the chosen line height then. draw uses core.images[31] for variant 0 and
 * core.images[32] for variant 1, mirroring the latter in the location's right half, and outlines a
 * fixed box in debug mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Marker  {
  private final GameCore core;
  public short offsetX;
  public byte locationIndex;
  public byte span;
  public byte kind;
  public byte visibleFlag; // 1(true) - обрисовывать иконку
  public byte variant; // 0: placed on line A, 1: placed on line B

  /**
   * Only line-B markers clamp offsetX to 5..width-5: width 100 and offX 98 give 95. Variant 0
   * returns before clamping.
   */
  public Marker(final GameCore parent, final int offX, final int location, final int span, final int kind, final int visible, final int type) {
    this.core = parent;
    offsetX = (short) offX;
    this.locationIndex = (byte) location;
    this.span = (byte) span;
    this.kind = (byte) kind;
    visibleFlag = (byte) visible;
    variant = (byte) type;

    if (variant == 0) {
      anchorY = core.locations[locationIndex].lineA;
      return;
    }

    anchorY = core.locations[locationIndex].lineB;

    if (offsetX < 5) {
      offsetX = 5;
    }

    if (offsetX > (core.locations[locationIndex].width - 5)) {
      offsetX = (short) (core.locations[locationIndex].width - 5);
    }
  }

  /**
   * Height of line A above line B for line-A markers: lineA 30 and lineB 10 give 20. Other
   * variants give 0.
   */
  public final short getGap() {
    if (variant == 0) {
      return (short) (core.locations[locationIndex].lineA - core.locations[locationIndex].lineB);
    }

    return 0;
  }

  public short anchorY;                          // height of the line the marker stands on

  public final void draw(final Graphics graphics) {
    // Only a flag of exactly 1 draws the icon; variants other than 0 or 1 draw no icon at all.
    if (visibleFlag == 1) {
      if (variant == 0)
        graphics.drawImage(core.images[31], (core.locations[locationIndex].left + offsetX) - GameCore.viewX, ((core.locations[locationIndex].top + core.locations[locationIndex].height) - core.locations[locationIndex].lineA - 20) + 2 - GameCore.viewY, Graphics.HCENTER | Graphics.VCENTER);

      if (variant == 1)
        if (offsetX < (core.locations[locationIndex].width / 2)) {
          graphics.drawImage(core.images[32], (core.locations[locationIndex].left + offsetX) - 4 - GameCore.viewX, ((core.locations[locationIndex].top + core.locations[locationIndex].height) - core.locations[locationIndex].lineB - 29) + 2 - GameCore.viewY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
          graphics.drawRegion(core.images[32], 0, 0, core.images[32].getWidth(), core.images[32].getHeight(), Sprite.TRANS_MIRROR, (core.locations[locationIndex].left + offsetX + 4) - GameCore.viewX, ((core.locations[locationIndex].top + core.locations[locationIndex].height) - core.locations[locationIndex].lineB - 29) + 2 - GameCore.viewY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    if (!core.debugMode)
      return;

    graphics.setColor(0xffffff);

    // The debug boxes use the cached anchorY: 30x41 centered on the offset for line A, 8x59 for
    // line B, each with its bottom on the line.
    if (variant == 0)
      graphics.drawRect((core.locations[locationIndex].left + offsetX - 15) - GameCore.viewX, ((core.locations[locationIndex].top - anchorY) + core.locations[locationIndex].height - 41) - GameCore.viewY, 30, 41);

    if (variant == 1)
      graphics.drawRect((core.locations[locationIndex].left + offsetX - 4) - GameCore.viewX, ((core.locations[locationIndex].top - anchorY) + core.locations[locationIndex].height - 59) - GameCore.viewY, 8, 59);
  }
}
