import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * An editable single-line text cell.
 *
 */
class Cell extends Canvas {

	int		width, height;
	Color		vColor, hColor;
	boolean		editable = true;
	String		text;
	String		visibleText;
	/**
	 * Sentinel for "no position"; mouseX is the caret x and mouse1X the selection anchor x, and
	 * either may hold this value.
	 */
	int		NULL = -999;
	int		mouseX = NULL;
	int		mouse1X = NULL;
	Font		font;		// font of the text in the cell
	/**
	 * Set only in paint, so caret, key and mouse handling rely on the cell having been painted at
	 * least once.
	 */
	FontMetrics	fm;
	int		currentChar;	// Number of current char
	int		current1Char;	// Number of current char of mouse1
	Color		bgColor = Color.white;
	Color		fgColor = Color.black;
	int		scrollingOffset;
	Color		textColor = Color.black;
	int		cursorX, cursorY;

	/**
	 * Creates a Cell instance.
	 *
	 * @param w		width of the cell
	 * @param h		height of the cell
	 */
	public Cell(int w, int h) {
		width = w;
		height = h;
		font = new Font("Helvetica", Font.PLAIN, 12);
	}

	/**
	 * Paints the cell.
	 *
	 * @param g 		a graphical context
	 */
	public void paint(Graphics g) {

		g.setColor(bgColor);
		// Starts at 1, so the top and left pixel rows keep whatever was drawn there.
		g.fillRect(1, 1, width - 1, height - 1);
		g.setColor(fgColor);
		g.setFont(font);
		fm = g.getFontMetrics();

		// The gray selection band is drawn only while both the caret and the anchor are set,
		// whichever of the two is further left.
		if ((mouse1X != NULL) && (mouseX != NULL)) {
			g.setColor(Color.gray);
			if (mouseX > mouse1X) {
				g.fillRect(mouse1X, 0, mouseX - mouse1X, height - 1);
			} else {
				g.fillRect(mouseX, 0, mouse1X - mouseX, height - 1);
			}
		}
		if (mouseX != NULL) {
			// The baseline (height + maxAscent) / 2 centres the text vertically; with height 20
			// and ascent 12 the caret runs from y 16 up to y 4.
			g.drawLine(mouseX, (height + fm.getMaxAscent()) / 2, mouseX, (height + fm.getMaxAscent()) / 2 - fm.getMaxAscent());
		}
		if (visibleText != null) {
			g.setColor(textColor);
			// This exact string is drawn flush left; all other text is indented by the width of
			// 'a', the left margin that the caret and scroll checks also use.
			if (visibleText.equals("T/F/?/G")) {
				g.drawString(visibleText, 0, (height + fm.getMaxAscent()) / 2);
			} else {
				g.drawString(visibleText, fm.charWidth('a'),(height + fm.getMaxAscent()) / 2);
			}
			// The colour resets after each paint, so setTextColor affects only the next repaint.
			textColor = Color.black;
		}

	}

	/**
	 * Sets font of the cell.
	 *
	 * @param f 		font
	 */
	public void setFont(Font f) {
		font = f;
		repaint();
	}

	/**
	 * Sets the "editable" atribute.
	 *
	 * @param e 		<b>true</b> if the cell is to be editable
	 */
	public void setEditable(boolean e) {
		editable = e;
	}

	/**
	 * Resets text to the value from the parameter.
	 *
	 * @param s 		new text
	 */
	public void resetText(String s) {
		text = s;
		visibleText = text;
		repaint();
	}

	/**
	 * Sets the color of the text.
	 *
	 * @param c 		the color
	 */
	public void setTextColor(Color c) {
		textColor = c;
	}

	/**
	 * Sets text in the cell to the string from the parameter.
	 *
	 * @param s 		new text
	 */
	public void setText(String s) {
		text = s;
		visibleText = text;
		if (visibleText != null) {
			// Re-applies the current scroll offset so edits keep the visible part scrolled.
			scrollText(scrollingOffset);
		}
		repaint();
	}

	/**
	 * Gets text from the cell.
	 *
	 * @return text of the cell
	 */
	public String getText() {
		 return text;
	}

	/**
	 * Sets the highlights of the cell on.
	 */
	public void setHiLight() {
		bgColor = Color.red;
		repaint();
	}

	/**
	 * Sets the highlights of the cell off.
	 */
	public void unsetHiLight() {
		bgColor = Color.white;
		repaint();
	}

	/**
	 * Sets dimentions for the cell.
	 *
	 * @param w 		new width of the cell
	 * @param h 		new height of the cell
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;
		repaint();
	}

	/**
	 * Shifts text inside cell when needed.
	 *
	 * @param o 		shift-to-index
	 */
	public void scrollText(int o) {
		int i;

		// Scrolling moves in steps of two characters; the caret and anchor shift by the widths of
		// the two characters crossing the left edge, but only when the caret lies past the new
		// offset.
		i = visibleText.length();
		if ((o <= text.length()) && (o >= 0)) {
			visibleText = text.substring(o,text.length());
			if ((currentChar - o) > 0) {
				if (scrollingOffset < o) {
					mouseX -= (fm.charWidth(text.charAt(o - 2)) + fm.charWidth(text.charAt(o - 1)));
					if (mouse1X != NULL) {
						mouse1X -= (fm.charWidth(text.charAt(o - 2)) + fm.charWidth(text.charAt(o - 1)));
					}
				} else if (scrollingOffset > o) {
					mouseX += (fm.charWidth(text.charAt(o)) + fm.charWidth(text.charAt(o + 1)));
					if (mouse1X != NULL) {
						mouse1X += (fm.charWidth(text.charAt(o)) + fm.charWidth(text.charAt(o + 1)));
					}
				}
			}
		}
		// The offset is stored even when it is outside 0..text.length().
		scrollingOffset = o;
		repaint();
	}

	/**
	 * Defines behaviour of the cell during mouse dragging.
	 *
	 * @param evt 		event
	 * @param x 		x-coordinate of the mouse
	 * @param y 		y-coordinate of the mouse	
	 * @return 		<b>true</b> to stop event in parent
	 */
	public boolean mouseDrag(Event evt, int x, int y) {

		// If mouse1X is not yet known, then set it
		if (mouse1X == NULL) {
			// The first drag event fixes the anchor at the caret position from the preceding
			// click.
			mouse1X = mouseX;
			current1Char = currentChar;
		}
		if (x >= (width - 1)) {	// If moved to the right of the visible text, extend it
			// Clamped so that stepping right by two stays within the text length.
			if (scrollingOffset > text.length() - 2) { // If moved outside text area
				scrollingOffset = text.length() - 2;
			}
			scrollText(scrollingOffset + 2);
		} else if (x < (fm.charWidth('a')) && scrollingOffset > 0) {	// moved to the left of scrolled text
			if (scrollingOffset < 2) {
				scrollingOffset = 2;
			}
			scrollText(scrollingOffset - 2);
		}
	        setCursor(x, y);
	        return true;

	}

	/**
	 * Defines behaviour of the cell in response to key presses.
	 *
	 * @param evt 		event
	 * @param key 		code of the pressed key
	 * @return 		always <b>false</b>
	 */
	public boolean keyDown(Event evt, int key) {

		// Printable ASCII is inserted at currentChar, and any selection is dropped.
		if ((key >= 32) && (key <= 126)) { // If it is a char, insert it in the text at the position
			mouse1X = NULL;
			mouseX += fm.charWidth(key);
			if (mouseX >= (width - 1)) { // scroll text if char inserted after last visible digit
				scrollText(scrollingOffset + 2);
			}
			if (getText() != null) {
				setText(getText().substring(0, currentChar) + (char) key + getText().substring(currentChar, getText().length()));
			} else {
				setText("" + (char) key);
			}
			currentChar++;
			return false;
		}
		// Backspace and delete both remove text before the caret, or the selected range.
		if ((key == Event.BACK_SPACE) || (key == Event.DELETE)) { // If the key is backspace or "delete"
			if (mouseX == mouse1X) {
				mouse1X = NULL;
			}
	    		if (mouse1X != NULL) {
				// Orders the pair so current1Char <= currentChar before the range is cut.
				if (current1Char > currentChar) {
					int tempChar = current1Char;
					current1Char = currentChar;
					currentChar = tempChar;
					int tempX = mouse1X;
					mouse1X = mouseX;
					mouseX = tempX;
				}
	    		}
	    		// At the start of the text with no selection, nothing is removed.
	    		if (currentChar > 0) {
				if (mouse1X != NULL) {
					setText(text.substring(0, current1Char) + text.substring(currentChar, text.length()));
					currentChar = current1Char;
					mouseX = mouse1X;
				} else {
					currentChar--;
					mouseX -= fm.charWidth(text.charAt(currentChar));
					setText(text.substring(0, currentChar) +
					text.substring(currentChar + 1, text.length()));
				}
	    		}
			if (mouseX < fm.charWidth('a')) {	// Scroll text if char deleted before visible text
				scrollText(scrollingOffset - 2);
			}
			mouse1X = NULL;
			repaint();
			return false;
		}

		if (key == Event.LEFT) {
			mouse1X = NULL;
			if (currentChar > 0) {
				currentChar--;
				mouseX -= fm.charWidth(text.charAt(currentChar));
				if (mouseX < fm.charWidth('a')) { 	// Scroll text if cursor moved before visible text
					scrollText(scrollingOffset - 2);
				}
			    repaint();
			}
			return false;
		}
		if (key == Event.RIGHT) {
			mouse1X = NULL;
			if (text != null && currentChar < text.length()) {
				mouseX += fm.charWidth(text.charAt(currentChar));
				if (mouseX >= (width - 1)) { 	// scroll text if cursor moved after last visible digit
					scrollText(scrollingOffset + 2);
				}
				currentChar++;
			    repaint();
			}
			return false;
		}
			
		if (key == Event.DOWN) {
			mouse1X = NULL;
			return false;
		}
		if (key == Event.UP) {
			mouse1X = NULL;
			return false;
		}

		// Any other key only clears the selection and is logged.
		mouse1X = NULL;
		System.out.println("Key pressed = " + key);
		return false;

	}

	/**
	 * Defines behaviour of the cell during mouse clicking.
	 *
	 * @param evt 		event
	 * @param x 		x-coordinate of the mouse
	 * @param y 		y-coordinate of the mouse	
	 * @return 		always <b>false</b>
	 */
	public boolean mouseDown(Event evt, int x, int y) {
		mouse1X = NULL;
		return setCursor(x, y);
	}

	/**
	 * Gets x-coordinate of the mouse curson.
	 *
	 * @return x-coordinate of the mouse curson
	 */
	public int getCursorX() {
		return cursorX;
	}

	/**
	 * Gets y-coordinate of the mouse curson.
	 *
	 * @return y-coordinate of the mouse curson
	 */
	public int getCursorY() {
		return cursorY;
	}

	/**
	 * Places the cursor and requests focus for the cell.
	 *
	 * @param oldX		x-coordinate of the mouse
	 * @param oldY		y-coordinate of the mouse
	 */
	public void setCurrent(int oldX, int oldY) {
		setCursor(oldX, oldY);
		requestFocus();
	}

	/**
	 * Resets the cell when losing focus.
	 */
	public void unsetCurrent() {
		mouseX = NULL;
		mouse1X = NULL;
		// Dropping focus clears the caret and selection and scrolls back to the first character.
		scrollingOffset = 0;	// pointer to first visible char from text
		visibleText = text;
		repaint();
	}

	/**
	 * Computes new cursor coordinates.
	 *
	 * @param x		x-coordinate of the mouse
	 * @param y		y-coordinate of the mouse
	 * @return always <b>false</b>
	 */
	public boolean setCursor(int x, int y) {

		int i, j, k = 0;
		boolean done = false;

		// A non-editable cell ignores clicks entirely, including the stored cursor coordinates.
		if (editable) {
			cursorX = x;
			cursorY = y;
			if (visibleText == null) {
				mouseX = fm.charWidth('a');
				currentChar = scrollingOffset;
			} else if (visibleText.length() == 0) {
				mouseX = fm.charWidth('a');
				currentChar = scrollingOffset;
			}
			else if (x > (fm.charWidth('a') +  fm.charWidth(visibleText.charAt(0)) / 2)) {
			    for (i = 1; i < visibleText.length(); i ++) {
				// Boundary i is chosen when x lies between the midpoints of characters i-1 and i;
				// with 'a' and each char 7 wide, x 16 in "abc" gives j 10 and k 17, so the caret
				// goes after 'a' at x 14.
				j = fm.charWidth('a') + fm.stringWidth(visibleText.substring(0, i - 1)) +
				   fm.charWidth(visibleText.charAt(i - 1)) / 2;
				k = fm.charWidth('a') + fm.stringWidth(visibleText.substring(0, i)) +
				   fm.charWidth(visibleText.charAt(i)) / 2;
				if ((x >= j) && (x <= k)) {
				   mouseX = fm.charWidth('a') + fm.stringWidth(visibleText.substring(0, i));
				   // Indices in visibleText are offset by scrollingOffset to index into text.
				   currentChar = i + scrollingOffset;
				   done = true;
				   break;
				}
			    }
			    if (done != true) {
				// Past the last midpoint the caret goes to the end of the visible text.
				mouseX = fm.charWidth('a') + fm.stringWidth(visibleText);
				currentChar = i + scrollingOffset;
			    }
			} else {
			    mouseX = fm.charWidth('a');
			    currentChar = scrollingOffset;
			}
			repaint();
		}
		return false;

	}

	/**
	 * Resets the cell when losing focus.
	 *
	 * @param evt 		event
	 * @param what 		argument for the event (not used)
	 * @return 		always <b>false</b>
	 */
	public boolean lostFocus(Event evt, Object what) {
		unsetCurrent();
		return false;
	}

	/**
	 * Defines minimum size of the cell.
	 *
	 * @return 		minimum size
	 */
	public Dimension minimumSize() {
		return new Dimension(width, height);
	}

	/**
	 * Defines preferred size of the cell.
	 *
	 * @return 		minimum size
	 */
	public Dimension preferredSize() {
		return minimumSize();
	}

}
