/*
 * Multi-tap text entry over the digit keys. Each key 0–9 selects a row of a byte table, repeated
 * presses step a cursor along that row, and the chosen cell is handed to a TextScreen or
 * ListScreen target through selectIndex. A pending cell is committed when another digit is pressed
 * or '#' switches mode, and each press also schedules a ResetTask 1000 ms later. In shift mode a
 * single press commits a fixed cell at once. paint draws the pending row as a strip of cells.
 * setTarget must run first, since it fixes the target, its type and the starting mode.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class KeypadInput {
    /**
     * '#' cycles these modes in the order shift, uppercase, lowercase, then back to shift.
     * Uppercase reads keyTableFirst or keyTableSecond according to tableMode, and lowercase reads
     * keyTableThird.
     */
    static final byte KEYPAD_LOWERCASE = 0;
    static final byte KEYPAD_SHIFT = 1;
    static final byte KEYPAD_UPPERCASE = 2;

    private static final byte TABLE_PRIMARY = 0;
    private static final byte TABLE_SECONDARY = 1;

    /**
     * Values of targetType that decide which class target is cast to; any other value makes
     * notifyTarget and repaintTarget do nothing.
     */
    static final byte TARGET_TEXTSCREEN = 3;
    static final byte TARGET_LISTSCREEN = 4;

    private MBook book;
    private Timer timer;
    
    /**
     * Row i holds the cells for digit key i.
     */
    private final byte[][] keyTableFirst = 
	{
                    { -33, -75, -32},
                    {-37, -48, -50, -41, -58, -57, -52, -74, -64, -59, -65, -43, -54, -51, -47, -63, -62, -61, -60, -56, -55, -46, -45, -44, -42},
                    {35,38,4,42,-29, -73},
                    {0,-27, -25, 34, -31, 't', 's', -72},
                    {65,67,70,74,-71},
		{10,59,12,61,63,-70},
                    {7,48,52,56,-69},
                    {23,26,28,30,-68},
                    {93,96,100,104,108,20,-67},
                    {78,82,85,89,-66},
	};

    private final byte[][] keyTableSecond = 
	{
                    { -33, -75, -32},
                    { -51, -54, -52, -43, -65, -59, -41, -48, -47, -50, -58, -57, -37, -74},
                    {7,48,52,56,-73},
                    {0,-27, -25, 34, 35, 38, 4, 42, -72},
                    {78,82,85,89,-71},
		{65,67,70,74,-70},
                    {10,59,12,61,63,-69},
                    {26,30, 't', 's', -31, -29, -68},
                    {20,23,28,-67},
                    {93,96,100,104,108,-66},
	};
    
    private final byte[][] keyTableThird = 
		{
                    { -33, -85, -32},
                    {-51, -53, -42, -65, -84, -41, -59, -52, -37, -58, -57, -48, -47, -60, -50, -61, -56, -63, -55, -46, -45, -44, -64, -62, -36, -35, -43},
                    {-111, -110, -109, -83},
                    {-108, -107, -106, -82},
                    {-105, -104, -103, -81},
		{-102, -101, -100, -80},
                    {-99, -98, -97, -79},
                    {-96, -95, -94, -93, -78},
                    {-92, -91, -90, -77},
                    {-89, -88, -87, -86, -76},
	};


    private byte inputMode;
    private byte tableMode;
    private int cursorIndex;
    private GlyphFont titleFont;
    /**
     * Key code of the row being cycled, or Integer.MAX_VALUE when there is none. No key equals
     * that value, so the next digit always starts a fresh cycle.
     */
    private int lastKey;
    private boolean active;
    /**
     * True while a multi-tap cell is shown but not yet handed to the target.
     */
    private boolean keyPending;
    private BlinkTask2 blinkTask;
    private ResetTask resetTask;
    private boolean busy;
    private Object target;
    private byte targetType;

    public KeypadInput(MBook book)
    {
        this.book = book;
        
        this.titleFont = this.book.titleFont;
        
        Settings.defaultTableMode = 0;
        
        this.timer = new Timer();
    }
    
    /**
     * Uppercase measures the row in the table chosen by tableMode; every other mode measures
     * keyTableThird.
     */
    private byte getGroupSize(byte group)
	{
		int itemsLength = 0;

		if(inputMode == KEYPAD_UPPERCASE)
		{
			switch (tableMode) {
			case TABLE_PRIMARY:
				itemsLength = keyTableFirst[group].length;
				break;
			case TABLE_SECONDARY:
				itemsLength = keyTableSecond[group].length;
				break;
			}
		}
		else
		{
			itemsLength = keyTableThird[group].length;
		}
		return (byte) itemsLength;
	}
    
    /**
     * Passes lastKey to the target's selectIndex while cursorIndex still holds the chosen
     * position, which is why callers reset the cursor only after this call.
     */
    private void notifyTarget() 
    {
        switch (targetType) 
        {
        case TARGET_TEXTSCREEN:
            ((TextScreen) target).selectIndex(lastKey, false);
            break;
        case TARGET_LISTSCREEN:
            ((ListScreen) target).selectIndex(lastKey, false);
            break;
        }
    }
    
    private void repaintTarget() 
    {		
		switch (targetType) {
			case TARGET_LISTSCREEN:
				((ListScreen) target).repaint();
				break;
			case TARGET_TEXTSCREEN:
				((TextScreen) target).repaint();
				break;
		}
	}
    
    /**
     * Commits any pending cell, applies the mode and clears the cursor. A mode that is neither -1
     * nor one of the three constants leaves inputMode unchanged but still commits and clears.
     */
    private void resetInput(byte mode) 
    {
        // The commit below replaces the one the pending timeout would make.
        cancelReset();
        if (keyPending) 
        {
            notifyTarget();
            keyPending = false;
        }

        // -1 cycles to the next mode
        if (mode == -1) 
        {
        	switch (inputMode) 
        	{
	            case KEYPAD_SHIFT:
	                inputMode = KEYPAD_UPPERCASE;
	                break;
	            case KEYPAD_UPPERCASE:
	                inputMode = KEYPAD_LOWERCASE;
	                break;
	            case KEYPAD_LOWERCASE:
	                inputMode = KEYPAD_SHIFT;
	                break;                    
                }            
        }
        else if (mode == KEYPAD_SHIFT || mode == KEYPAD_UPPERCASE || mode == KEYPAD_LOWERCASE) 
            inputMode = mode;
        
        cursorIndex = 0;
        lastKey = Integer.MAX_VALUE;
    }
    
    public final void stopBlink() 
    {
        if (blinkTask != null) 
        {
            blinkTask.cancel();
            blinkTask = null;
        }
    }
    
    /**
     * Calling stopBlink first keeps at most one BlinkTask2 scheduled; it runs every 500 ms,
     * starting 500 ms from now.
     */
    public final void startBlink() 
    {
        stopBlink();
        
        if (blinkTask == null) 
        {
            blinkTask = new BlinkTask2(this);
            timer.schedule(blinkTask, 500, 500);
        }
    }
    
    public final void cancelReset() 
    {
        if (resetTask != null) 
        {
            resetTask.cancel();
            resetTask = null;
        }
    }
    
    /**
     * Any key other than '#' that maps outside 0–9 is ignored; '*' gives 42−48 = −6, for example.
     */
    public final void handleKey(int key) 
    {	
		switch (key) 
		{
			case '#':
				resetInput((byte) -1);
				break;
			default:
				byte group = (byte) (key - '0');
				if (group >= 0 && group <= 9) {
					stopBlink();
					book.selectOption.onKeyInput();

					if (inputMode == KEYPAD_UPPERCASE
							|| inputMode == KEYPAD_LOWERCASE) {
						// The same key again advances along the row and wraps: in a row of 6,
						// presses give cursorIndex 0, 1, 2, 3, 4, 5 and then 0 again. A different
						// key first commits the old cell.
						if (keyPending) {
							if (lastKey == key) {
								cursorIndex++;
								if (cursorIndex >= getGroupSize(group)) {
									cursorIndex = 0;
								}
							} else {
								notifyTarget();
								cursorIndex = 0;
								lastKey = key;
							}
						} else {
							cursorIndex = 0;
							lastKey = key;
						}

						// Each press restarts the 1000 ms ResetTask, so the delay counts from the
						// last press.
						cancelReset();
						if (resetTask == null) {
							resetTask = new ResetTask(this);
							timer.schedule(resetTask, 1000);
						}

						keyPending = true;
						repaintTarget();

					} else if (inputMode == KEYPAD_SHIFT) {
						// Key 0 takes index 1, and key 1 under the primary table takes index 7.
						// Other keys take the last entry of their row; key 5 under the primary
						// table, for example, takes index 5 of a 6-entry row.
						switch (tableMode) {
						case TABLE_PRIMARY:
							if (group == 0) {
								cursorIndex = 1;
							} else if (group == 1) {
								cursorIndex = 7;
							} else {
								cursorIndex = keyTableFirst[group].length - 1;
							}
							break;
						case TABLE_SECONDARY:
							if (group == 0) {
								cursorIndex = 1;
							} else {
								cursorIndex = keyTableSecond[group].length - 1;
							}
							break;
						}

						// The cell must be held in lastKey and cursorIndex during notifyTarget and
						// is cleared right after, so no cell stays pending in shift mode.
						lastKey = key;
						notifyTarget();
						cursorIndex = 0;
						lastKey = Integer.MAX_VALUE;
						repaintTarget();
					}
				}
				break;
		}
	}

    
    /**
     * Expects lastKey to be a digit key, as it is while a cell is pending. Each cell is as wide as
     * the font's 'F' plus 5. The strip is centred on screen and laid out right to left, so cursor
     * index 0 is the rightmost cell.
     */
    public final void paint(Graphics g) 
    {
        byte group = (byte) (lastKey - '0');
        byte groupSize = getGroupSize(group);

        byte[] sample = { 'F' };
        byte cellWidth = (byte) (book.bitMixer.stringWidth(sample, 0, 1) + 5);

        short usableWidth = (short) (Settings.screenWidth - (Settings.padding << 1));

        short cellHeight = titleFont.glyphHeights[Settings.fontIndex];
        short y = (short) ((Settings.screenHeight - cellHeight) / 2);

        byte visibleCount = (byte) (usableWidth / cellWidth);
        // When the whole row fits, 6 cells with cursorIndex 0 highlight cell 5, the rightmost,
        // which shows charIndex 6−6+0 = 0.
        byte selectedIndex = (byte) (groupSize - (cursorIndex + 1));
        byte offset = 0;

        // A row wider than the screen scrolls a window of visibleCount cells by offset. With 25
        // entries, 10 visible and cursorIndex 12, selectedIndex is −3 and offset becomes 4, so
        // highlighted cell 1 shows 10−2+4 = 12. At cursorIndex 24 an offset of 16 would pass the
        // end, so it drops to 15 and cell 0 shows 24.
        if (groupSize > visibleCount) {
        	selectedIndex = (byte) (visibleCount - (cursorIndex + 1));
            if (selectedIndex <= 0) 
            {
                offset = (byte) (Math.abs(selectedIndex) + 1);

                if (offset + visibleCount > groupSize) 
                {
                    offset--;
                    selectedIndex = 0;
                } else {
                    selectedIndex = 1;
                }
            }
        } else {
            visibleCount = groupSize;
        }

        short startX = (short) ((Settings.screenWidth - (short) (cellWidth * visibleCount)) / 2);
        short ch = 0;

        g.setStrokeStyle(Graphics.SOLID);

        for (int i = 0; i < visibleCount; i++) 
        {
            int x = startX + i * cellWidth;
            int charIndex = visibleCount - (i + 1) + offset;
            int fillColor;
            
            if (i == selectedIndex) 
            {
                fillColor = Settings.selectedColor;
                g.setColor(Settings.selectedColor);
            } 
            else 
            {
                fillColor = Settings.normalColor;
                g.setColor(Settings.normalColor);
            }
            
            g.fillRect(x, y, cellWidth, cellHeight);
            g.setColor(Settings.borderColor);
            g.drawRect(x, y, cellWidth, cellHeight);
            
            if (inputMode == KEYPAD_UPPERCASE) 
            {
                switch (tableMode) 
                {
		            case TABLE_PRIMARY:
		                ch = keyTableFirst[group][charIndex];
		                break;
		            case TABLE_SECONDARY:
		                ch = keyTableSecond[group][charIndex];
		                break;
	            }
            }
            else
            {            	
            	ch = keyTableThird[group][charIndex];
            }
            
            // Table bytes are signed; adding 256 turns negatives into font indices in the range
            // 0–255.
            if (ch < 0) 
                ch += 256;

            // This value and the next are drawn as shapes rather than glyphs. This one is an
            // upright bar, a foot and a left-pointing triangle in black, measured in sixths of the
            // cell width and eighths of its height.
            if (ch == '\u00e0') 
            {
                byte w = cellWidth;
                short h = cellHeight;
                g.clipRect(x, y, w, h);

                int px = w / 6;
                int py = h / 8;

                g.setColor(0);
                g.fillRect(x+4*px, y+py, px, 4*py);
                g.fillRect(x+3*px, y+5*py, 2*px, py);
                g.fillTriangle(x+px, y+5*py+(py/2), x+3*px, y+4*py+(py/2), x+3*px, y+7*py-(py/2));
            }
            else if (ch == '\u00DF') 
            {
                byte w = cellWidth;
                short h = cellHeight;

                g.clipRect(x, y, w, h);
                // An 8-pixel-high black bar 8 px narrower than the cell has its top half repainted
                // in the cell colour, 4 px in from each side, leaving an open bracket.
                w = (byte) (w - 8);

                g.setColor(0);
                g.fillRect(x + (cellWidth - w) / 2, y + (h - 8) / 2, w, 8);
                g.setColor(fillColor);
                g.fillRect(x + (cellWidth - w) / 2 + 4, y + (h - 8) / 2, w - 8,
                        4);
            } 
            else 
            {
                // The font is one strip image, and glyphOffsets[ch] is the glyph's left edge while
                // the next entry is its end. Clipping to a centred box of that width and shifting
                // the image left by the offset shows only this glyph.
                int glyphWidth = titleFont.glyphOffsets[ch + 1] - titleFont.glyphOffsets[ch];
                int textWidth = cellWidth - glyphWidth;
                g.clipRect(x + (textWidth) / 2, y, glyphWidth, cellHeight);
                g.drawImage(titleFont.image, x + (textWidth / 2)
                        - titleFont.glyphOffsets[ch], y, 0);
            }
            // clipRect only narrows the existing clip, so the full-screen clip is restored after
            // every cell.
            g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
        }
    }

    public final boolean isBusy() 
    {
        return busy;
    }
    
    public final boolean isActive() 
    {
        return active;
    }

    public final void setActive(boolean active) 
    {
        this.active = active;
    }

    public final boolean isKeyPending() 
    {
        return keyPending;
    }
    
    public final void clearKeyPending(boolean flag) 
    {
        keyPending = false;
    }
    
    public final void resetCursor(int value) 
    {
        cursorIndex = 0;
    }

    public final void applyMode(byte mode) 
    {
        resetInput(mode);
    }
    
    public final int getInputMode() 
    {
        return inputMode;
    }

    public final void clearLastKey() 
    {
        lastKey = Integer.MAX_VALUE;
    }
    
    /**
     * Reads the cell at cursorIndex in the row for key. Uppercase and shift use the table chosen
     * by tableMode, and lowercase uses keyTableThird; any other state returns ' '.
     */
    public final char charAt(int key) 
    {
        char ch = ' ';
        byte group = (byte) (key - '0');
		if (inputMode == KEYPAD_UPPERCASE || inputMode == KEYPAD_SHIFT) {
			switch (tableMode) {
			case TABLE_PRIMARY:
				ch = (char) keyTableFirst[group][cursorIndex];
				break;
			case TABLE_SECONDARY:
				ch = (char) keyTableSecond[group][cursorIndex];
				break;
			}
		} else if (inputMode == KEYPAD_LOWERCASE) {
			ch = (char) keyTableThird[group][cursorIndex];
		}
        return ch;

    }

    /**
     * Resets all entry state for a new target and starts in uppercase with the default table.
     * notifyTarget and repaintTarget cast target according to ownerType, so the two must match.
     */
    public final void setTarget(Object obj, byte ownerType) 
    {
        target = obj;
        targetType = ownerType;
        
        active = false;
        keyPending = false;
        busy = false;
        
        tableMode = Settings.defaultTableMode;
        inputMode = KEYPAD_UPPERCASE;
        
        lastKey = Integer.MAX_VALUE;
        cursorIndex = 0;
    }

    /**
     * These static helpers reach private state from elsewhere in the package. activate ignores its
     * flag and always sets active, and releaseKey and resetCursorOf always return false and 0.
     */
    static boolean setBusy(KeypadInput input, boolean busy) {
		input.busy = busy;
		return busy;
	}

	static boolean peekBusy(KeypadInput input) {
		return input.busy;
	}
	
	static boolean activate(KeypadInput input, boolean flag) {
		input.active = true;
		return true;
	}
	
	static void repaintOwner(KeypadInput input) {
		input.repaintTarget();
	}
	
	static boolean releaseKey(KeypadInput input, boolean flag) {
		input.keyPending = false;
		return false;
	}
	
	static void notifyOwner(KeypadInput input) {
		input.notifyTarget();
	}
	
	static int resetCursorOf(KeypadInput input, int value) {
		input.cursorIndex = 0;
		return 0;
	}

}
