/*
 * Shows a two-option prompt and turns the choice into a command number in GameCore.nextCommand.
 * setText stores the message and both result commands and sets nextCommand to this dialog's code.
 * update moves the highlight with left, right or soft keys and, on fire, writes yesResult or
 * noResult. draw paints the frame, message, both labels and a box around the highlighted one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class YesNoDialog {
  private final GameCore core;
  public int code;                         // command issued when the dialog text is set
  public String text;                      // dialog message
  public String yesLabel;                  // label of the first option
  public String noLabel;                   // label of the second option
  /**
   * Command written on confirming option 0; noResult is its counterpart for option 1. Both stay -1
   * until setText.
   */
  public int yesResult;
  public int noResult;
  public int posX, posY, width, height;
  public int selected;                     // index of the highlighted option (0 - yes, 1 - no)
  public Object payload;

  public YesNoDialog(final GameCore parent, final Object object, final int code) {
    core = parent;
    yesResult = -1;
    noResult = -1;
    yesLabel = "Да";                                  // Yes
    noLabel = "Нет";                                  // No
    selected = 0;
    text = "";
    width = 120;
    height = 40;

    this.code = code;
    payload = object;
  }

  public final void setBounds(final int x, final int y, final int width, final int height, final int anchor) {
    posX = x;
    posY = y;
    this.width = width;
    this.height = height;

    // With HCENTER, x 64 and width 120 give posX 4.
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

  /**
   * selected is not reset, so the highlight from the previous use carries over.
   */
  public final void setText(final String string, final int yesCode, final int noCode) {
    text = string;
    yesResult = yesCode;
    noResult = noCode;
    GameCore.nextCommand = code;
  }

  public final void draw(final Graphics graphics, final Image image, final int borderColor) {
    GameCore.drawFrame(graphics, image, borderColor, posX, posY, width, height, Graphics.TOP | Graphics.LEFT);

    TextRenderer.setBox(posX + 2, posY + 2, width - 4, height - 4);
    // The message wraps inside a box inset by 2 pixels; the labels are drawn afterwards over its
    // bottom line.
    TextRenderer.drawWrapped(text, 0, Graphics.HCENTER, true);

    final int lineHeight = TextRenderer.getLineHeight();

    // Labels are centered at one and three quarters of the width: width 120 puts them at posX+30
    // and posX+90.
    TextRenderer.drawString(yesLabel, posX + (1 * width) / 4, (posY + height) - 4 - lineHeight, Graphics.HCENTER);
    TextRenderer.drawString(noLabel, posX + (3 * width) / 4, (posY + height) - 4 - lineHeight, Graphics.HCENTER);
    graphics.setColor(borderColor);

    // The highlight is width/4 wide starting at 1/8 or 5/8, so it centers on its label: width 120
    // gives 30 pixels from posX+15 or posX+75.
    if (selected == 0)
      graphics.drawRect(posX + (1 * width) / 8, (posY + height) - 4 - lineHeight, width / 4, lineHeight + 1);
    else
      graphics.drawRect(posX + (5 * width) / 8, (posY + height) - 4 - lineHeight, width / 4, lineHeight + 1);

    graphics.setClip(0, 0, 128, 160);
  }

  public final void update() {
    // With two options, left and right both toggle; clearing the flags makes one press move the
    // highlight once.
    if (core.leftPressed || core.rightPressed) {
      core.rightPressed = false;
      core.leftPressed = false;
      selected = (selected + 1) % 2;
    }

    // Soft keys pick an option and set firePressed, so the check below confirms it in the same
    // call.
    if (core.softLeftPressed) {
      core.softLeftPressed = false;
      selected = 0;
      core.firePressed = true;
    }

    if (core.softRightPressed) {
      core.softRightPressed = false;
      selected = 1;
      core.firePressed = true;
    }

    // Fire is consumed; a selected value other than 0 or 1 leaves nextCommand unchanged.
    if (core.firePressed) {
      core.firePressed = false;

      switch (selected) {
        case 0:
          GameCore.nextCommand = yesResult;
          break;

        case 1:
          GameCore.nextCommand = noResult;
          break;
      }
    }
  }
}
