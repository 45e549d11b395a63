package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class for cheat code detection
 * Only one code can be matched at a time. New match replaces old.
 *
 */
public final class CodeBuffer
{
  private final GameCore core;
  public int[][] codes;
  public String[] names;
  /**
   * Ring of the most recent keys. head is the next slot to write, so the oldest key sits at head.
   */
  public int[] ring;
  public int head;
  public int ringSize;
  public long lastMatchTime;
  public int matchedIndex;

  public CodeBuffer(final GameCore parent, final int codeCount)
  {
    core = parent;
    // Starts with room for three keys; defineCode enlarges the ring for longer codes.
    ringSize = 3;
    lastMatchTime = 0;

    try
    {
      codes = new int[codeCount][];
      names = new String[codeCount];
      ring = new int[ringSize];
      head = 0;
      matchedIndex = -1;
    }
    catch (final Exception exception)
    {
      System.out.println("==== Code.Code(int):\n\t\t" + exception);
    }
  }


  /**
   * define new code at a given position
   * @param codeIndex index of a code matched;
   * @param codeSequence code sequence to define
   * @param codeName name of a code, or null set, if you do not use this feature
   * @return true if set, false if position is invalid or the code could not be stored
   */
  public final boolean defineCode(final int codeIndex, final int[] codeSequence, final String codeName)
  {
    try
    {
      if ((codeIndex >= codes.length) || (codeIndex < 0))
        return false;

      codes[codeIndex] = null;

      // The ring grows to fit the longest code. Old keys are copied oldest-first and repeat to
      // fill the new size: size 3, head 1, keys [a,b,c] become [b,c,a,b,c] with head 3.
      if (codeSequence.length > ring.length)
      {
        final int[] oldRing = new int[ring.length];

        for (int i = 0; i < oldRing.length; ++i)
          oldRing[i] = ring[i];

        ring = null;
        ring = new int[codeSequence.length];

        for (int i = 0; i < ring.length; ++i)
        {
          int index;

          if ((index = head + i) >= oldRing.length)
            index %= oldRing.length;

          ring[i] = oldRing[index];
        }

        head = oldRing.length;
      }

      codes[codeIndex] = new int[codeSequence.length];

      for (int i = 0; i < codes[codeIndex].length; ++i)
        codes[codeIndex][i] = codeSequence[i];

      names[codeIndex] = codeName;
    }
    catch (final Exception exception)
    {
      System.out.println("==== Code.setCodeDef(int, int[], String):\n\t\t" + exception);

      return false;
    }

    return true;
  }


  /**
   * Push new value to cyclic buffer.
   * @param key key code
   */
  public final void pushKey(final int key)
  {
    try
    {
      ring[head] = key;

      if (++head >= ring.length)
        head -= ring.length;
    }
    catch (final Exception exception)
    {
      System.out.println("==== Code.pushCodeKey(int):\n\t\t" + exception);
    }
  }


  /**
   * Check if the code sequence matches keys pushed to cyclic buffer. Method pushKey() has to be called
   * BEFORE! If match detected, set lastMatchTime to core time value.
   * @param codeIndex index of code
   * @return true if match, otherwise, false
   */
  public final boolean checkCode(final int codeIndex)
  {
    try
    {
      boolean match = true;

      // The start slot is head minus the code length. Adding 10 ring lengths keeps the % operand
      // non-negative, since Java's % keeps the dividend's sign. For example, ring 5, head 1 and
      // length 3 compares slots 3, 4 and 0.
      for (int i = ((((head - codes[codeIndex].length) + (10 * ring.length)) % ring.length)), j = 0; j < codes[codeIndex].length; ++j)
      {
        int index;

        if ((index = i + j) >= ring.length)
          index -= ring.length;

        if (ring[index] != codes[codeIndex][j])
        {
          match = false;
          break;
        }
      }

      if (match)
      {
        lastMatchTime = core.tick;
        this.matchedIndex = codeIndex;
        // Writing -1 after a match stops the same keys from matching again on the next check.
        pushKey(-1);
        return true;
      }
    }
    catch (final Exception exception)
    {
      System.out.println("==== Code.checkCode(int):\n\t\t" + exception);

      // Any exception, such as an undefined code index, is no match.
      return false;
    }

    return false;
  }


  /**
   * Check if the code sequence matches keys pushed to cyclic buffer. Method pushKey() has to be called
   * BEFORE! If match detected, set lastMatchTime to core time value.
   * @param codeName name of a code
   * @return true if match, otherwise, false
   */
  public final boolean checkNamedCode(String codeName)
  {
    try
    {
      boolean match = true;
      int codeIndex = -1;

      // The loop has no break, so the last code with an equal name wins.
      for (int i = 0; i < names.length; ++i)
        if ((names[i] != null) && (names[i].compareTo(codeName) == 0))
          codeIndex = i;

      if ((codeIndex >= 0) && (codeIndex < codes.length))
      {
        for (int i = ((((head - codes[codeIndex].length) + (10 * ring.length)) % ring.length)), j = 0; j < codes[codeIndex].length; ++j)
        {
          int index;

          if ((index = i + j) >= ring.length)
            index -= ring.length;

          if (ring[index] != codes[codeIndex][j])
          {
            match = false;
            break;
          }
        }

        if (match)
        {
          lastMatchTime = core.tick;
          matchedIndex = codeIndex;
          pushKey(-1);
          return true;
        }
      }
    }
    catch (final Exception exception)
    {
      System.out.println("==== checkCode(String):\n\t\t" + exception);

      return false;
    }

    return false;
  }


  /**
   * Draws the label of the last matched code for a while after the match, using core timer;
   * @param graphics destination graphics
   * @param duration duration of label visibility after a successfully matched code, in core timer tiks
   * @param posX x-position of code match label
   * @param posY y-position of code match label
   */
  public final void drawStatus(final Graphics graphics, final int duration, final int posX, final int posY)
  {
    // The label is shown while no more than duration ticks have passed since the last match.
    if ((core.tick - lastMatchTime > duration) || (matchedIndex < 0) || (matchedIndex > names.length))
      return;

    if (names[matchedIndex] != null)
    {
      final int labelWidth = TextRenderer.getStringWidth(names[matchedIndex]) + 5;
      graphics.setColor(0);
      graphics.fillRect(posX, posY, labelWidth, TextRenderer.getLineHeight());
      graphics.setColor(0xff);
      graphics.drawRect(posX, posY, labelWidth, TextRenderer.getLineHeight());
      TextRenderer.drawString(names[matchedIndex], posX + 3, posY, 0);
    }
    else
    {
      // Codes defined without a name show a generic message that includes the matched index.
      final int labelWidth = TextRenderer.getStringWidth("команда " + matchedIndex + " исполнена...") + 5;
      graphics.setColor(0);
      graphics.fillRect(posX, posY, labelWidth, TextRenderer.getLineHeight());
      graphics.setColor(0xff);
      graphics.drawRect(posX, posY, labelWidth, TextRenderer.getLineHeight());
      TextRenderer.drawString("команда " + matchedIndex + " исполнена...", posX + 3, posY, 0);
    }
  }
}
