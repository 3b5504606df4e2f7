/*
 * Draws a wrapped, styled text record on a canvas, with a link cursor and a scrolling title. The
 * constructor wraps the text into lines and records each line's end as an offset into the markup.
 * paint walks the visible lines, asks the MarkupInfo for the style at each offset and highlights
 * the selected link's characters. Up and down keys either shift scrollOffset by one line or move
 * selectedIndex between links, and paint derives topLine again from scrollOffset. A title wider
 * than its bar is moved by a thread that repaints every 100 ms.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mobi.calrero.ScreenRouter;

public final class TextViewer extends BaseCanvas {

	private short charOffset = 0;

	private String[] lines = null;

	private RecordScreen controller;
	
	private MarkupInfo textSource;
	
	private int scrollOffset = 0;
	
	private int highlightLine = 0;
	
	private int selectedIndex = 0;
	
	private int topLine = 0;
	
	private byte visibleLineCount = 0;
	
	private short linkCounter = 0;

	private short[] lineOffsets = null;
	
	private boolean linkSelected = false;
	
	private short titleRows = 0;

	private int linkCount = 0;

	private Thread scrollThread = null;
	
	private boolean scrolling = false;
	
	private boolean repaintNeeded = false;
	
	private short inlineFlag = 0;
	
	private int lastLineStyle = 0;

	public TextViewer(String text, MarkupInfo textSource, RecordScreen controller, String title) {
		this.controller = controller;
		this.textSource = textSource;
		setHeading(title);
		
		if (this.heading != null)
			titleRows = 1;
		
		// The title bar is clipped to two 'W' widths on each side. A title wider than screenWidth
		// minus four such widths therefore gets a marquee thread, which the first paint starts.
		if (boldFont.stringWidth(this.heading) > screenWidth - (boldFont.stringWidth("W") << 2)) {
			scrollThread = new Thread(this);
			thread = scrollThread;
			running = true;
		}

		lineHeight = (short)plainFont.getHeight();
		hideHeader(true);
		setHeaderHeight((byte) (headerHeight + lineHeight + 2));
		// Content starts one title row plus two pixels down; with lineHeight 12 and a title, that
		// is 14.
		scrollOffset = lineHeight * titleRows + 2;
		
		visibleLineCount = (byte) ((screenHeight + headerHeight + getHeight() / 8) / lineHeight);
		
		// Blank text leaves lines null, which paint and the down key treat as nothing to show.
		if (text.trim().length() != 0)
			splitText(text);

		linkCount = textSource.getLinkCount();
	}
	
	private void splitText(String plainText) {
		Vector lines = new Vector();
		Vector lineOffsets = new Vector();
		// Wrapping measures with the bold font at screenWidth minus 15.
		WordWrapEnumerator wrapWords = new WordWrapEnumerator(boldFont,
									plainText,
									screenWidth - 15);
		
		while (wrapWords.hasMoreElements()) {
			lines.addElement(wrapWords.nextElement().toString());
			lineOffsets.addElement(wrapWords.getOffset());
		}
		
		this.lines = new String[lines.size()];
		this.lineOffsets = new short[lineOffsets.size()];
		lines.copyInto(this.lines);
		
		for (int i = 0; i < lineOffsets.size(); i++) 
			this.lineOffsets[i] = Short.parseShort((String) lineOffsets.elementAt(i));
	}
	
	public final void run() {
		// The loop continues while this is the marquee thread or scrolling is set, redrawing about
		// ten times a second; hideNotify clears both.
		while (Thread.currentThread().equals(thread) || scrolling) {
			try {
				refresh();
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected final void showNotify() {
		// A marquee thread ended by hideNotify is replaced, and the next paint starts it.
		if (scrollThread != null && thread == null) {
			scrollThread = new Thread(this);
			thread = scrollThread;
			running = true;
		}
	}

	protected final void hideNotify() {
		// The marquee thread ends once the record leaves the screen. MicroEmulator hides a screen
		// that is set again after showing it, so a record still shown keeps its thread.
		if (!isShown()) {
			thread = null;
			scrolling = false;
		}
	}
	

	public final int getCursor() {
		return selectedIndex;
	}
	
	public final boolean isLinkSelected() {
		return linkSelected;
	}

	protected final void keyPressed(int keyCode) {
		// While an error is shown, a key either exits, when exitOnError is set, or clears the
		// error, and does nothing else.
		if (errorMessage != null) {
			if (ScreenRouter.exitOnError) {
				ScreenRouter.exitOnError = false;
				controller.viewer.exitApp();
			}
			else
				clearError(controller);
			
			return;
		}
		
		int keyAction = getGameAction(keyCode);
		
		if (done) {
			done = false;
			refresh();
			return;
		}
		
		if (errorMessage != null)
			return;
		

		Integer[] nextPage = textSource.getLinkUps();

		try {
			// The 5 key is left out here even when the device reports it as FIRE, so it does
			// nothing.
			if (keyAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
				controller.handleCommand(1);
				return;
			} else if (keyAction == Canvas.UP) {
				
				repaintNeeded = true;
				// Scrolls back one line only while content sits above its start, unless a link
				// near the bottom is selected; otherwise it selects the previous link. With
				// lineHeight 12 and one title row, the start offset 14 gives 2, not below zero, so
				// only the link moves. After one scroll down, offset 2 gives -10, so the text
				// moves back.
				if (scrollOffset - lineHeight * titleRows < 0 && !((highlightLine >= topLine + visibleLineCount - 4  && linkSelected) && selectedIndex != 0))
					scrollOffset = scrollOffset + lineHeight;
				else if (selectedIndex > 0)
					selectedIndex = selectedIndex - 1;
				
				resetLinks();
				topLine--;
				return;
			} else if (keyAction == Canvas.DOWN) {
				repaintNeeded = true;
				if (lines != null) {
					boolean hasExtraLines = topLine + visibleLineCount - 2 <= lines.length;
					
					// Scrolls when the highlighted line is below the top rows, when there are no
					// links, or when none is selected. Otherwise it moves to the next link, and
					// once the last link is reached it scrolls again.
					if (hasExtraLines && (highlightLine >= topLine + headerLines + 1 || linkCount == 0 || !linkSelected))
						scrollOffset -= lineHeight;
					else if (selectedIndex < linkCount - 1)
						selectedIndex++;
					else if (hasExtraLines && selectedIndex == linkCount - 1)
						scrollOffset -= lineHeight;
					
					resetLinks();
				}
				return;
			} else if (keyCode == Canvas.KEY_POUND) {
				// Follows the selected link only when one is on screen and its target is not null.
				if (linkSelected && (nextPage[selectedIndex] != null)) {
					controller.openRecord(nextPage[selectedIndex]);
					return;
				}
				
			} else if (keyCode == Canvas.KEY_STAR) {
				controller.handleCommand(14);
				return;
			}
		} catch (Exception e) {
		}
	}

	protected final void keyRepeated(int keyCode) {
		int keyAction = getGameAction(keyCode);
		
		// Only up and down repeat while held.
		switch (keyAction) {
			case Canvas.UP:
			case Canvas.DOWN:
			keyPressed(keyCode);
			break;
		}
	}

	public final void refresh() {
		repaint();
		serviceRepaints();
	}
	
	private void resetLinks() {
		linkCounter = 0;
		// linkSelected stays false until the next paint finds the selected link on screen and sets
		// it again.
		linkSelected = false;
		
		refresh();
	}

	protected final void paint(Graphics graphics) {
		// While the marquee runs, the body is cleared only by a paint that follows a key press.
		if (!scrolling || repaintNeeded) {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, lineHeight + 2, screenWidth, getHeight());
			graphics.setColor(0, 0, 0);
			graphics.setFont(plainFont);
		}
		
		inlineFlag = 0;
		
		lastLineStyle = 0;
		
		int charCounter = 0;
		
		int relativeX = 0;
		
		int lineSpacing = 0;
		
		int lineCounter = 0;
		
		charOffset = 0;
	
		// A marquee-only paint leaves the background alone too, so it does not cover the body.
		if (!scrolling || repaintNeeded)
			drawBackground(graphics);
			
		if (heading != null && thread == null)
			drawTitleBar(graphics);
		else if (heading != null && thread != null && scrolling) {
				drawTitleBar(graphics);
				if (repaintNeeded)
					repaintNeeded = false;
				else
					return;
		}
		
		int clipTop = boldFont.getHeight() + 2;
		graphics.setClip(0, clipTop, screenWidth, screenHeight - clipTop);
		graphics.setColor(0);
		int x = 0;
		int topContentLine = topLine < 0 ? 0 : topLine;
		lineCounter = topContentLine;
		
		if (lineCounter > 0)
			charOffset = lineOffsets[lineCounter -1];

		for (int line = topContentLine; (lines != null && (line < lines.length) && line < topContentLine + visibleLineCount + 1); line++) {
			charCounter = 0;
			relativeX = 0;
			int indentation = 5;
			// topLine follows scrollOffset; scrollOffset -36 with lineHeight 12 gives topLine 3.
			topLine = -(scrollOffset / lineHeight);
			
			while (charCounter < lines[line].length()) {
				char c = lines[line].charAt(charCounter++);
				
				if (c == '\n') {
					charOffset = lineOffsets[line];
					continue;
				}
				
				setStyleFont(graphics, charOffset);
				
				x = indentation + relativeX;
				short[] linkIds = textSource.getLinkIds();
				// linkIds is read as start offsets in its first half and end offsets in its second
				// half. With three links, selectedIndex 1 highlights offsets linkIds[1] through
				// linkIds[4].
				int mid = linkIds.length / 2 + selectedIndex;
				int y = scrollOffset + lineHeight * line;

				// Highlight the characters of the currently selected link
				if (graphics.getFont() == underlinedFont && charOffset >= linkIds[selectedIndex] && charOffset <= linkIds[mid]) {
					highlightLine = line;
					linkSelected = true;
					graphics.setColor(0, 255, 255);

					int rectWidth = graphics.getFont().stringWidth(c + "");
					int rectHeight = graphics.getFont().getHeight();
					graphics.fillRect(x, y, rectWidth, rectHeight);
					graphics.setColor(0, 0, 0);
				}

				// Looks back one character plus the digit count of linkCounter, clamped at 0; when
				// linkCounter is 12, that is three characters.
				int startIndex = charCounter - (1 + String.valueOf(linkCounter).length());
				
				startIndex = startIndex < 0 ? 0 : startIndex;
			
				if (graphics.getFont() == boldUnderlinedFont && lines[line].charAt(startIndex) != ':') {
					// Bold-underlined text not preceded there by ':' is lowered by half a line, or
					// by a full line after a lowered line: 6 or 12 pixels with lineHeight 12.
					lineSpacing = lastLineStyle == 1 ? lineHeight : lineHeight / 2;
					
					inlineFlag = 1;
					
					y = scrollOffset + lineHeight * line + lineSpacing;
				}
				else if (c != ' ' && inlineFlag == 1) {
					
					y = scrollOffset + (lineHeight * line);
					
					if (lastLineStyle == 1)
						y += lineHeight / 2;
				} else {
					inlineFlag = 0;
					y = scrollOffset + lineHeight * line + lineSpacing;
				}
				
				graphics.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
					
				relativeX += graphics.getFont().stringWidth(c + "");
				charOffset++;
			}
			
			// Records whether this line ended lowered, which sets the spacing of the next line.
			lastLineStyle = inlineFlag == 1 ? 1 : 0;
			
			if (charOffset != lineOffsets[line])
				setStyleFont(graphics, charOffset);
			
			// The next line starts at the offset the wrapper recorded, even where the drawn
			// characters fall short of it.
			charOffset = lineOffsets[line];
		}
		
		// The error is read from the viewer's table on every paint, so an "errorMessage" entry
		// appears at the next repaint.
		errorMessage = (String) controller.viewer.getHashtable().get("errorMessage");
		
		if (errorMessage != null) {
			if (!ScreenRouter.exitOnError) {
				errorMessage += " " + StringResources.getString("press_any_key_to_continue");
			}
			
			drawMessageBox(graphics, errorMessage);
		}
		
		if (done)
			drawMessageBox(graphics, StringResources.getString("last_record") + " " + StringResources.getString("press_any_key_to_continue"));	
		
		// running marks a thread not yet started. Clearing it here starts each Thread once, since
		// start cannot be called twice.
		if (scrollThread != null)
			if (running) {
				scrolling = true;
				running = false;
				scrollThread.start();
			}
	}

	private void setStyleFont(Graphics graphics, int charIndex) {
		// Type -1 keeps the current font and colour. Types 0 and 1 change only the font, so the
		// colour of an earlier tag stays.
		int fontType = textSource.getTagType(charIndex);
		if (fontType == -1)
			return;
		
		switch (fontType) {
		case 3:
			graphics.setColor(0, 0, 255);
			graphics.setFont(underlinedFont);
			break;
		case 1:
			graphics.setFont(italicFont);
			break;
		case 0:
			graphics.setFont(boldFont);
			break;
		case 4:
			// Counts bold-underlined runs; paint uses the count's digit length when looking back
			// for ':'.
			linkCounter++;
			graphics.setColor(0x83, 0x01, 0x76);
			graphics.setFont(boldUnderlinedFont);
			break;
		default:
			graphics.setColor(0);
			graphics.setFont(plainFont);
			break;
		}
	}

	/**
	 * Static, so the marquee position carries over between viewers.
	 */
	private static int marqueeX = 10;
	 
	private void drawTitleBar(Graphics graphics) {
		int margin = boldFont.stringWidth("W") * 2;
		
		graphics.setClip(0, 0, screenWidth, boldFont.getHeight() + 2);
		graphics.setColor(0xffffff);		
		graphics.fillRect(0, 0, screenWidth, boldFont.getHeight() + 2);
		graphics.setFont(boldFont);
		graphics.setColor(0);
		graphics.setClip(margin, 0, screenWidth - 2*margin, boldFont.getHeight() + 2);

		if (!Thread.currentThread().equals(thread) && !running && !scrolling)
			graphics.drawString(heading, screenWidth/2, 2, Graphics.HCENTER | Graphics.TOP);
		else {
			graphics.drawString(heading, marqueeX, 2, Graphics.LEFT | Graphics.TOP);

			// Move the title left and restart from the right edge once it has scrolled out
			marqueeX = marqueeX + boldFont.stringWidth(heading) - margin == 0? screenWidth - margin : marqueeX - 1;
		}
	}

}
