/*
 * Implements a text item that takes phone-keypad multi-tap input directly on the canvas, and
 * otherwise hands editing to a native TextBox. The constraint bits given to the constructor choose
 * password masking, digit-only, decimal and e-mail behaviour and the key table in use. Key presses
 * flow from handleKey into mode toggling, multi-tap entry, clearing or caret navigation. A
 * multi-tap character stays pending in the text until another key arrives, the mode changes, or
 * animate commits it after a second without key presses. layoutText rebuilds the wrapped lines and
 * the caret's line, offset and pixel position, and navigation then updates those fields step by
 * step.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Acts as the command listener of its own TextBox, so its OK and Cancel commands come back to
 * commandAction.
 */
public final class TextField extends TextItem implements CommandListener {

    public static final String hashChars = null;

    /**
     * Key table used in e-mail mode, indexed by the digit of the key pressed: keys 0 and 1 cycle
     * through address symbols, and the others give their letters followed by the digit.
     */
    private static final String[] symbolKeyTable = new String[] {
    		".-_@!#$%&'*+/=?^`{|}~0",
    		".-_@!#$%&'*+/=?^`{|}~1",
            "abc2",
            "def3",
            "ghi4",
            "jkl5",
            "mno6",
            "pqrs7",
            "tuv8",
            "wxyz9"
    };

    /**
     * Default multi-tap table indexed by the digit of the key pressed; each repeated press of the
     * same key moves one character further along the string and wraps to its start, so three quick
     * presses of key 2 give 'c'.
     */
    public static final String[] keyTable = new String[] {
    		" 0",
            ".,!?\u00BF:/()@_-+1\'\";",
            "abc2\u00E1\u00E2\u00E6\u00E4\u00E0\u00E5",
            "def3\u00E9\u00EA\u00EB\u00E8",
            "ghi4\u00EF\u00EE\u00EC\u00ED",
            "jkl5",
            "mno6\u00F1\u00F3\u00F4\u00F6\u00F2",
            "pqrs7\u00df",
            "tuv8\u00FC\u00FA\u00FB\u00F9",
            "wxyz9"
    };

	/**
	 * The multi-tap character currently on show; it is already inserted into the text at caretPos,
	 * and the caret only moves past it once it is committed.
	 */
	public char pendingChar = 0;
	/**
	 * Sentinel meaning that no character is pending; every pending check compares against it.
	 */
	private char emptyChar = 0;
    
    public boolean caretVisible;
    /**
     * Time of the last caret blink toggle, so that animate flips caretVisible at most once every
     * 500 ms.
     */
    private long lastBlinkTime;
	/**
	 * Separates several addresses in one e-mail field; isAllowedChar checks only the address under
	 * the caret.
	 */
	public char separatorChar = ';';
	public String title;
	private int maxSize;
    private boolean passwordMode;
    /**
     * Unmasked text in password mode, while the inherited text holds one asterisk per character.
     */
    private String passwordText;
    private boolean numericMode;
    private boolean emailMode;
    public boolean blinkEnabled = true;
    public boolean nonEditable;
    private int constraints;
    /**
     * One of ABC, INCAP, UPPER, NUMERIC or NATIONAL; it decides letter case, direct digit entry
     * and the indicator label.
     */
    public int inputMode;
    /**
     * When true, the next multi-tap letter is upper-cased; it is set at the start of an INCAP
     * field and after spaces or full stops.
     */
    private boolean capitalizeNext;
    private boolean indicatorEnabled = true;
    private String currentLine; // the current wrapped line of text
    /**
     * Caret offset within currentLine, which is the line at lineIndex in wrappedLines.
     */
    private int lineOffset;
    private int lineIndex;
    private int lineHeight;
    private int lineWidth;
    /**
     * Caret pixel position relative to the item, derived from the text width of the line prefix
     * and from lineIndex times lineHeight.
     */
    private int caretX;
    private int caretY;
    /**
     * Caret index in the whole text; it must stay in step with lineIndex and lineOffset, which
     * navigation updates separately.
     */
    private int caretPos;
    /**
     * True from handleKey until handleKeyUp; while it is set, animate neither commits a pending
     * character nor ignores clear-key repeats.
     */
    private boolean keyHeld;
    
    public long lastKeyTime;
    /**
     * Width of the pending character, used to draw its inverted block and to advance caretX when
     * it is committed.
     */
    private int charWidth;
    /**
     * Last multi-tap key and the current position in that key's string; a press of a different key
     * restarts the cycle at zero.
     */
    private int lastKey;
    private int cycleIndex;
    /**
     * Guards the pending-character state shared by the key handlers and animate.
     */
    public final Object lock = new Object();

	private String[] activeKeys;
    /**
     * digitsOnly blocks letter multi-tap and the # mode toggle; decimalAllowed lets # or * insert
     * one '.'.
     */
    private boolean digitsOnly;
    private boolean decimalAllowed;
    
    static private int clearPriority = 0x08;
    static {
        new Command("Clear", Command.ITEM, clearPriority);
    }
    private TextBox textBox;
    /**
     * Counts key repeats of the clear key; animate deletes a word at every third count and clears
     * the whole field from the ninth on.
     */
    private long backspaceHoldCount;
    /**
     * The laid-out lines, each with the one space, tab or newline that ended it appended, so their
     * lengths add up to the text length.
     */
    private String[] wrappedLines;

    public TextField(String lbl, String txt, int maxSize, int constraints) {
    	this(lbl, txt, maxSize, constraints, null);
    }

    /**
     * Reads the password and numeric bits, then lets setConstraints work out the full mode before
     * the initial text is stored.
     */
    public TextField(String lbl, String txt, int maxSize, int constraints, Style style) {
    	super(lbl, null, 3, style);

        this.constraints = constraints;
        this.maxSize = maxSize;
        title = (lbl != null) ? lbl : "Input";
        if ((constraints & 0x10000) == 0x10000) { // password
            passwordMode = true;
        }

        if (((constraints & 2) == 2) && // numeric
            ((constraints & 5) != 5)) { // but not decimal
            numericMode = true;
        }

        // setConstraints must run before setString so that passwordMode is settled before the text
        // is masked.
        setConstraints(constraints);
        setString(txt);
    }

    /**
     * Built lazily on the first showEditor call; in password mode it receives the real text rather
     * than the asterisks.
     */
    private void createTextBox() {
        String text = passwordMode ? passwordText : this.text;

        textBox = new TextBox(title, text, maxSize, constraints);
        textBox.addCommand(Commands.okCommand);
        if (!nonEditable) {
            // A non-editable field gets only OK, so commandAction never needs to restore its text.
            textBox.addCommand(Commands.cancelCommand);
        }
        textBox.setCommandListener(this);
    }

    /**
     * Returns the unmasked text, or an empty string instead of null.
     */
    public final String getText() {
    	return passwordMode
    		? passwordText == null ? "" : passwordText
			: text == null ? "" : text;
    }

    /**
     * Keeps the TextBox, the masked copy and the caret in step; inserting one character leaves
     * caretPos for the caller to move.
     */
    public final void setString(String text) {
    	int len;

    	if (textBox != null) {
            textBox.setString(text);
        }

        // In password mode the real text is kept aside and only asterisks of the same length reach
        // setText and the layout.
        if (passwordMode) {
            passwordText = text;
            len = text == null ? 0 : text.length();

            if (len != 0) {
            	StringBuffer buf = new StringBuffer(len);
                for (int i = 0; i < len; i++) {
                	buf.append('*');
                }
                text = buf.toString();
            }
        }

        if (text == null) {
            caretPos = lineIndex = lineOffset = caretX = caretY = 0;
        } else if (caretPos == 0 && (this.text == null || this.text.length() == 0) // first character in empty field
        		|| caretPos > text.length() // deletion of multiple characters
        		|| (this.text != null && text != null && text.length() > this.text.length()+1)) { // append
	            caretPos = text.length();
        }

        setText(text);

        // An empty field in INCAP mode arms capitalization again, so the next first letter is
        // upper-case.
        if ((text == null || text.length() == 0) && inputMode == INCAP) {
            capitalizeNext = true;
        }
    }

    private int getLength() {
        return text == null ? 0 : text.length();
    }

    /**
     * Without a pending layout only the index is stored, and layoutText later maps it onto lines;
     * otherwise it is mapped here at once.
     */
    private void setCaretPosition(int pos) {
        if (!needsLayout) {
            caretPos = pos;
        } else {
        	if (lines == null) {
        		return;
        	}
    	    int i = 0, j = 0, k = 0;
    	    String line = null;

    		// find the line and character offset that corresponds to this position
        	for (int index = 0; index < lines.length; index++) {
                line = lines[index];
                k += line.length();
                if (k >= pos) {
                	i = index;
                	j = line.length() - (k - pos);
                    break;
                }
            }

            lineIndex = i;
            lineOffset = j;
            line = lines[i];
            caretX = getTextWidth(lineOffset < line.length() ? line.substring(0, lineOffset) : line);

            // Scrolls to the caret's line, since the viewport is one line high.
            scrollY = caretY = lineIndex * lineHeight;
			invalidate();
		}
	}


    /**
     * The low 16 bits hold the input type, and the higher bits are flags. Types 2 and 3 make the
     * field digits-only, 5 adds decimal entry, and 1 switches to the e-mail key table.
     */
    private void setConstraints(int constraints) {

    	this.constraints = constraints;
        int type = constraints & 0xFFFF;
    	nonEditable = (constraints & 0x20000) == 0x20000; // uneditable

        if (textBox != null) {
    		textBox.setConstraints(constraints);
    	}

        // Resets to the default table on each call, so only type 1 ends up with the symbol table.
        activeKeys = keyTable;

    	if ((constraints & 0x10000) == 0x10000) { // password
    		passwordMode = true;
    	}

    	/**
    	 *  Set numeric only flag (numeric or phone number)
    	 */
    	if (type == 2 || type == 3) {
    		digitsOnly = true;
            inputMode = NUMERIC;
            numericMode = true;
    	} else {
    		digitsOnly = false;
    	}

    	/**
    	 *  Set decimal only flag
    	 */
    	if (type == 5) {
    		digitsOnly = true;
    		decimalAllowed = true;
            inputMode = NUMERIC;
    	} else {
    		decimalAllowed = false;
    	}

        // e-mail address
        if (type == 1) {
        	emailMode = true;
        	activeKeys = symbolKeyTable;
        }

        // The initial-caps flag overrides the input mode chosen above and arms capitalization.
        if ((constraints & 0x100000) == 0x100000) { // initial caps word
            inputMode = INCAP;
            capitalizeNext = true;
        }
        // Refreshes the ticker to the newly chosen mode.
        updateIndicator();
    }

    /**
     * Draws the caret over the inherited text, only for visible, editable numericMode fields
     * during the visible half of the blink.
     */
    public final void paint(int x, int y, int lx, int ly, Graphics g) {
    	super.paint(x, y, lx, ly, g);
        if (nonEditable || !visible) {
    		return;
    	}
        if (!numericMode) {
            return;
        }
        if (!caretVisible) {
            return;
        }

    	g.setColor(textColor);

        // Aligned text starts away from x: centred uses half of the spare width ly-lx-lineWidth,
        // so lx 0, ly 100 and lineWidth 40 shift it by 30, while right alignment starts at
        // ly-lineWidth.
        x = (centered || rightAligned)
        		? (centered ? x + ((ly - lx - lineWidth) >> 1) : ly - lineWidth) : x;
        x += caretX;
        y += caretY;

        // A pending character is shown as an inverted block: the box is filled in the text colour
        // and the character drawn in that colour's complement.
        if (pendingChar != emptyChar) {
        	g.fillRect(x, y, charWidth, getLineHeight());
            g.setColor(0xFFFFFF ^ g.getColor());
            g.drawChar(pendingChar, x, y, Graphics.TOP|Graphics.LEFT);
        } else {
            g.drawLine(x, y, x, y + getLineHeight() - 2);
        }
    }

    /**
     * Wraps the text in the superclass, then rebuilds wrappedLines and puts the caret line, offset
     * and pixels back from caretPos.
     */
    public final void layoutText(int w, int h) {
    	super.layoutText(w, h);

    	if (font == null) {
			font = Font.getDefaultFont();
		}

        // Clamps the item to its minimum size and to at least one line of height.
        x = (x < minWidth) ? minWidth : x;
        y = (y < minHeight) ? minHeight : (y < getLineHeight() ? getLineHeight() : y);
        lineHeight = getLineHeight() + lineSpacing;

        if (lines == null || text.length() == 0) {
            caretX = caretY = caretPos = lineOffset = lineIndex = 0;
            currentLine = "";
            wrappedLines = null;
        } else {
        	int len = lines.length;
        	String line;
        	int k = 0;
        	int p = text.length();
        	int ch;
        	boolean found = false;

        	if (wrappedLines == null || wrappedLines.length != len) {
        		wrappedLines = new String[len];
        	}

			// Walks the lines with a running absolute offset k and gives back each wrap's consumed
			// whitespace; for "ab cd" split into "ab" and "cd" with the caret at 4, the first line
			// becomes "ab " (k=3) and the caret lands on the second line at offset 2-(5-4)=1.
			for (int i = 0, caretPos = this.caretPos; i < len; i++) {
				line = lines[i];
				k += line.length();
				if (k < p) {
					ch = text.charAt(k);
					if (ch == ' ' || ch == '\t' || ch == '\n') {
						line += (char) ch;
						k++;
					}
				}
				wrappedLines[i] = line;
				if (!found) {
	    			// The caret belongs to the first line whose end passes it, or to the last line
	    			// when it sits exactly at the end of the text.
	    			if (k > caretPos || (k == caretPos && i == (len - 1))) {
	    				int l = line.length() - (k - caretPos);
	    				lineIndex = i;
						setCurrentLine(line, l);
						caretY = lineIndex * lineHeight;
	    				found = true;
	    			}
				}
			}

	        if (!found) {
	        	// the caret lies on no line; place it on the first line
	        	lineIndex = 0;
	        	line = wrappedLines[lineIndex];
	        	int l = line.length();
        		if (l > 0 && line.charAt(l - 1) == '\n') {
        			line = line.substring(0, l - 1);
        		}
				setCurrentLine(line, l);
				caretPos = lineOffset;
				caretY = 0;
				lines[0] += " ";
			}
        }
        // The view is one line high and scrolled to the caret's line; horizontal scrolling is
        // always reset.
        scrollX = 0;
        scrollY = caretY;

        viewWidth = x;
        viewHeight = lineHeight;
        owner = getForm();

		// A field inside an ItemGroup asks the group to lay it out again after its size changed.
		if (visible && parent instanceof ItemGroup) {
			((ItemGroup) parent).layoutItem(0, this);
		}
	}

	/**
	 * Sets the current line of text and recalculates offsets and positions related to this current line.
	 */
	private void setCurrentLine(String line, int atLineOffset) {
		// Clamps the offset to the line length, so a column kept from a longer line lands at the
		// end of a shorter one.
		boolean touchesBounds = false;
		currentLine = line;
		int lineLen = line.length();
		atLineOffset = atLineOffset > lineLen ? lineLen : atLineOffset;
		lineOffset = atLineOffset;
		boolean truncateLastNewline = lineLen >= 1 && line.charAt(lineLen - 1) == '\n';
		String prefix;

		// A caret at the line end, or just before a trailing newline, measures the line without
		// that newline; "ab\n" at offset 2 gives the width of "ab".
		if (atLineOffset == lineLen || (truncateLastNewline && atLineOffset == lineLen - 1)) {
			prefix = truncateLastNewline ? line.substring(0, lineLen - 1) : line;
			touchesBounds = true;
		} else {
			prefix = line.substring(0, atLineOffset);
		}

		caretX = getTextWidth(prefix);

		// Aligned text needs the line width for paint; when the caret is at the end the prefix
		// width already equals it.
		if (centered || rightAligned) {
			lineWidth = touchesBounds ? caretX : getTextWidth(line);
		}
	}

    public final String getTypeName() {
        return "textfield";
    }

    /**
     * Style keys 28 and 29, when present, override the minimum height and numericMode.
     */
    public final void setStyle(Style style) {
        super.setStyle(style);
        if (font == null) {
			font = Font.getDefaultFont();
		}
        Integer minHeight = style.getInteger(28);
        if (minHeight != null) {
            this.minHeight = minHeight.intValue();
        }
        Boolean numericMode = style.getBoolean(29);
        if (numericMode != null) {
            this.numericMode = numericMode.booleanValue();
        }
    }

    /**
     * Outside e-mail mode every character is accepted, and letters and digits are always accepted;
     * other characters are checked against the address the caret is in.
     */
    private boolean isAllowedChar(char ch, int caretPosition, String text) {
    	if (!emailMode) {
    		return true;
    	}

    	boolean allow;

    	/**
    	 * Characters [0-9]|[a-z]|[A-Z] are always allowed
    	 */
    	if (ch >= '0' && ch <= '9' || Character.toLowerCase(ch) >= 'a' && Character.toLowerCase(ch) <= 'z') {
    		allow = true;
    	} else {
    		boolean afterAt = false;
    		int at = -1;
    		int caretPos = caretPosition;

    		/**
    		 * Narrow the text to the separated value under the caret
    		 */
    		if (text != null) {
    			int i;
    			// Cuts the text down to the address around the caret and shifts the caret to
    			// match; with "a@b;cd", separator ';' and the caret at 5, the text becomes "cd"
    			// and the caret 1.
    			while ((i = text.indexOf(separatorChar)) != -1) {
    				if (i < caretPos) {
    					text = text.substring(i + 1);
    					caretPos -= i + 1;
    				} else {
    					text = text.substring(0, i);
    					break;
    				}
    			}
    			if ((at = text.indexOf('@')) != -1 && at < caretPos) {
    				afterAt = true;
    			}
    		}

    		/**
    		 * Rules:
    		 *  - no '.' as first character
    		 *  - no '.' after separatorChar
    		 *  - only one @ allowed
    		 *  - no '@' as first character or after separatorChar
    		 *  - only '.', '_' and '-' after '@'
    		 */

    		if (afterAt) {
    			// After an '@' only '.', '_' and '-' are accepted besides letters and digits.
    			allow = "._-".indexOf(ch) != -1;
    		} else {
    			boolean first = text == null || caretPos == 0;
    			// Before any '@', the symbol must be in the list; '.' and '@' are refused at the
    			// start, and a second '@' is refused unless the caret sits at the existing one.
    			allow = ".-_@!#$%&'*+/=?^`{|}~".indexOf(ch) != -1
    			&& !(ch == '.' && first)
    			&& !(at != -1 && ch == '@' && at != caretPos)
    			&& !(ch == '@' && first);
    		}
    	}

    	return allow;
    }

    /**
     * Commits the pending character, which is already in the text, by moving the caret and the
     * pixel position past it and updating the capitalization state.
     */
    private void commitPendingChar() {
        String text = passwordMode ? passwordText : this.text;
        char ch = pendingChar;

        /**
         * Check whether the character is allowed
         */
        if (!isAllowedChar(ch, caretPos, text)) {
            pendingChar = emptyChar; // never inserted
            return;
        }

        pendingChar = emptyChar; // end input
        caretPos++; // advance after accepting pending char
        lineOffset++;
        caretX += charWidth;
        boolean update = false;
        boolean wasCapital = capitalizeNext;
        // Capitalization carries over a space while INCAP or already armed, and a full stop arms
        // it outside e-mail mode; for example committing '.' after "Hi" makes the next letter
        // upper-case.
        capitalizeNext = (inputMode == INCAP || capitalizeNext) && ch == ' '
        	|| ch == '.' && !emailMode;
        if (capitalizeNext != wasCapital) {
            update = true;
        }
        // INCAP applies to one letter only and then falls back to lower-case ABC.
        if (inputMode == INCAP) {
            inputMode = ABC;
		}
		if (update) {
            updateIndicator();
		}
    }

    /**
     * With shiftCaret the character is inserted at the caret; without it, the character at the
     * caret is overwritten, which is how multi-tap replaces its pending letter. refresh commits
     * the character at once.
     */
    private void insertChar(char ch, boolean shiftCaret, boolean refresh) {
        // The length limit applies only to insertion, since overwriting keeps the length.
        if (shiftCaret && text != null && text.length() >= maxSize) {
            return;
        }
        final String text = passwordMode ? passwordText : this.text;
        int caretPos = this.caretPos;

        /**
         * Check whether the character is allowed
         */
        if (!isAllowedChar(ch, caretPos, text)) {
        	return;
        }

        String txt;
        if (text == null || text.length() == 0) {
            txt = "" + ch;
        } else {
        	StringBuffer buf;
            if (shiftCaret) {
            	buf = new StringBuffer(text.length() + 1);
	            buf.append(text.substring(0, caretPos)).append(ch);
	            if (caretPos < text.length()) {
            		buf.append(text.substring(caretPos));
            	}
            } else {
            	// Overwrite: "abc" with the caret at 1 and 'e' becomes "a"+"e"+"c" = "aec".
            	buf = new StringBuffer(text.length());
            	buf.append(text.substring(0, caretPos)).append(ch);
	            if (caretPos < text.length() - 1) {
            		buf.append(text.substring(this.caretPos+1));
            	}
            }
            txt = buf.toString();
        }
        boolean update = false;
        if (refresh) {
            this.caretPos++;
            lineOffset++;
            boolean wasCapital = capitalizeNext;
            capitalizeNext = (inputMode == INCAP || capitalizeNext) && ch == ' '
            	|| ch == '.' && !emailMode;
            if (capitalizeNext != wasCapital) {
            	update = true;
            }
            if (inputMode == INCAP) {
            	inputMode = ABC;
    		}
			pendingChar = emptyChar;
        }
        setString(txt);
        // setString moves the caret to the end of a field that was empty, so a first pending
        // character is pulled back to index 0 to stay under the caret.
        if (!refresh) {
            if (txt.length() == 1) {
                this.caretPos = 0;
            }
		} else if (update) {
			updateIndicator();
		}
    }

    /**
     * handleModeToggle cycles the first four of these values in order; NATIONAL makes handleKey
     * open the native editor.
     */
    private static final int ABC = 0, INCAP = 1, UPPER = 2, NUMERIC = 3, NATIONAL = 4;

    /**
     * Shows the current input mode, such as "Abc" or "123", as the ticker of the owning form.
     */
    private void updateIndicator() {

        if (nonEditable || !indicatorEnabled) {
            return;
        }

        String ticker;

        switch (inputMode) {
            case ABC:
            	ticker = capitalizeNext ? "Abc" : "abc";
                break;
            case INCAP:
            	ticker = "Abc";
                break;
            case UPPER:
            	ticker = "ABC";
                break;
            case NATIONAL:
            	ticker = "Nat.";
                break;
            default:
            	ticker = "123";
                break;
        }

        if (owner == null) {
        	owner = getForm();
        }

        if (owner != null) {
			owner.setTicker(ticker);
		}
	}

    /**
     * Called regularly; it commits an idle pending character, applies clear-key hold deletion, and
     * toggles the caret blink. It returns true only when the blink changed and a repaint is due.
     */
    public final boolean animate() {
        if (!visible) return false;
    	long now = System.currentTimeMillis();

    	synchronized (lock) {
            if (pendingChar != emptyChar) {
            	// A pending character is committed once no key is held and at least 1000 ms have
            	// passed since the last press.
            	if (!keyHeld && now - lastKeyTime >= 1000) {
            		commitPendingChar();
	    		}
    		}
	    	else if (keyHeld) {
	            // Hold deletion acts only at every third repeat: counts 3 and 6 delete back to the
	            // previous space, and 9 and above clear the field.
	            if (backspaceHoldCount != 0 && (backspaceHoldCount % 3) == 0 && text != null && caretPos > 0) {
					if (backspaceHoldCount >= 9) {
	    				if (text != null && text.length() > 0) {
	    					setString(null);
	    				}
					} else if (caretPos > 0) {
	            		String localText = getText();
	            		int pos = caretPos - 1;
            			// Scans back from just before the caret to a space; with "foo bar" and the
            			// caret at 7 it stops at 3 and leaves "foo".
            			while (localText.charAt(pos) != ' ' && pos > 0) {
		            		pos--;
            			}
            			setString(localText.substring(0, pos) + localText.substring(caretPos));
	            	}
	    		}
	    	}
    	}

        if (blinkEnabled && !nonEditable) {
            if (now - lastBlinkTime > 500) {
                lastBlinkTime = now;
                caretVisible = !caretVisible;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the key was used, so the form does not act on it as well.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
    	// In NATIONAL mode, arrow actions not produced by digit keys and the soft keys are
    	// declined, leaving them to the form.
    	if (inputMode == NATIONAL) {
			if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2
				|| gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8
				|| gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4
				|| gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6
				|| keyCode == -6 // left soft key
				|| keyCode == -7) { // right soft key
				return false;
			}
		}

        // Set before any handling so that animate does not commit a pending character while the
        // key is down.
        keyHeld = true;
        // numericMode fields edit on the canvas itself; the handlers are tried in a fixed order:
        // mode toggle, multi-tap, clear, then navigation.
        if (numericMode) {
            if (inputMode == NATIONAL && keyCode != Canvas.KEY_POUND) {
                showEditor();
                return true;
            }

            synchronized (lock) {
                if (nonEditable) {
                    return false;
                }

                boolean handled;
                if ((handled = handleModeToggle(keyCode)) || (handled = handleMultiTap(keyCode))) {
                    return true;
                }
                if (keyCode == -8) { // clear key
                    return handleClear();
                }

                if (gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.LEFT
                        || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE) {
                    return handleNavigation(keyCode, gameAction);
                }
                return false;
            }
        }

        String text = passwordMode ? passwordText : this.text;
        if (numericMode) {
            int length = this.text == null ? 0 : this.text.length();
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                if (length >= maxSize) {
                    return true;
                }
                setString((text == null ? "" : text) + (keyCode - Canvas.KEY_NUM0));
                return true;
            }
            if (length > 0 && (keyCode == -8 || gameAction == Canvas.LEFT)) {
                setString(text.substring(0, length - 1));
                return true;
            }
            return false;
        }

        // Fields that do not edit on the canvas open the native editor on a digit, the clear key
        // or FIRE.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == -8 || gameAction == Canvas.FIRE) {
            showEditor();
            return true;
        }
        return false;
    }

	/**
	 * Returns true when the key was consumed as text input, including presses dropped because the
	 * field is full.
	 */
	private boolean handleMultiTap(int keyCode) {
		String code;
		int length = text == null ? 0 : text.length();

		if (inputMode == NUMERIC && !nonEditable) {
			// Handle unambigous numeric entry
	        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)	{
	        	if (length >= maxSize) {
	        		return true;
	        	}
				insertChar(Integer.toString(keyCode - Canvas.KEY_NUM0).charAt(0), true, true);
				return true;
	        }

	        // Decimal fields accept one '.' from # or *, and only while there is room and no '.'
	        // exists yet.
	        if (decimalAllowed
				&& length < maxSize
				&& (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)
	        	&& text.indexOf('.') == -1) {
				insertChar('.', true, true);
				return true;
	    	}
        }

	    if (!digitsOnly && !nonEditable) {
	        // A full field still lets the same key keep cycling its pending character, since that
	        // overwrites rather than grows the text.
	        if (length > maxSize || (length == maxSize && (pendingChar == emptyChar || keyCode != lastKey))) {
	        	return false;
	        }

	        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9
	        	|| keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) {

				// # uses hashChars, * a fixed list of punctuation, and digits the active key
				// table; a null or empty string declines the key.
				code = keyCode == Canvas.KEY_POUND ? hashChars :
					keyCode == Canvas.KEY_STAR ? ".,!?\u00bf:/@_-+1'\";" :
						activeKeys[keyCode - Canvas.KEY_NUM0];

				if (code == null || code.length() == 0) {
		        	return false;
		        }

			} else {
				return false;
	        }
    	} else {
    		return false;
    	}

	    /**
         * Set last key press time
         */
        lastKeyTime = System.currentTimeMillis();

        /**
         * Reset cycle index when a new key is pressed
         */

        boolean shift;

        int len = code.length();

	    // A new key, or no pending character, commits any pending one and starts a new cycle;
	    // pressing the same key again moves on within its string, so key 2 pressed three times
	    // shows 'a', 'b', then 'c'.
	    if (keyCode != lastKey || pendingChar == emptyChar) {
	        shift = true;
	        if (pendingChar != emptyChar) {
                commitPendingChar();
				// Once the commit fills the field, the new key is dropped.
				if (length + 1 > maxSize) {
					return true;
				}
	        }
	        cycleIndex = 0;
            lastKey = keyCode;
	    } else {
	        shift = false;
	        cycleIndex++;
	        if (cycleIndex >= len) {
	            cycleIndex = 0;
	        }
	    }

	    char ch = code.charAt(cycleIndex);

	    // Upper-cases for UPPER mode or an armed capital.
	    if (inputMode == UPPER || capitalizeNext)
	    	ch = Character.toUpperCase(ch);

	    charWidth = font.charWidth(ch);
	    pendingChar = ch;
	    // A key with a single character has nothing to cycle through, so it is inserted and
	    // committed at once; otherwise the first press inserts and later presses overwrite.
	    insertChar(ch, len == 1 || shift, len == 1);
		return true;
	}

	/**
	 * Deletes one character when the field is editable and not empty.
	 */
	private boolean handleClear() {
		if (nonEditable) {
			return false;
		}

		if (text != null && text.length() > 0) {
			return deleteChar();
		}
		return false;
	}

	/**
	 * Switches the input mode when '#' is pressed.
	 */
	private boolean handleModeToggle(int keyCode) {

		// While a capital is armed in ABC mode, the first # only drops the capital ("Abc" to
		// "abc"); after that the modes advance ABC, INCAP, UPPER, NUMERIC and wrap back to ABC.
		if (keyCode == Canvas.KEY_POUND && !digitsOnly && !nonEditable) {
			if (capitalizeNext && inputMode == ABC) {
				capitalizeNext = false;
			} else {
				inputMode++;
			}
			if (inputMode > NUMERIC) {
				inputMode = ABC;
			}
			updateIndicator();

			// Leaves the pending character in its current case before the mode changes.
			if (pendingChar != emptyChar) {
	            commitPendingChar();
	        }
			capitalizeNext = inputMode == INCAP;
	    	return true;
		}
		return false;
	}

	/**
	 * Commits any pending character first, so caretPos counts it before the caret moves.
	 */
	private boolean handleNavigation(int keyCode, int gameAction) {
    	if (wrappedLines == null) {
    		return false;
    	}

        char pending = pendingChar;
        boolean contains = pending != emptyChar;
        if (contains) {
        	commitPendingChar();
        }

        // FIRE from something other than key 5 runs the default command instead of moving the
        // caret.
        if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && defaultCommand != null && commandHandler != null) {
        	commandHandler.commandAction2(defaultCommand, this);
        	return true;
        }

        if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) { // cursor up

            if (lineIndex == 0) {
            	return false;
            }

            lineIndex--;
            caretY -= lineHeight;
            scrollY = caretY;
            String line = wrappedLines[lineIndex];
            int z = lineOffset;
            setCurrentLine(line, lineOffset);
            // Keeps the column: from offset 1 on "de" below "abc " with the caret at 5, it
            // subtracts 1+(4-1) and lands on 1, the 'b'.
            caretPos -= z + (currentLine.length() - lineOffset);
            scrollX = 0;
            scrollY = lineIndex * lineHeight;

            return true;
        }
        if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) { // cursor down
			if (lines == null || lineIndex >= (lines.length) - 1) {
				return false;
			}

			int len = currentLine.length();
			lineIndex++;
			caretY += lineHeight;
			scrollY = caretY;
			// Counts the rest of the current line plus the new offset; from offset 3 on "abc "
			// above "de", the offset clamps to 2 and the caret moves from 3 to 6.
			int z = len - lineOffset;
			setCurrentLine(wrappedLines[lineIndex], lineOffset);
			caretPos += z + lineOffset;
            scrollY = lineIndex * lineHeight;

            return true;
        }
        if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) { // cursor left
        	int z = lineOffset;
            if (z > 0) { // cursor moves on current line
                caretPos--;
                z--;
                setCurrentLine(currentLine, z);
                return true;
            }
            // current line start reached, so move up one line
            if (lineIndex > 0) { // cursor moves to the end of previous line
                lineIndex--;
                String line = wrappedLines[lineIndex];
                z = line.length();

                boolean truncateLastNewline = line.charAt(z - 1) == '\n';
                caretPos -= truncateLastNewline ? 1 : 0;
                setCurrentLine(line, z - (truncateLastNewline ? 1 : 0));
                caretY -= lineHeight;
        		scrollY = caretY;

        		return true;
            }

        } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {

            // When a pending character was just committed, that commit already moved the caret
            // right, so nothing more is done.
            if (contains) {
                return true;
            }
            // A newline under the caret ends the line, so the caret jumps to the next line instead
            // of standing past it.
            boolean truncateLastNewline = lineOffset < currentLine.length() && currentLine.charAt(lineOffset) == '\n';

        	if (lineOffset < currentLine.length() && !truncateLastNewline) {
        		// cursor moves on current line
                lineOffset++;
                caretPos++;
                setCurrentLine(currentLine, lineOffset);
                return true;
            }

            // cursor is at the end of line, so move to next line
            if (lineIndex < (wrappedLines.length) - 1) {
	            lineIndex++;
	            caretPos += truncateLastNewline ? 1 : 0;
	    		currentLine = wrappedLines[lineIndex];
	    		if (contains) {
	        		caretX = font.charWidth(pending);
	    			lineOffset = 1;
	        	} else {
	    			setCurrentLine(currentLine, 0);
	        	}
				caretY += lineHeight;
	        	scrollY = caretY;
	            return true;

            } else if (contains) {
            	// cursor can't move any further, so simply shift it right
            	caretX += charWidth;
	            lineOffset++;
	            caretPos++;
	            return true;
            }
        }
        return false;
    }

    /**
     * Holding a digit key in a letter mode replaces the pending letter with the digit itself; the
     * inequality keeps later repeats from inserting it again.
     */
    public final boolean handleKeyRepeat(int keyCode, final int gameAction) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
        	if (digitsOnly || inputMode == NUMERIC) {
                return false;
            }
            int length = text == null ? 0 : text.length();

        	if (!nonEditable && length <= maxSize) {
                lastKeyTime = System.currentTimeMillis();

                char ch = Integer.toString(keyCode - Canvas.KEY_NUM0).charAt(0);
                charWidth = font.charWidth(ch);
                if (ch != pendingChar) {
                    pendingChar = ch;
                    insertChar(ch, false, false);
        	    }
                return true;
            }
        }
        // Counts clear-key repeats for the hold deletion done in animate.
        if (keyCode == -8 && caretPos > 0 && text != null) { // clear key
            backspaceHoldCount++;
        }
        return super.handleKeyRepeat(keyCode, gameAction);
    }

    /**
     * Ends a key hold, so animate may commit again and clear-key hold deletion restarts.
     */
    public final boolean handleKeyUp(int keyCode, int gameAction) {
        keyHeld = false;
    	backspaceHoldCount = 0;
    	return super.handleKeyUp(keyCode, gameAction);
    }

    /**
     * A pending character sits at the caret and is removed there; otherwise the character before
     * the caret goes, so "abc" with the caret at 2 becomes "ac" with the caret at 1.
     */
    private synchronized boolean deleteChar() {
    	String text = passwordMode ? passwordText : this.text;
    	int caretPos = this.caretPos;

        if (pendingChar != emptyChar) { // delete pending char
            String txt = text.substring(0, caretPos) + text.substring(caretPos + 1);
            pendingChar = emptyChar;
            // The caret is stored before setString so that its shrink rule sees the new position.
            this.caretPos = caretPos;
            setString(txt);
            return true;

        } else if (caretPos > 0) { // delete one char before the current caret
        	caretPos--;
            String txt = text.substring(0, caretPos) + text.substring(caretPos + 1);
            this.caretPos = caretPos;
            setString(txt);
            return true;
        }

        return false;
    }

    /**
     * Remembers the displayable to return to, preferring the current canvas, then shows the native
     * editor.
     */
    private void showEditor() {
        if (textBox == null) {
            createTextBox();
		}
        if (Strings.currentCanvas != null) {
			owner = Strings.currentCanvas;
        } else if (owner == null) {
        	owner = getForm();
        }
        Strings.show(Strings.display, textBox);
    }

    /**
     * Cancel puts the field's text back into the TextBox; OK copies the edited text into an
     * editable field and puts the caret at its end. Both return to the owner.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cancelCommand) {
            // restore text
            textBox.setString(passwordMode ? passwordText : text);
        } else if (!nonEditable) {
        	setString(textBox.getString());
            setCaretPosition(getLength());
        }
        Strings.show(Strings.display, owner);
    }

    /**
     * On detach the mode ticker is removed and any pending character is committed.
     */
    public final void detach(Style style) {
		super.detach(style);
        if (owner != null)
        	owner.setTicker((String) null);
        if (emptyChar != pendingChar) {
        	commitPendingChar();
        }
    }

	/**
	 * numericMode fields show their input mode as soon as they are attached.
	 */
	public final Style attach(Style style, int interactionMode) {
		if (numericMode) {
			updateIndicator();
		}
		return super.attach(style, interactionMode);
	}

	/**
	 * A pending character is committed before hiding, so it does not stay marked as pending.
	 */
	public final void onHide() {
        if (pendingChar != emptyChar) {
        	commitPendingChar();
		}
        super.onHide();
	}
}
