/*
 * Shows a text box that scrolls vertically and stays visible while timer is positive or -1.
 * setText starts it; update counts a positive timer down, scrolls offset by step between 0 and
 * -range, and closes on fire, cancel or either soft key. draw paints a tiled or black background,
 * the border, a scroll bar and the wrapped text through TextRenderer. A timer of -1 does not count
 * down, so the box then stays until a key or stop() closes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel {
  private final GameCore core;
  public String text;
  public int timer;
  public int offset;
  public int step;
  /**
   * The lowest offset is -range; the thumb position divides by range, so range must not be 0.
   */
  public int range;
  public int width, height;
  public int posX, posY;

  public ScrollPanel(final GameCore parent) {
    core = parent;
    text = "";
    timer = 0;
    offset = 0;
    step = 0;
    range = 60;
    width = 120;
    height = 120;
    posX = 0;
    posY = 0;
  }

  /**
   * Moves the given anchor point to the top-left corner: BOTTOM with y 160 and height 40 gives
   * posY 120.
   */
  public final void setBounds(final int x, final int y, final int width, final int height, final int anchor) {
    posX = x;
    posY = y;
    this.width = width;
    this.height = height;

    if ((anchor & Graphics.HCENTER) != 0) {
      posX -= this.width / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      posX -= this.width;
    }

    if ((anchor & Graphics.VCENTER) != 0) {
      posY -= this.height / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      posY -= this.height;
    }
  }

  public final void draw(final Graphics graphics, final Image image, final int borderColor) {
    if ((timer > 0) || (timer == -1)) {
      int x = posX;
      int y = posY;
      // Full-screen clip so the border, one pixel outside the box, can be drawn.
      graphics.setClip(0, 0, 128, 160);

      if (borderColor >= 0) {
        graphics.setColor(borderColor);
        graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
      }

      graphics.setClip(x - 1, y - 1, width + 1, height + 1);

      if (image == null) {
        graphics.setColor(0);
        graphics.fillRect(posX, posY, width, height);
      } else {
        // Tiles the image from the top-left corner until past the bottom-right edge; the clip
        // trims the overhang.
        while (y <= (posY + height)) {
          while (x <= (posX + width)) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            x += image.getWidth();
          }

          x = posX;
          y += image.getHeight();
        }
      }

      // The text box leaves 7 pixels on the right for the scroll bar.
      TextRenderer.setBox(posX + 1, posY + 1, width - 7, height - 4);

      graphics.setColor(0);
      graphics.fillRect((posX + width) - 5, posY, 5, height + 1);
      graphics.setColor(borderColor);
      graphics.drawLine((posX + width) - 5 - 1, posY, (posX + width) - 5 - 1, posY + height + 1);
      graphics.drawLine(posX + width, posY, posX + width, posY + height + 1);

      // scroll bar thumb; offset runs from 0 down to -range
      graphics.fillRect((posX + width) - 4, posY + 1 + ((height - 7) * -offset) / range, 3, 5);
      TextRenderer.setLineGap(-3);
      TextRenderer.drawWrapped(text, offset, Graphics.HCENTER, true);
      graphics.setClip(0, 0, 128, 160);
    }
  }

  public final void update() {
    // A positive timer counts down; -1 never does; 0 or any other negative value returns at once.
    if (timer > 0)
      --timer;
    else if (timer != -1)
      return;

    // Up wins over down. The bound is checked before stepping, so with step 7 and range 60 offset
    // moves from -56 to -63.
    if (core.upPressed) {
      if (offset < 0)
        offset += step;
    } else if (core.downPressed && (offset > -range))
      offset -= step;

    // Fire and cancel are consumed below; the soft-key flags are left set.
    if (core.firePressed || core.cancelPressed || core.softLeftPressed || core.softRightPressed)
      timer = 0;

    if (core.firePressed)
      core.firePressed = false;

    if (core.cancelPressed)
      core.cancelPressed = false;
  }

  /**
   * A null text is ignored and the previous text, timer and offset stay. Otherwise offset returns
   * to 0.
   */
  public final void setText(final String text, final int timer, final int step) {
    if (text == null) {
      return;
    }

    this.text = text;
    this.timer = timer;
    this.offset = 0;
    this.step = step;
  }

  /**
   * Same condition draw uses to decide whether to paint.
   */
  public final boolean isActive() {
    return (timer > 0) || (timer == -1);
  }

  public final void stop() {
    timer = 0;
  }
}
