package unnamed;

/**
 * Base for all canvases: screen size, fonts and header height are static, so every canvas shares
 * them.
 */
public abstract class BaseCanvas
  extends javax.microedition.lcdui.Canvas
  implements java.lang.Runnable
{
  Thread thread = null;

  boolean running = false;

  static byte headerHeight = 0;

  static int screenHeight;

  private static javax.microedition.lcdui.Font textFont;

  static javax.microedition.lcdui.Font boldFont;

  static javax.microedition.lcdui.Font plainFont;

  static javax.microedition.lcdui.Font italicFont;

  static javax.microedition.lcdui.Font underlinedFont;

  static javax.microedition.lcdui.Font boldUnderlinedFont;
  
  static int headerLines;

  public java.lang.String statusText = null;

  public boolean done = false;

  int state = 0;

  java.lang.String leftLabel;

  java.lang.String errorMessage;

  java.lang.String dialogText;

  static int screenWidth;

  short lineHeight;

  boolean errorShown = false;

  boolean dialogShown = false;

  private boolean showHeader = true;

  public final void setDialogText(java.lang.String text)
  {
    this.dialogText = text;
  }

  public final void hideBackground(boolean hide)
  {
	  this.showHeader = !hide;
  }

  public final void setHeading(java.lang.String text)
  {
    this.leftLabel = text;
  }

  public final void setStatusText(java.lang.String text)
  {
	  this.statusText = text;
  }

  // maps the key codes of '0'..'9' to their digit, -1 for any other key
  static int digitValue(int keyCode)
  {
    int i = -1;
    switch (keyCode)
    {
    case 48:
      i = 0;
      break;
    case 49:
      i = 1;
      break;
    case 50:
      i = 2;
      break;
    case 51:
      i = 3;
      break;
    case 52:
      i = 4;
      break;
    case 53:
      i = 5;
      break;
    case 54:
      i = 6;
      break;
    case 55:
      i = 7;
      break;
    case 56:
      i = 8;
      break;
    case 57:
      i = 9;
    }
    return i;
  }

  protected BaseCanvas()
  {
	  // Caches the size of the most recently built canvas into the shared statics.
	  screenHeight = getHeight();
	  screenWidth = getWidth();
    headerHeight = 0;
  }

  final void drawBackground(javax.microedition.lcdui.Graphics g)
  {
    if (mobi.calrero.ScreenRouter.backgroundImage == null) return;
    // Tiles the background, one extra column past the last whole tile: a 240 wide screen with a
    // 100 wide image draws 3 columns, covering 300.
    int i = screenWidth / mobi.calrero.ScreenRouter.backgroundImage.getWidth();
    // Rows cover the screen plus one bold line height, and then one more row.
    int j = (screenHeight + boldFont.getHeight()) / mobi.calrero.ScreenRouter.backgroundImage.getHeight() + 1;
    for (int k = 0; k < j; k++)
      for (int m = 0; m < i + 1; m++)
        g.drawImage(mobi.calrero.ScreenRouter.backgroundImage, mobi.calrero.ScreenRouter.backgroundImage.getWidth() * m, mobi.calrero.ScreenRouter.backgroundImage.getHeight() * k, 16 | 4);
    if ((showHeader) && (mobi.calrero.ScreenRouter.logoImage != null))
    {
      g.drawImage(mobi.calrero.ScreenRouter.logoImage, screenWidth / 2, 0, 1 | 16);
      // Stored as a byte, so only header heights up to 127 keep their value.
      headerHeight = (byte)mobi.calrero.ScreenRouter.logoImage.getHeight();
    }
  }

  public final void setHeaderHeight(byte height)
  {
    headerHeight = height;
  }

  public final void markDone()
  {
    this.state = 1;
  }

  /**
   * Wraps at the last space that still fits in width j, or at the overflow position when the line
   * has no space. Returns the y of the last line drawn and leaves plainFont set.
   */
  public final int drawWrappedText(javax.microedition.lcdui.Graphics g, int i, java.lang.String s, int j, int k, int l)
  {
    int i1 = -1;
    int i2 = 0;
    int i3 = 0;
    int i4 = s.length();
    int i5 = 0;
    g.setFont(textFont);
    while (true)
    {
      // extend the line while it still fits into the given width
      if ((i5 < i4) && (g.getFont().stringWidth(s.substring(i3, i5)) <= j))
      {
        if (s.charAt(i5) == ' ') {
          i1 = i5;
        }
        i5++;
        continue;
      }
      // A break at a space starts the next line with that space; a line that starts with its only
      // space breaks where it overflows.
      if (i5 == i4)
        i3 = i5;
      else
        i3 = i1 <= i3 ? i5 : i1;
      g.drawString(s.substring(i2, i3), k, l, 16 | 4);
      if (i3 == i4) {
        g.setFont(plainFont);
        return l;
      }
      i2 = i3;
      l += lineHeight + 2;
    }
  }

  /**
   * Counts the wrapped lines first, so the box height can be sized before any text is drawn.
   */
  final void drawMessageBox(javax.microedition.lcdui.Graphics g, java.lang.String s)
  {
    int i = -1;
    int i1 = 0;
    int i2 = 0;
    int i3 = s.length();
    int i4 = textFont.stringWidth(s);
    int i5 = screenWidth - 4;
    System.out.println("length:" + i3 + ":s" + s);
    int j = 0;
    int k = 0;
    g.setFont(textFont);
    // count the lines the wrapped message needs
    do
    {
      if ((j >= i3) || (g.getFont().stringWidth(s.substring(i2, j)) > i5))
      {
        if (j == i3)
          i1 = j;
        else
          i1 = i <= i2 ? j : i;
        System.out.println("position...." + i1);
        k++;
        if (i1 == i3) {
          break;
        }
        i2 = i1;
      } else {
        if (s.charAt(j) == ' ') {
          i = j;
        }
        j++;
      }
    }
    while (true);
    g.setFont(textFont);
    int l = k;
    System.out.println("numlines..." + l);
    // The width of "W" serves as horizontal padding around short messages.
    int i6 = textFont.stringWidth("W");
    int i7 = textFont.stringWidth(s);
    int i8;
    int i9;
    // Resets the clip so an earlier clip cannot cut off the box.
    g.setClip(0, 0, getWidth(), getHeight());
    // Text wider than the screen gets a full-width box. Shorter text gets a centred box. Both
    // boxes are one line taller than the text.
    if (i7 > screenWidth)
    {
      i8 = 2;
      i9 = screenWidth - 5;
      g.setColor(223, 223, 223);
      g.fillRoundRect(2, screenHeight / 2 - l * lineHeight / 2, i9, lineHeight * l + lineHeight, 10, 10);
    } else {
      i8 = screenWidth / 2 - i7 / 2 - 4;
      i9 = i4 + (i6 << 1);
      g.setColor(223, 223, 223);
      g.fillRoundRect(i8 - i6 / 2, screenHeight / 2 - l * lineHeight / 2, i9, lineHeight * l + lineHeight, 10, 10);
    }
    g.setColor(255, 0, 0);
    g.setFont(textFont);
    drawWrappedText(g, 16 | 4, s, i9 - 4, i8 + 5, screenHeight / 2 - l * lineHeight / 2);
    g.setFont(plainFont);
  }

  final void clearError(BaseScreen mainscreen)
  {
	  this.errorMessage = null;
	  mainscreen.viewer.getHashtable().remove("errorMessage");
	  refresh();
  }

  public void refresh()
  {
    // serviceRepaints blocks until the paint has finished.
    repaint();
    serviceRepaints();
  }

  static
  {
    javax.microedition.lcdui.Font.getDefaultFont();
    // MIDP constants: 64 is FACE_PROPORTIONAL, 8 is SIZE_SMALL, and the style is a bit mask (1
    // bold, 2 italic, 4 underlined).
    textFont = javax.microedition.lcdui.Font.getFont(64, 0, 8);
    boldFont = javax.microedition.lcdui.Font.getFont(64, 1, 8);
    italicFont = javax.microedition.lcdui.Font.getFont(64, 2, 8);
    plainFont = javax.microedition.lcdui.Font.getFont(64, 0, 8);
    underlinedFont = javax.microedition.lcdui.Font.getFont(64, 4, 8);
    boldUnderlinedFont = javax.microedition.lcdui.Font.getFont(64, 5, 8);
    // number of text lines the header covers, rounded up
    headerLines = headerHeight / plainFont.getHeight();
    if (headerHeight % plainFont.getHeight() > 0)
      headerLines += 1;
  }
}
