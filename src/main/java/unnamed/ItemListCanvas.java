/*
 * Draws a numbered, scrollable list of labels under a heading, highlights the selected row, and
 * passes keys to the owning BaseScreen through selectItem and handleCommand. A heading too wide
 * for the screen scrolls sideways on its own thread, which calls refresh every 100 ms. The
 * constructor or showNotify creates that thread, the first paint starts it, and hideNotify ends
 * it. paint also draws status text, the viewer's error message and dialogs over the list, and
 * scrollX is static, so every list shares one heading position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import mobi.calrero.ScreenRouter;

public final class ItemListCanvas extends BaseCanvas {

	/**
	 * Index of the first row drawn; rows above it are scrolled out of view.
	 */
	private int scrollOffset;
	private int visibleRows;
	private int selectedIndex;
	/**
	 * Set after a digit key selects a row; every key is ignored until reset clears it.
	 */
	private boolean keyLocked;
	private String[] items;
	private BaseScreen owner;
	/**
	 * Index of the selected row as of the last paint; the up and down keys compare it with
	 * scrollOffset and visibleRows.
	 */
	private int lastDrawnIndex;
	private Thread scrollThread = null;
	
	private boolean firstPaint = true;
	private int titleOffset = 0;
	
	private boolean scrolling = false;
	private boolean userKeyPressed = false;
	private boolean scrolledUp = false;
	private boolean scrolledDown = false;
	
	private static int scrollX = 10;
	
	public ItemListCanvas(String[] labels, BaseScreen form) {
		if (labels != null) {
			this.items = new String[labels.length];
			
			for (int i =0; i<labels.length; i++) {
				String item = labels[i];

				int number;
				
				// Rows are numbered like the keypad: indices 0 to 8 get 1 to 9 and index 9 gets 0,
				// so "Art" at index 2 becomes " 3. Art".
				if (i == 9) { number = 0; }
				else { number = i+1; }

				items[i] =  " " + number + ". " + item;
			}
		}
		owner = form;
		
		int fontheight = boldFont.getHeight();
		lineHeight = (short) fontheight;
		// A first estimate only; paint recomputes it from the space left below the heading.
		visibleRows = screenHeight / fontheight;
		// Each new list restarts the heading at three widths of "W" from the left.
		ItemListCanvas.scrollX = boldFont.stringWidth("W") * 3;
		if (labels != null) {
			if ("bookmarks.mobi".equals(form.getTargetPage())) {
				heading = StringResources.getString("bookmarks");
			}
			else if ("titles.mobi".equals(form.getTargetPage())) {
				heading = StringResources.getString("choose_title");
			}
			else if ("menu.mobi".equals(form.getTargetPage())) {
				heading = StringResources.getString("main_menu");
			}
			else if (BaseScreen.mode == 1) {
				heading = form.viewer.title.getTitle();
			}
			else {
				heading = StringResources.getString("app_title");
			}
			
			// The thread is only created here; running marks it as waiting to be started by paint.
			if (boldFont.stringWidth(heading) > screenWidth - boldFont.stringWidth("W") * 6) {
				scrollThread = new Thread(this);
				this.thread = this.scrollThread;
				running = true;
			}
		}
	}
	
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void run() {
		// The loop runs while this is the title thread or scrolling is set; hideNotify clears both.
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
		// A title thread ended by hideNotify is replaced, and the next paint starts it.
		if (scrollThread != null && thread == null) {
			scrollThread = new Thread(this);
			this.thread = this.scrollThread;
			running = true;
		}
	}

	protected final void hideNotify() {
		// The title thread ends once the list leaves the screen. MicroEmulator hides a screen that
		// is set again after showing it, so a list still shown keeps its thread.
		if (!isShown()) {
			this.thread = null;
			scrolling = false;
		}
	}
	
	/**
	 * Owners call this when a selection falls outside the list, so keys work again and the
	 * highlight returns to the top.
	 */
	public final void reset() {
		this.keyLocked = false;
		selectedIndex = 0;
	}

	/**
	 * Handles what to do when a key is pressed. Generally this function will ask the owner list what
	 * to do when a certain key is pressed. This way each canvas can be dynamic.
	 */
	protected final void keyPressed(int keyCode) {
		// While an error is shown, any key dismisses it, or exits the application when exitOnError
		// is set.
		if (super.errorMessage != null) {
			if (ScreenRouter.exitOnError) {
				ScreenRouter.exitOnError = false;
				owner.viewer.exitApp();
				return;
			}
			else {
				clearError(owner);
				return;
			}
		}

		if (this.items == null || this.items.length == 0) { return; }

		String keyName = getKeyName(keyCode);
		int action = getGameAction(keyCode);
		
		// State 1 is the loading screen, during which keys do nothing.
		if (state == 1) { return; }
		
		if (super.errorMessage != null) { return; }

		synchronized(this) {
			if (keyLocked) { return; }
			// Left and right are ignored unless their key names are 4 or 6, which then count as
			// digits.
			if ((keyCode == this.getKeyCode(LEFT) || keyCode == this.getKeyCode(RIGHT))
					&& !(keyName.equals("4") || keyName.equals("6"))) {
				return;
			}
			// fire on key 5 is handled below as a number key
			else if (action == FIRE && keyCode != KEY_NUM5) {
				// FIRE confirms a pending exit or delete instead of selecting the highlighted row.
				if (MenuScreen.exiting || Preferences.deleting) {
					if (MenuScreen.exiting) {
						MenuScreen.exiting = false;
						owner.viewer.exitApp();
					}
					else {
						if (Preferences.deleting) {
							owner.handleCommand(18);
						}
					}
					return;
				}
				
				owner.selectItem(selectedIndex);
				return;
			}

			boolean keyTrapped = false;
		
			if (keyCode == KEY_STAR) {
				owner.handleCommand(16);
			}
			else if (keyCode == KEY_NUM0 ||
					 keyCode == KEY_NUM1 ||
					 keyCode == KEY_NUM2 ||
					 keyCode == KEY_NUM3 ||
					 keyCode == KEY_NUM4 ||
					 keyCode == KEY_NUM5 ||
					 keyCode == KEY_NUM6 ||
					 keyCode == KEY_NUM7 ||
					 keyCode == KEY_NUM8 ||
					 keyCode == KEY_NUM9 ||
					 keyName.equals("2") ||
					 keyName.equals("4") ||
					 keyName.equals("6") ||
					 keyName.equals("8")) {
				selectedIndex = digitValue(keyCode);
				// digitValue gives -1 for a key with no row, and then nothing is selected.
				keyTrapped = selectedIndex != -1;
			}
			else if (action == UP) {
				this.userKeyPressed = true;
				boolean itemMoved = false;
				
				// When the highlight is at the top of the view and the view is scrolled, the view
				// moves up one row.
				if (this.lastDrawnIndex <= this.scrollOffset && this.scrollOffset > 0) {
					scrollOffset--;
					this.scrolledUp = true;
				}
				else if (this.scrolledDown && this.scrollOffset <= 0) {
					this.scrolledDown = false;
					refresh();
				}
				
				if (scrollOffset == 0 && this.titleOffset < 0) {
					titleOffset += lineHeight;
				}
				
				if (selectedIndex > 0) {
					itemMoved = true;
					selectedIndex--;
				}

				if (itemMoved) {
					refresh();
				}
				
				return;
			}
			else if (action == DOWN) {
				this.userKeyPressed = true;
				int itemsSize = items.length;
				boolean itemMoved = false;
				
				// When the highlight is on or past the last visible row and rows remain below, the
				// view moves down one row.
				if (this.lastDrawnIndex >= visibleRows - 1 && this.lastDrawnIndex < itemsSize
						&& scrollOffset <= itemsSize - visibleRows) {
					this.scrolledDown = true;
					scrollOffset++;
					itemMoved = true;
				}
				else if (this.scrolledUp && this.scrollOffset > 0) {
					this.scrolledUp = false;
					refresh();
				}
				
				if (selectedIndex + 1 < items.length) {
					itemMoved = true;
					selectedIndex++;
				}
				
				if (itemMoved) {
					refresh();
				}

				return;
			}
			
			// After a short pause to show the highlight, keys lock and the digit becomes a row as
			// the constructor numbered it: 0 picks row 9, and any other n picks row n-1, so a
			// value of 3 picks row 2.
			if (keyTrapped) {
				repaint();
				
				try { Thread.sleep(75); } catch (InterruptedException e) {}
		
				this.keyLocked = true;
				
				if (selectedIndex == 0) {
					selectedIndex = 9;
				}
				else {
					selectedIndex--;
				}
				
				owner.selectItem(selectedIndex);
			}
		}
	}


	protected final void keyRepeated(int keyCode) {
		// Held up and down keys repeat as presses; other held keys are ignored.
		int action = getGameAction(keyCode);

		switch (action) {
		case DOWN:
		case UP:
			keyPressed(keyCode);
			break;
		default:
			break;
		}
	}

	public final int getItemCount() {
		return items.length;
	}
	
	protected final void paint(Graphics g) {
		// The screen is cleared unless only the heading is scrolling and no key was pressed, so
		// timer paints redraw just the heading.
		if (!scrolling || this.userKeyPressed) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, getHeight());
			g.setColor(0, 0, 0);
			g.setFont(plainFont);
		}
		
		if (state == 1) {
			String message = StringResources.getString("loading");
			g.drawString(message, screenWidth/2, screenHeight/2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		
		// The first paint always starts with the top row selected.
		if (firstPaint) {
			selectedIndex = 0;
			firstPaint = false;
		}
		
		if (heading != null && thread == null) {
			drawTitle(g);
		}
		else if (heading != null && thread != null && scrolling) {
			drawTitle(g);
			if (!userKeyPressed) { return; }
			userKeyPressed = false;
		}
		
		int x = 5;
		// The list starts one bold line below the top, under the heading.
		int y = boldFont.getHeight() + 2;
		y = y + titleOffset; // to make the title not obstruct the view
		
		if (super.statusText != null) {
			// Status text also starts a heading thread that is waiting, then replaces the list.
			if (scrollThread != null && running) {
				scrolling = true;
				running = false;
				scrollThread.start();
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			// the reason of a notice, drawn below it until a key clears it
			if (super.errorMessage != null) {
				g.drawString(errorMessage, screenWidth / 2, y + 5 + this.lineHeight, Graphics.TOP | Graphics.HCENTER);
			}
			y = drawWrappedText(g, 20, super.statusText, screenWidth - 10, x, y);
			return;
		}
		
		// Rows that fit below the heading with one line kept free at the bottom.
		this.visibleRows = (screenHeight - y - lineHeight) / lineHeight;
		
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = scrollOffset; i < this.items.length; i++) {
			String item = items[i];
	
			if (selectedIndex == i) {
				g.setColor(0, 0, 255);
				g.setFont(boldFont);
				y = drawWrappedText(g, 20, item, screenWidth - 10, x, y);
				this.lastDrawnIndex = i;
			}
			else {
				g.setColor(0, 0, 0);
				g.setFont(plainFont);
				
				// An unselected row wider than the screen is cut one character at a time until its
				// width reaches the screen width, and its last three characters become "..."; the
				// selected row wraps instead.
				if (plainFont.stringWidth(item) > screenWidth) {
					int current = 0;
					int position = 0;
					StringBuffer truncated = new StringBuffer();
					while (position < item.length()) {
						char a = item.charAt(position);
						current = current + plainFont.stringWidth("" + a);
						if (current >= screenWidth) { break; }
						truncated.append(a);
						position++;
					}
					// Remove the length of ...
					truncated.delete(truncated.length() - 3, truncated.length()).append("...");
					item = truncated.toString();
				}
				
				g.drawString(item, x, y, Graphics.TOP | Graphics.LEFT);
			}
			
			y += lineHeight + 2;
		}
		
		// show error here instead of queueing
		super.errorMessage = (String) owner.viewer.getHashtable().get("errorMessage");
		if (errorMessage != null) {
			if (!ScreenRouter.exitOnError) {
				errorMessage += (" " + StringResources.getString("press_any_key_to_continue"));
			}
			owner.removeMenuCommands();
			drawMessageBox(g, errorMessage);
		}
		if (dialogShown) {
			owner.removeMenuCommands();
			drawMessageBox(g, dialogText);
		}
		
		// The scroll thread starts at the first paint, not in the constructor, so the title
		// scrolls only once the canvas is on screen; running makes sure start() is called
		// only once.
		if (scrollThread != null && running) { // causes startup scroll
			scrolling = true;
			running = false;
			scrollThread.start();
		}
	}
	
	public final void setErrorMessage(String message) {
		errorMessage = message;
	}
	
	public final void setNotice(String message) {
		statusText = message;
	}

	private void drawTitle(Graphics g) {
		// Margin of two "W" widths kept clear at each side of the heading.
		int margin = boldFont.stringWidth("W")<<1;

		g.setClip(0, 0, screenWidth, boldFont.getHeight() + 2);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, boldFont.getHeight() + 2);
		g.setFont(boldFont);
		g.setColor(0);
		g.setClip(margin, 0, screenWidth - (margin<<1), boldFont.getHeight() + 2);
		// The heading moves only on its thread or while scrolling is pending; otherwise it is
		// drawn centred.
		if (Thread.currentThread().equals(this.thread) || running || scrolling) {
			g.drawString(heading, scrollX, 2, Graphics.TOP | Graphics.LEFT);
			// move the title left, wrapping it around once it has passed the margin
			ItemListCanvas.scrollX = scrollX + boldFont.stringWidth(heading) - margin == 0 ? screenWidth - margin : scrollX - 1;
		}
		else {
			g.drawString(heading, screenWidth/2, 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
