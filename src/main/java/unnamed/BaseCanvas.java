/*
 * Abstract base for the app's canvases: it keeps the screen size, the header height and a fixed
 * set of small proportional fonts in static fields that every subclass shares, and it offers
 * drawing helpers. drawBackground tiles the router's background image and draws the logo on top,
 * which sets headerHeight. drawMessageBox counts the wrapped lines first, paints a rounded grey
 * box centred vertically, and then passes the text to drawWrappedText in red. The setters hold the
 * heading, status, dialog and error text for each instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import mobi.calrero.ScreenRouter;

public abstract class BaseCanvas
  extends Canvas
  implements Runnable
{
  Thread thread = null;

  boolean running = false;

  /**
   * Static, so all canvases share it. Each constructor resets it to 0, drawBackground sets it from
   * the logo height, and setHeaderHeight sets it directly.
   */
  static byte headerHeight = 0;

  static int screenHeight;

  private static Font textFont;

  static Font boldFont;

  static Font plainFont;

  static Font italicFont;

  static Font underlinedFont;

  static Font boldUnderlinedFont;
  
  static int headerLines;

  public String statusText = null;

  public boolean done = false;

  /**
   * Starts at 0 and is set to 1 by markDone.
   */
  int state = 0;

  String heading;

  String errorMessage;

  String dialogText;

  static int screenWidth;

  /**
   * Line step used by both text helpers. drawWrappedText moves down lineHeight + 2 per line, and
   * drawMessageBox sizes its box in multiples of it.
   */
  short lineHeight;

  boolean errorShown = false;

  boolean dialogShown = false;

  /**
   * Cleared by hideHeader(true). While it is false, drawBackground skips the logo and leaves
   * headerHeight unchanged.
   */
  private boolean showHeader = true;

  public final void setDialogText(String text)
  {
    this.dialogText = text;
  }

  public final void hideHeader(boolean hide)
  {
	  this.showHeader = !hide;
  }

  public final void setHeading(String text)
  {
    this.heading = text;
  }

  public final void setStatusText(String text)
  {
	  this.statusText = text;
  }

  // maps the key codes of '0'..'9' to their digit, -1 for any other key
  static int digitValue(int keyCode)
  {
    int digit = -1;
    switch (keyCode)
    {
    case KEY_NUM0:
      digit = 0;
      break;
    case KEY_NUM1:
      digit = 1;
      break;
    case KEY_NUM2:
      digit = 2;
      break;
    case KEY_NUM3:
      digit = 3;
      break;
    case KEY_NUM4:
      digit = 4;
      break;
    case KEY_NUM5:
      digit = 5;
      break;
    case KEY_NUM6:
      digit = 6;
      break;
    case KEY_NUM7:
      digit = 7;
      break;
    case KEY_NUM8:
      digit = 8;
      break;
    case KEY_NUM9:
      digit = 9;
    }
    return digit;
  }

  protected BaseCanvas()
  {
	  // The canvas size is written into static fields, so the most recently built canvas sets the
	  // size that all drawing helpers use.
	  screenHeight = getHeight();
	  screenWidth = getWidth();
    headerHeight = 0;
  }

  final void drawBackground(Graphics g)
  {
    if (ScreenRouter.backgroundImage == null) return;
    // Columns round down, so the inner loop runs columns + 1 times to cover the remainder. A
    // 176-pixel screen with 50-pixel tiles gives 3 columns and draws 4 tiles, 200 pixels wide. The
    // row count adds one bold line height plus one extra row for the same reason.
    int columns = screenWidth / ScreenRouter.backgroundImage.getWidth();
    int rows = (screenHeight + boldFont.getHeight()) / ScreenRouter.backgroundImage.getHeight() + 1;
    for (int row = 0; row < rows; row++)
      for (int column = 0; column < columns + 1; column++)
        g.drawImage(ScreenRouter.backgroundImage, ScreenRouter.backgroundImage.getWidth() * column, ScreenRouter.backgroundImage.getHeight() * row, Graphics.TOP | Graphics.LEFT);
    if ((showHeader) && (ScreenRouter.logoImage != null))
    {
      g.drawImage(ScreenRouter.logoImage, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
      headerHeight = (byte)ScreenRouter.logoImage.getHeight();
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
   * Wraps at the last space that still fits in maxWidth, or at the overflow position when the line
   * has no space. Returns the y of the last line drawn and leaves plainFont set.
   */
  public final int drawWrappedText(Graphics g, int anchor, String text, int maxWidth, int x, int y)
  {
    // Index of the latest space seen so far. It is only used as a break point when it lies past
    // the start of the current line.
    int lastSpace = -1;
    int lineStart = 0;
    int lineEnd = 0;
    int length = text.length();
    int position = 0;
    g.setFont(textFont);
    while (true)
    {
      // extend the line while it still fits into the given width
      if ((position < length) && (g.getFont().stringWidth(text.substring(lineEnd, position)) <= maxWidth))
      {
        if (text.charAt(position) == ' ') {
          lastSpace = position;
        }
        position++;
        continue;
      }
      // A break at a space starts the next line with that space; a line that starts with its only
      // space breaks where it overflows.
      if (position == length)
        lineEnd = position;
      else
        lineEnd = lastSpace <= lineEnd ? position : lastSpace;
      g.drawString(text.substring(lineStart, lineEnd), x, y, Graphics.TOP | Graphics.LEFT);
      if (lineEnd == length) {
        g.setFont(plainFont);
        return y;
      }
      lineStart = lineEnd;
      // Each line moves y down by lineHeight + 2. The returned y is the top of the last line
      // drawn, not the space below it.
      y += lineHeight + 2;
    }
  }

  final void drawMessageBox(Graphics g, String message)
  {
    int lastSpace = -1;
    int lineEnd = 0;
    int lineStart = 0;
    int length = message.length();
    // The width of the whole message on a single line decides which box layout is used below.
    int textWidth = textFont.stringWidth(message);
    int maxWidth = screenWidth - 4;
    System.out.println("length:" + length + ":s" + message);
    int position = 0;
    int lines = 0;
    g.setFont(textFont);
    // count the lines the wrapped message needs
    do
    {
      // Uses the same break rule as drawWrappedText, measured from lineStart. Only the number of
      // lines is kept.
      if ((position >= length) || (g.getFont().stringWidth(message.substring(lineStart, position)) > maxWidth))
      {
        if (position == length)
          lineEnd = position;
        else
          lineEnd = lastSpace <= lineStart ? position : lastSpace;
        System.out.println("position...." + lineEnd);
        lines++;
        if (lineEnd == length) {
          break;
        }
        lineStart = lineEnd;
      } else {
        if (message.charAt(position) == ' ') {
          lastSpace = position;
        }
        position++;
      }
    }
    while (true);
    g.setFont(textFont);
    System.out.println("numlines..." + lines);
    // The width of a 'W' serves as the horizontal padding of the narrow box.
    int padding = textFont.stringWidth("W");
    int x;
    int boxWidth;
    // Resets the clip to the full canvas so the box is not cut by a clip left over from earlier
    // drawing.
    g.setClip(0, 0, getWidth(), getHeight());
    // A message wider than the screen gets a box 2 pixels from the left and screenWidth - 5 wide;
    // a shorter message is centred. With screenWidth 176 and textWidth 100, x is 88 - 50 - 4 = 34,
    // and the box is 100 plus two paddings wide.
    if (textWidth > screenWidth)
    {
      x = 2;
      boxWidth = screenWidth - 5;
      g.setColor(223, 223, 223);
      // The box starts half the text height above the middle and is one lineHeight taller than the
      // text lines.
      g.fillRoundRect(2, screenHeight / 2 - lines * lineHeight / 2, boxWidth, lineHeight * lines + lineHeight, 10, 10);
    } else {
      x = screenWidth / 2 - textWidth / 2 - 4;
      boxWidth = textWidth + (padding << 1);
      g.setColor(223, 223, 223);
      g.fillRoundRect(x - padding / 2, screenHeight / 2 - lines * lineHeight / 2, boxWidth, lineHeight * lines + lineHeight, 10, 10);
    }
    g.setColor(255, 0, 0);
    g.setFont(textFont);
    // Text starts 5 pixels right of x, wraps 4 pixels inside the box width, and begins at the
    // box's top edge.
    drawWrappedText(g, Graphics.TOP | Graphics.LEFT, message, boxWidth - 4, x + 5, screenHeight / 2 - lines * lineHeight / 2);
    g.setFont(plainFont);
  }

  final void clearError(BaseScreen screen)
  {
	  this.errorMessage = null;
	  // Also removes the key from the viewer's shared table, so the message is not found there
	  // again.
	  screen.viewer.getHashtable().remove("errorMessage");
	  refresh();
  }

  public void refresh()
  {
    // serviceRepaints blocks until the queued paint has run, so the screen is already updated when
    // refresh returns.
    repaint();
    serviceRepaints();
  }

  static
  {
    // The fonts are built once for the class. textFont and plainFont request the same face, style
    // and size.
    Font.getDefaultFont();
    textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    italicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    underlinedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    boldUnderlinedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    // number of text lines the header covers, rounded up
    headerLines = headerHeight / plainFont.getHeight();
    // headerHeight is still 0 when this runs, so headerLines comes out as 0. Later changes to
    // headerHeight do not update it.
    if (headerHeight % plainFont.getHeight() > 0)
      headerLines += 1;
  }
}
