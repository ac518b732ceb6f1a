/*
 * Abstract full-screen MIDP canvas that draws its own chrome: an optional title, subtitle and
 * ticker, a scrollable item group (`menu`) with scroll bar, a styled background and border, and a
 * two-label soft-key bar. Layout is lazy. `layoutContent` runs on the first show or paint and
 * sizes the soft-key bar. `layoutRegion` then derives the content rectangle that `paintMenu` and
 * the scroll bar use. `paint`, `animate`, `keyPressed` and `keyReleased` all hold `paintLock`, so
 * drawing and input never interleave on the shared layout fields. Commands are split into a right
 * soft-key command, a select command fired by FIRE, and a priority-sorted options menu opened by
 * the left soft key. A chosen command goes through `dispatchCommand`, then `commandRelay`, then
 * `handleCommand`, which offers it to the menu (or focused item) before the application listener.
 * When the style enables it, the previously shown screen is painted underneath with a shade.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class FormCanvas extends Canvas implements Paintable {
    /**
     * Key code this class treats as the left soft key; `keyPressed` compares against the same
     * value literally and uses -7 for the right soft key.
     */
    private static final int CMD_LEFT_SOFT = -6;
        /**
         * Commands held in the options menu, kept index-aligned with `optionsMenu` items: every
         * insert, add and remove below touches both at the same index.
         */
        private ObjectList commandItems;
        public int canvasWidth;
        public int canvasHeight;
        /**
         * Forwards every dispatched command to `handleCommand`, so soft-key and menu selections
         * reach the menu, focused item and listener in one path.
         */
        private CommandListener commandRelay;
        private Command rightCommand;
        private String rightLabel;
        /**
         * Main item group; null when constructed with `withMenu` false. `setFocus`,
         * `setFocusIndex` and `applyFocus` use it without a null check, so they need a canvas
         * built with a menu.
         */
        public ItemGroup menu;
        public Item title;
        public int titleHeight;
        public int subtitleHeight;
        /**
         * These four alignment flags come from style flag bits in `applyStyle`; each "only"
         * variant is false whenever its both-bits partner is true.
         */
        private boolean vCentered;
        private boolean bottomAligned;
        private boolean centered;
        private boolean rightAligned;
        /**
         * Height available to the body: the top of the soft-key bar normally, or the full canvas
         * height after `setFullScreenMode(true)`.
         */
        public int bodyHeight;
        private boolean compact;
        public final ScrollBar scrollBar;
        /**
         * Popup list of command items, created by `attachCommand` on the first command that goes
         * into the menu, and opened by the left soft key.
         */
        private ItemGroup optionsMenu;
        public boolean menuOpen;
        /**
         * False after the overridden `setFullScreenMode(true)`; hides the title and, unless the
         * options menu is open, the soft-key bar.
         */
        private boolean chromeVisible;
        public Style style;
        private TextItem ticker;
        public int tickerHeight;
        private boolean tickerVisible;
        /**
         * Item registered through `setCommandSet`; `getFocusedItem` returns it when there is no
         * menu.
         */
        public Item focusItem;
        private Item subtitle;
        /**
         * The content rectangle written by `layoutRegion`: below the title, subtitle and ticker,
         * inside margins, insets and border, and narrowed by the scroll bar width when the menu
         * overflows.
         */
        public int contentX;
        public int contentY;
        public int contentWidth;
        public int contentHeight;
        /**
         * Set once `layoutContent` gets past a zero width. `paint`, `animate`, `showNotify`,
         * `setTitleItem` and `sizeChanged` check it to decide whether to do a full layout or only
         * a partial one.
         */
        private boolean laidOut;
        private int leftMargin;
        private int rightMargin;
        private int topInset;
        private int bottomInset;
        /**
         * Style flag 1024: `paint` narrows the frame to the menu's measured width. Style flag 4096
         * (`fitContent`): `paint` shrinks the frame height to the menu's height plus the title.
         */
        private boolean fillHeight;
        private boolean fitContent;
        /**
         * Top edge and height of the soft-key bar; labels are drawn 2 px below `softKeyY`.
         */
        public int softKeyY;
        public int softKeyHeight;
        /**
         * Fill colour of the soft-key bar, white by default; -1 skips the fill so only the labels
         * are drawn.
         */
        private int backgroundColor;
        private int textColor;
        private Font font;
        public Widget background;
        private boolean noSoftKeyPad;
        public Border border;
        /**
         * Overlay support: when the style enables it, `overlay` (usually the screen shown before
         * this one) is painted first and `overlayShade` is drawn over it.
         */
        private boolean overlayEnabled;
        private Paintable overlay;
        private Widget overlayShade;
        public MainView mainView;
        public String styleName;
        /**
         * True between `scheduleRepaint` and the end of the current `keyPressed`, so `mainView` is
         * told at most once per key press.
         */
        private boolean repaintPending;
        /**
         * Shared by `paint`, `animate`, `keyPressed` and `keyReleased` so input handling never
         * changes menus or layout fields mid-paint.
         */
        private final Object paintLock;
        /**
         * Commands that `setCommandSet` added because they were not already present;
         * `clearCommandSet` removes exactly these.
         */
        private ObjectList addedCommands;
        /**
         * OK-type command with the largest `getPriority` value seen so far (ties keep the earlier
         * one); fired by a FIRE key that the menu did not consume.
         */
        private Command selectCommand;
        private String leftLabel;
        /**
         * Set when the options list holds exactly one command, so the left soft key fires it
         * directly and shows its label instead of "Options".
         */
        private Command leftCommand;
        public long lastInputTime;
        public boolean dirty;
        /**
         * Application listener, consulted last by `handleCommand` after the menu or focused item
         * declines a command.
         */
        private CommandListener commandListener;
        
        /**
         * `withMenu` decides whether the main item group exists at all. No sizes are known yet, so
         * layout is deferred to the first show or paint.
         */
        public FormCanvas(String title, Style style, boolean withMenu) {
            super();
            this.paintLock = new Object();
            this.scrollBar = new ScrollBar(Strings.scrollBarColor);
            this.backgroundColor = 16777215;
            this.scrollBar.owner = this;
            this.chromeVisible = true;
            if (withMenu) {
                this.menu = new ItemGroup(true);
                this.menu.owner = this;
                this.menu.fullWidth = true;
                this.menu.wrapItems = false;
            }
            this.style = style;
            this.commandRelay = new CommandListener() {
                public final void commandAction(Command command, Displayable displayable) {
                    FormCanvas.this.handleCommand(command);
                }
            };
            // Calls the `Canvas` method directly: the override below would clear `chromeVisible`
            // and copy `canvasHeight`, which is still zero, into `bodyHeight`.
            super.setFullScreenMode(true);
            // `laidOut` is still false here, so `setTitleItem` only builds the title item and
            // skips measuring.
            this.setTitle(title);
        }
        
        /**
         * First full layout: reads the screen size, resolves the style, picks the soft-key colours
         * and font, sizes the soft-key bar, and then lays out the body. A zero width returns
         * before `laidOut` is set, so the next show or paint tries again.
         */
        private void layoutContent() {
            super.setFullScreenMode(true);
            this.canvasHeight = this.getHeight();
            this.bodyHeight = this.getHeight();
            this.softKeyY = this.bodyHeight;
            this.canvasWidth = this.getWidth();
            if (this.canvasWidth == 0) {
                return;
            }
            boolean startAnimator = false;
            // The shared `Animator` is created once for the whole app; only the canvas that
            // created it starts it, and only after its own layout is done.
            if (Strings.animator == null) {
                Strings.animator = new Animator();
                startAnimator = true;
            }
            if (this.style != null) {
                this.applyStyle(this.style);
            }
            // Reached with a null style only when no style was passed in. The canvas name then
            // becomes the style name and `Strings.styleFor` chooses the style.
            if (this.style == null) {
                this.styleName = this.getName();
                this.applyStyle(Strings.styleFor(this));
            } else {
                this.styleName = this.style.name;
            }
            Style defaultStyle;
            // The soft-key bar colour comes from property 16 of this canvas's style, falling back
            // to the default style. If neither defines it, the white default stays.
            if ((defaultStyle = Strings.defaultStyle) != null) {
                Integer color = null;
                if (this.style != null) {
                    color = this.style.getInteger(16);
                }
                if (color == null) {
                    color = defaultStyle.getInteger(16);
                }
                if (color != null) {
                    this.backgroundColor = color;
                }
                this.textColor = defaultStyle.getTextColor();
                // `Font.getFont(0, 1, 0)` is the system face, bold, medium size.
                this.font = defaultStyle.font != null ? defaultStyle.font : Font.getFont(0, 1, 0);
            } else {
                this.font = Font.getFont(0, 1, 0);
            }
            
            // Two pixels of padding above the label text, matching the `softKeyY + 2` baseline
            // used in `paint`.
            this.softKeyHeight = this.font.getHeight() + 2;
            this.updateSoftKeyLabels();
            // Both fields equal `getHeight()` at this point, so `reserved` is 0 and the body ends
            // at the soft-key bar. Example: height 320 and a 16 px font give `softKeyHeight` 18,
            // so `softKeyY` and `bodyHeight` are both 302.
            int reserved = this.softKeyY - this.bodyHeight;
            this.softKeyY = this.canvasHeight - this.softKeyHeight;
            this.bodyHeight = this.softKeyY - reserved;
            if (this.menu != null) {
                this.menu.owner = this;
            }
            int titleWidth = this.canvasWidth - this.leftMargin + this.rightMargin;
            if (this.border != null) {
                titleWidth -= this.border.thickness << 1;
            }
            if (this.title != null) {
                this.titleHeight = this.title.measure(titleWidth, titleWidth);
            }
            // `layoutRegion` measures the title again with the margin- and border-reduced width,
            // and that is the height kept.
            this.layoutRegion(0, 0, this.canvasWidth, this.bodyHeight);
            this.laidOut = true;
            
            if (startAnimator) {
                Strings.animator.start();
            }
        }
        
        /**
         * Requests a re-layout on the next paint only when the frame size depends on the menu's
         * content; otherwise the content rectangle cannot change.
         */
        public final void markDirty() {
            if (this.fillHeight || this.fitContent) {
                this.dirty = true;
            }
        }
        
        public final void refresh() {
            super.repaint();
        }
        
        public final void repaintRegion(int x, int y, int width, int height) {
            super.repaint(x, y, width, height);
        }
        
        /**
         * Shrinks the given rectangle to the content area. It removes the left and right margins,
         * the top and bottom insets, the border on every side and the header (title, subtitle and
         * ticker heights), then reserves scroll-bar width if the menu overflows. Example: width
         * 240, margins 4 and border 2 give x 6 and width 228. A body height of 302 with no insets
         * and a 20 px title gives contentY 22 and contentHeight 278.
         */
        public final void layoutRegion(int x, int y, int width, int height) {
            // Degenerate rectangles leave every content field as it was.
            if (width < 1 || height < 1) {
                return;
            }
            
            int innerWidth = this.canvasWidth - this.leftMargin - this.rightMargin;
            if (this.border != null) {
                innerWidth -= this.border.thickness << 1;
            }
            
            if (this.title != null) {
                this.titleHeight = this.title.measure(innerWidth, innerWidth);
            }
            
            if (this.subtitle != null) {
                // The subtitle sits at the left margin directly under the title; `paint` later
                // overwrites `posY` with the drawn position.
                this.subtitle.posX = this.leftMargin;
                this.subtitle.posY = this.titleHeight;
                this.subtitleHeight = this.subtitle.measure(innerWidth, innerWidth);
            }
            
            x += this.leftMargin;
            width -= this.leftMargin + this.rightMargin;
            y += this.topInset;
            height -= this.topInset + this.bottomInset;
            if (this.border != null) {
                int thickness = this.border.thickness;
                width -= thickness << 1;
                height -= thickness << 1;
                x += thickness;
                y += thickness;
            }
            
            int headerHeight = this.titleHeight + this.subtitleHeight + this.tickerHeight;
            int top = y + headerHeight;
            height -= headerHeight;
            if (this.menu != null) {
                // The scroll bar gets the track height before it reports its width.
                this.scrollBar.height = height;
                int barWidth = this.scrollBar.measureWidth(width, width);
                int menuHeight;
                // The menu is measured as if the bar were present. Only when it is taller than the
                // space does the content lose the bar width; otherwise the menu is invalidated,
                // because its last measurement used the narrower width.
                if ((menuHeight = this.menu.measure(width - barWidth, width - barWidth)) > height) {
                    width -= barWidth;
                } else {
                    this.menu.invalidate();
                }
            }
            
            this.contentX = x;
            this.contentY = top;
            this.contentWidth = width;
            this.contentHeight = height;
            if (this.menu != null) {
                this.menu.setViewHeight(height);
            }
        }
        
        /**
         * Runs when the display shows this canvas. It lays out on first use, resolves which screen
         * the overlay paints underneath, notifies items and menus, and re-lays out the visible
         * groups and title. Any exception in that work is swallowed so the registration at the end
         * still runs.
         */
        public void showNotify() {
            try {
                super.setFullScreenMode(true);
                if (!this.laidOut) {
                    this.layoutContent();
                }
                
                if (this.overlayEnabled) {
                    // A fresh shade widget on each show; `hideNotify` drops it.
                    this.overlayShade = new PolygonFill(-1442840576);
                    Displayable current = Strings.display.getCurrent();
                    // If the display already reports this canvas, the screen it replaced is the
                    // one last recorded in `Strings.currentCanvas`.
                    if (current == this) {
                        current = Strings.currentCanvas;
                    }
                    
                    if (current != this && current instanceof Paintable) {
                        FormCanvas previous;
                        if (current instanceof FormCanvas) {
                            previous = (FormCanvas)current;
                        } else {
                            previous = null;
                        }
                        
                        // If the overlay chain of the previous screen leads back here, start from this canvas's own overlay
                        chain: {
                            if (previous != null) {
                                // Follows FormCanvas overlay links from the previous screen.
                                // Example: returning to A from B, where B's overlay is A, the walk
                                // reaches A itself. A's own overlay then becomes the candidate, so
                                // A keeps painting what was beneath it rather than B.
                                FormCanvas node = previous;
                                
                                do {
                                    if (node == null) {
                                        break chain;
                                    }
                                    
                                    if (!(node.overlay instanceof FormCanvas)) {
                                        break chain;
                                    }
                                } while ((node = (FormCanvas)node.overlay) != this);
                                
                                previous = null;
                                current = (Displayable)node.overlay;
                                if (current instanceof FormCanvas) {
                                    previous = (FormCanvas)current;
                                }
                            }
                        }
                        
                        // First-time case: B shown over A. A has no FormCanvas overlay, so
                        // `previous` is A, and B's overlay becomes A.
                        if (this.overlay == null || previous == null) {
                            this.overlay = (Paintable)current;
                        } else if (previous.overlay != this) {
                           this.overlay = previous;
                        } else {
                            // Two screens that each name the other as overlay: the link on the
                            // previous screen is cut so the two never paint each other in a loop.
                            previous.overlay = null;
                        }
                    }
                }
                
                Item[] items = this.getItems();
                for (int i = 0; i < items.length; i++) {
                    Item item = items[i];
                    item.owner = this;
                    item.onShow();
                }
                
                if (this.menu != null) {
                    this.menu.onShow();
                }
                
                int innerWidth = this.canvasWidth - (this.leftMargin + this.rightMargin);
                // Only the group that is visible is laid out again at the margin-reduced width:
                // the options menu while open, otherwise the main menu.
                if (this.menuOpen) {
                    if (!this.optionsMenu.needsLayout) {
                        this.optionsMenu.layout(innerWidth, innerWidth);
                    }
                } else if (this.menu != null && !this.menu.needsLayout) {
                    this.menu.layout(innerWidth, innerWidth);
                }
                
                if (this.title != null && !this.title.needsLayout) {
                    this.title.layout(innerWidth, innerWidth);
                }
                
                this.layoutRegion(0, 0, this.canvasWidth, this.bodyHeight);
            } catch (Exception ignored) {}
            
            // Recorded so the next canvas's `showNotify` can find this one as the screen it
            // covers.
            Strings.currentCanvas = this;
            ScreenHost.setHandler(this);
            this.lastInputTime = System.currentTimeMillis();
        }
        
        /**
         * Drops the shade and notifies items and the menu. The host handler is cleared only if
         * this canvas still owns the root panel, so a canvas that has already registered itself is
         * not unhooked.
         */
        public void hideNotify() {
            this.overlayShade = null;
            Item[] items = this.getItems();
            
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                item.onHide();
            }
            
            if (this.menu != null) {
                this.menu.onHide();
            }
            
            if (ScreenHost.rootPanel.owner == this) {
                ScreenHost.setHandler(null);
            }
        }
        
        /**
         * Copies geometry and alignment from a style and releases the previous style when it is
         * replaced; re-applying the same style does not release it. Flag examples: 48 sets
         * `vCentered`, 32 alone sets `bottomAligned`, 3 sets `centered`, 2 alone sets
         * `rightAligned`, and 1 alone sets neither horizontal flag.
         */
        public final void applyStyle(Style newStyle) {
            if (newStyle != this.style && this.style != null) {
                this.style.release();
            }
            
            this.style = newStyle;
            this.background = newStyle.background;
            this.border = newStyle.border;
            this.topInset = newStyle.topInset;
            this.bottomInset = newStyle.bottomInset;
            this.rightMargin = this.leftMargin = newStyle.margin;
            if (this.menu != null) {
                this.menu.applyStyle(newStyle, true);
            }
            
            this.vCentered = (newStyle.flags & 48) == 48;
            this.bottomAligned = !this.vCentered && (newStyle.flags & 32) == 32;
            this.centered = (newStyle.flags & 3) == 3;
            this.rightAligned = !this.centered && (newStyle.flags & 2) == 2;
            this.fillHeight = (newStyle.flags & 1024) == 1024;
            this.fitContent = (newStyle.flags & 4096) == 4096;
            // A title flagged for layout is measured once here against the new margins, and its
            // flag is cleared.
            if (this.title != null && this.title.needsLayout) {
                this.title.needsLayout = false;
                int innerWidth = this.canvasWidth - (this.leftMargin + this.rightMargin);
                this.titleHeight = this.title.measure(innerWidth, innerWidth);
            }
            
            Boolean overlayFlag;
            // Property 116 changes overlay behaviour only when the style defines it; otherwise the
            // previous setting is kept.
            if ((overlayFlag = newStyle.getBoolean(116)) != null) {
                this.overlayEnabled = overlayFlag;
            }
        }
        
        /**
         * Per-tick animation hook that adds changed areas to `dirtyArea`. It does nothing before
         * layout, and it holds `paintLock` so state does not change during a paint.
         */
        public void animate(long time, BoundingBox dirtyArea) {
            if (!this.laidOut) {
                return;
            }
            
            synchronized (this.paintLock) {
                try {
                    boolean changed = false;
                    if (this.background != null) {
                        changed = Widget.isEnabled();
                    }
                    
                    if (this.border != null) {
                        changed |= Border.isActive();
                    }
                    
                    // If the background or border reports activity, the whole canvas is marked
                    // dirty, since both span the frame. `isAnimating` always returns false, so it
                    // adds nothing.
                    if (changed | isAnimating()) {
                        dirtyArea.addRect(0, 0, this.canvasWidth, this.canvasHeight);
                    }
                    
                    // Only the group on screen animates: the options menu while open, otherwise
                    // the main menu.
                    if (this.menuOpen) {
                        this.optionsMenu.animate(time, dirtyArea);
                    } else if (this.menu != null) {
                        this.menu.animate(time, dirtyArea);
                    }
                    
                    if (this.title != null) {
                        this.title.animate(time, dirtyArea);
                    }
                    
                    if (ScreenHost.rootPanel != null && ScreenHost.isVisible()) {
                        ScreenHost.rootPanel.animate(time, dirtyArea);
                    }
                } catch (Exception ignored) {}
            }
        }
        
        public static boolean isAnimating() {
            return false;
        }
        
        /**
         * Lays out on first paint, or re-runs `layoutRegion` when `dirty` was set. It then draws
         * back to front: overlay and shade, background, title, subtitle, menu, scroll bar, ticker,
         * border, host panel, open options menu, and soft-key bar. Later layers cover earlier
         * ones.
         */
        public void paint(Graphics g) {
            if (!this.laidOut) {
                this.layoutContent();
            } else if (this.dirty) {
                this.layoutRegion(0, 0, this.canvasWidth, this.bodyHeight);
                this.dirty = false;
            }
            
            synchronized (this.paintLock) {
                if (this.overlayEnabled && this.overlay != null) {
                    this.overlay.paint(g);
                    if (this.overlayShade != null) {
                        int screenHeight = this.canvasHeight;
                        this.overlayShade.draw(0, 0, this.canvasWidth, screenHeight, g);
                    }
                }
                
                int inset = 0;
                if (this.border != null) {
                    inset = this.border.thickness;
                }
                
                // The frame inside margins and border. Example: width 240, margins 4 and border 2
                // give left 6, width 228 and right 234.
                int width = this.canvasWidth - this.leftMargin - this.rightMargin - (inset << 1);
                int left = this.leftMargin + inset;
                int right = left + width;
                int height = this.canvasHeight - this.topInset - this.bottomInset - (inset << 1);
                int top = this.topInset + inset;
                // Narrows the frame to the menu's own width and aligns it. Example, centred: left
                // 6, right 234, fitWidth 160. The shift is (234 - 6 - 160) >> 1 = 34, so the frame
                // runs from 40 to 200.
                if (this.fillHeight) {
                    int fitWidth = this.contentWidth;
                    if (this.menu != null) {
                        fitWidth = this.menu.measureWidth(width, width);
                        // A title wider than the narrowed frame is measured again, which may wrap
                        // it and change `titleHeight`.
                        if (this.title != null && this.title.width > fitWidth) {
                            this.titleHeight = this.title.measure(fitWidth, fitWidth);
                        }
                    }
                    
                    width = fitWidth;
                    if (this.rightAligned) {
                        left = right - width;
                    } else if (this.centered) {
                        int shift = right - left - width >> 1;
                        left += shift;
                        right -= shift;
                    } else {
                        right = left + width;
                    }
                }
                
                if (this.fitContent) {
                    int fitHeight = this.contentHeight;
                    int menuHeight;
                    // The frame height becomes the smaller of the content height and the menu's
                    // height, plus the title. Example, vertically centred: bodyHeight 302, no
                    // insets and height 100 give top (302 - 100) >> 1 = 101.
                    if (this.menu != null && (menuHeight = this.menu.measure(width, width)) < fitHeight) {
                        fitHeight = menuHeight;
                    }
                    
                    height = fitHeight + this.titleHeight;
                    if (this.bottomAligned) {
                        top = this.bodyHeight - (this.bottomInset + height + 1);
                    } else if (this.vCentered) {
                        top = this.bodyHeight - (this.bottomInset + this.topInset + height) >> 1;
                    }
                }
                
                // The clip top is read before any drawing, so the title is repainted only when the
                // clip reaches into the title band.
                int clipY = g.getClipY();
                int backgroundHeight = height - (inset << 1);
                int backgroundTop = top + inset;
                // With no bottom inset, the background extends down by the soft-key height so it
                // also fills behind the soft-key bar.
                if (!this.noSoftKeyPad && this.bottomInset == 0) {
                    backgroundHeight += this.softKeyHeight;
                }
                
                // In compact mode the background starts below the title band and loses that much
                // height.
                if (this.compact) {
                    backgroundHeight -= this.titleHeight;
                    backgroundTop += this.titleHeight;
                }
                
                if (this.background != null) {
                    this.background.draw(left, backgroundTop, width, backgroundHeight, g);
                } else {
                    g.setColor(16777215);
                    g.fillRect(left, backgroundTop, width, backgroundHeight);
                }
                
                int y = top;
                if (this.title != null && this.chromeVisible) {
                    if (clipY < top + this.titleHeight) {
                        this.title.paintRegion(left, top, left, right, g);
                    }
                    
                    y += this.titleHeight;
                }
                
                if (this.subtitle != null) {
                    this.subtitle.paint(left, y, left, right, g);
                    this.subtitle.posY = y;
                    y += this.subtitleHeight;
                }
                
                // The ticker goes in the band `layoutRegion` reserved between the subtitle and the
                // content. It is drawn after the menu.
                int tickerY = y;
                this.paintMenu(g);
                // A scroll bar appears only when the menu's full height exceeds the visible
                // content height. Its x position is derived from the result of `computeThumb`.
                if (this.menu != null && this.menu.fullHeight > this.contentHeight) {
                    int barX = width + this.leftMargin - this.scrollBar.computeThumb(width, this.contentHeight, this.menu.fullHeight, this.menu.viewportTop, this.menu.trackSpacing, this.menu.itemSpacing, this.menu.focusedIndex, this.menu.size());
                    this.scrollBar.posX = barX;
                    this.scrollBar.posY = this.contentY;
                    this.scrollBar.paint(barX, this.contentY, barX, right, g);
                }
                
                if (this.tickerVisible) {
                    this.ticker.paintRegion(this.leftMargin, tickerY, this.leftMargin, right, g);
                }
                
                if (this.border != null) {
                    this.border.paint(left - inset, top - inset, width + (inset << 1), height + (inset << 1), g);
                }
                
                ScreenHost.paint(g, this.canvasWidth);
                int barWidth = this.canvasWidth;
                int barY = this.bodyHeight;
                // The options popup sits just above the soft-key bar and grows upward, but never
                // above `menuTop`. Example: softKeyY 302 and height 80 give menuY 221. A 400 px
                // menu is pinned at `menuTop`, and its view height shrinks so it scrolls.
                if (this.menuOpen) {
                    int menuTop = y - this.tickerHeight;
                    int menuHeight = this.optionsMenu.measure(this.canvasWidth, this.canvasWidth);
                    int menuY;
                    if ((menuY = this.softKeyY - (menuHeight + 1)) < menuTop) {
                        menuY = menuTop;
                    }
                    
                    this.optionsMenu.setViewHeight(this.softKeyY - menuY);
                    // The clip keeps the popup out of the soft-key bar. The full-canvas clip is
                    // restored afterwards for the labels.
                    g.setClip(0, menuTop, this.canvasWidth, this.softKeyY - menuTop);
                    this.optionsMenu.paint(0, menuY, 0, 0 + this.canvasWidth, g);
                    this.optionsMenu.posY = menuY;
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                }
                
                // The soft-key bar is drawn when chrome is visible, or whenever the options menu
                // is open, so Select and Cancel stay reachable in full-screen mode.
                if (this.chromeVisible || this.menuOpen) {
                    if (this.backgroundColor != -1) {
                        g.setColor(this.backgroundColor);
                        g.fillRect(0, barY, barWidth, this.softKeyHeight);
                    }
                    
                    g.setColor(this.textColor);
                    g.setFont(this.font);
                    if (this.leftLabel != null) {
                        g.drawString(this.leftLabel, 2, this.softKeyY + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    
                    if (this.rightLabel != null) {
                        g.drawString(this.rightLabel, barWidth, this.softKeyY + 2, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }
        }
        
        /**
         * Draws the main menu inside the content rectangle. It saves the caller's clip, intersects
         * it with that rectangle, skips drawing if nothing is visible, and restores the caller's
         * clip afterwards.
         */
        public final void paintMenu(Graphics g) {
            if (this.menu == null) {
                return;
            }
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int y = this.contentY;
            int x = this.contentX;
            int height = this.contentHeight;
            int width = this.contentWidth;
            g.clipRect(x, y, width, height);
            if (g.getClipHeight() > 0) {
                int menuHeight;
                // Vertical placement applies only when the menu fits its layout height. Example:
                // height 200 and a 120 px menu. Centred gives a y offset of 40 and a layoutHeight
                // of 160; bottom-aligned gives an offset of 80 and a layoutHeight of 120.
                if ((menuHeight = this.menu.measure(width, width)) <= this.menu.layoutHeight) {
                    if (this.vCentered) {
                        y += height - menuHeight >> 1;
                        this.menu.layoutHeight = height - (height - menuHeight >> 1);
                    } else if (this.bottomAligned) {
                        y += height - menuHeight;
                        this.menu.layoutHeight = menuHeight;
                    }
                }
                
                int menuWidth = this.menu.width;
                // Horizontal alignment: in both branches the drawn width ends up as the menu's
                // width, shifted right by half the gap or by the whole gap.
                if (this.centered) {
                    x += width - menuWidth >> 1;
                    width -= width - menuWidth;
                } else if (this.rightAligned) {
                    int gap = width - menuWidth;
                    x += gap;
                    width -= gap;
                }
                
                this.menu.posX = x;
                this.menu.posY = y;
                this.menu.paint(x, y, x, x + width, g);
            }
            
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        
        /**
         * Returns text only for a `TextItem` title; other title items give null.
         */
        public String getTitle() {
            if (this.title == null) {
                return null;
            } else {
                return !(this.title instanceof TextItem) ? null : ((TextItem)this.title).text;
            }
        }
        
        public void setTitle(String text) {
            this.setTitleItem(text, (Style)null);
        }
        
        /**
         * Builds a new `TextItem` on every call, using the shared title style, optionally
         * overridden by `titleStyle`. Null removes the title and zeroes its height. Measuring and
         * re-layout happen here only when the canvas is laid out and shown; otherwise
         * `layoutContent` or `showNotify` handles it.
         */
        public final void setTitleItem(String text, Style titleStyle) {
            if (text != null) {
                this.title = new TextItem(null, text, Strings.titleStyle);
                this.title.owner = this;
                if (titleStyle != null) {
                    this.title.setStyle(titleStyle);
                }
            } else {
                this.title = null;
                this.titleHeight = 0;
            }
            
            if (this.laidOut && super.isShown()) {
                if (this.title != null) {
                    int innerWidth = this.canvasWidth - this.leftMargin - this.rightMargin;
                    if (this.border != null) {
                        innerWidth -= this.border.thickness << 1;
                    }
                    
                    this.titleHeight = this.title.measure(innerWidth, innerWidth);
                }
                
                this.layoutRegion(0, 0, this.canvasWidth, this.bodyHeight);
                this.repaint();
            }
            
        }
        
        /**
         * Creates the ticker on the first call, even with null text. Null hides it and zeroes its
         * height; otherwise it is measured at full canvas width.
         */
        public final void setTicker(String text) {
        if (this.ticker == null) {
            this.ticker = new TextItem(null, text, Strings.tickerStyle);
            this.ticker.owner = this;
        } else {
            this.ticker.setText(text);
        }
        
        int previousHeight = this.tickerHeight;
        boolean visible = true;
        if (text == null) {
            this.tickerHeight = 0;
            visible = false;
        } else {
            this.tickerHeight = this.ticker.measure(this.canvasWidth, this.canvasWidth);
        }
        
        this.tickerVisible = visible;
        // A change in ticker height shifts the content area, so `dirty` makes the next paint
        // re-run `layoutRegion`.
        if (this.tickerHeight != previousHeight) {
            this.dirty = true;
        }
    }
    
    /**
     * Handles a key under `paintLock`, in this order: the main menu first (while the options menu
     * is closed), then the soft keys, then the open options menu, and finally FIRE for the select
     * command. The finally block clears `repaintPending` on every exit, including the early
     * returns.
     */
    public void keyPressed(int keyCode) {
        this.lastInputTime = System.currentTimeMillis();
        synchronized (this.paintLock) {
            int action = -1;
            try {
                try {
                    // `getGameAction` throws for key codes that have no mapping, so `action` stays
                    // -1 and only the raw code is used.
                    action = this.getGameAction(keyCode);
                } catch (Exception ignored) {}
                
                boolean handled = false;
                if (!this.menuOpen) {
                    handled = this.handleMenuKey(keyCode, action);
                }
                
                if (!handled) {
                    // Left soft key: fire the single left command, or else open a non-empty
                    // options menu. Failing both, it becomes FIRE (8) so an open options menu
                    // treats it as Select.
                    if (keyCode == -6) {
                        if (this.leftCommand != null) {
                            this.dispatchCommand(this.leftCommand);
                            return;
                        }
                        
                        if (!this.menuOpen && this.optionsMenu != null && this.optionsMenu.size() != 0) {
                            this.setMenuOpen(true);
                            this.repaint();
                            return;
                        }
                        
                        action = 8;
                    } else if (keyCode == -7 && !this.menuOpen && this.rightCommand != null) {
                        this.dispatchCommand(this.rightCommand);
                        this.repaint();
                        return;
                    }
                    
                    boolean softKey = keyCode == -6 || keyCode == -7;
                    
                    if (this.menuOpen) {
                        // Right soft key (Cancel) inside the options menu is offered as a LEFT (2)
                        // step. The menu closes if the step is not consumed, or if it moved the
                        // focused index.
                        if (keyCode == -7) {
                            int focusIndex = this.optionsMenu.focusedIndex;
                            if (!this.optionsMenu.handleKey(0, 2) || focusIndex != this.optionsMenu.focusedIndex) {
                                this.setMenuOpen(false);
                            }
                        } else {
                            this.optionsMenu.handleKey(keyCode, action);
                        }
                        this.repaint();
                        return;
                    }
                    
                    // Unconsumed soft keys stop here, so they never trigger the select command
                    // below.
                    if (softKey) {
                        return;
                    }
                }

                // A FIRE that the menu did not consume triggers the select command; the 5 key is
                // excluded even when it maps to FIRE.
                if (!handled && action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.selectCommand != null) {
                    this.dispatchCommand(this.selectCommand);
                }

                if (handled) {
                    this.scheduleRepaint();
                    this.repaint();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                this.repaintPending = false;
            }
        }
    }
    
    /**
     * Same routing as `keyPressed`, but without `paintLock` and without soft-key handling. With
     * the options menu open, only that menu sees repeats.
     */
    public void keyRepeated(int keyCode) {
        this.lastInputTime = System.currentTimeMillis();
        int action = 0;

        try {
            action = this.getGameAction(keyCode);
        } catch (Exception ignored) {
        }

        if (this.menuOpen && this.optionsMenu != null) {
            if (this.optionsMenu.handleKeyRepeat(keyCode, action)) {
                this.repaint();
            }
            return;
        }

        if (this.handleMenuRepeat(keyCode, action)) {
            this.repaint();
        }
    }

    /**
     * Under `paintLock`, a release goes to the open options menu, where the left soft key counts
     * as FIRE to match `keyPressed`; otherwise it goes to the main menu.
     */
    public void keyReleased(int keyCode) {
        synchronized (this.paintLock) {
            this.lastInputTime = System.currentTimeMillis();
            
            int action = 0;
            
            try {
                action = this.getGameAction(keyCode);
            } catch (Exception ignored) {
            }
            
            if (this.menuOpen && this.optionsMenu != null) {
                // The left soft key acts as fire (game action 8) inside the open menu
                if (keyCode == CMD_LEFT_SOFT) {
                    action = 8;
                }
                
                if (this.optionsMenu.handleKeyUp(keyCode, action)) {
                    this.repaint();
                }
                return;
            }
            
            if (this.handleMenuRelease(keyCode, action)) {
                this.repaint();
            }
        }
    }
    
        /**
         * Used by `layoutContent` as the style name, and to look up a style when none was given.
         */
        public abstract String getName();

        public static Item[] getItems() {
            return new Item[0];
        }
        
        /**
         * These three helpers return false when there is no main menu, so the soft-key and FIRE
         * handling still runs.
         */
        public final boolean handleMenuKey(int keyCode, int action) {
            if (this.menu == null) {
                return false;
            }
            return this.menu.handleKey(keyCode, action);
        }
        
        public final boolean handleMenuRepeat(int keyCode, int action) {
            if (this.menu == null) {
                return false;
            }
            return this.menu.handleKeyRepeat(keyCode, action);
        }
        
        public final boolean handleMenuRelease(int keyCode, int action) {
            if (this.menu == null) {
                return false;
            }
            return this.menu.handleKeyUp(keyCode, action);
        }
        
        /**
         * Asks `mainView` to repaint this canvas once; further calls do nothing until `keyPressed`
         * clears `repaintPending`.
         */
        public final void scheduleRepaint() {
            if (this.mainView != null && !this.repaintPending) {
                this.repaintPending = true;
                this.mainView.markRepaint(this);
            }
            
        }
        
        public void setCommandListener(CommandListener listener) {
            this.commandListener = listener;
        }
        
        /**
         * Labels follow the options menu state. With commands present: Select/Cancel while open,
         * the single left command's label, or "Options". The right command's label shows only
         * while the menu is closed.
         */
        private void updateSoftKeyLabels() {
            String left = null;
            String right = null;
            if (this.optionsMenu != null && this.optionsMenu.size() > 0) {
                if (this.menuOpen) {
                    left = "Select";
                    right = "Cancel";
                } else if (this.leftCommand != null) {
                    left = this.leftCommand.getLabel();
                } else {
                    left = "Options";
                }
            }
            
            if (this.rightCommand != null && !this.menuOpen) {
                right = this.rightCommand.getLabel();
            }
            
            this.leftLabel = left;
            this.rightLabel = right;
        }
        
        /**
         * Opening always moves focus to the first item. Show and hide notifications go only to
         * real open/closed transitions.
         */
        private void setMenuOpen(boolean open) {
            if (!open && this.menuOpen) {
                this.optionsMenu.onHide();
            } else if (open && !this.menuOpen) {
                this.optionsMenu.setFocusIndex(0);
                this.optionsMenu.onShow();
            }
            
            this.menuOpen = open;
            this.updateSoftKeyLabels();
        }
        
        public void addCommand(Command command) {
            attachCommand(command, Strings.commandStyle);
        }
        
        /**
         * Sorts a command into a role. An OK command may also become the select command. BACK,
         * CANCEL and EXIT take the right soft key unless the current right command has a lower or
         * equal priority value, in which case they join the options menu. All other commands join
         * the menu sorted by ascending priority value. Adding the same command again is ignored.
         */
        public final void attachCommand(Command command, Style itemStyle) {
            int commandType = command.getCommandType();
            if (commandType == Command.OK && (this.selectCommand == null || this.selectCommand.getPriority() < command.getPriority())) {
                this.selectCommand = command;
            }
            
            // The options list and its item group are created lazily with layout flag 1024. The
            // list grows from an initial capacity of 6.
            if (this.commandItems == null) {
                this.commandItems = new ObjectList(6, 50);
                this.optionsMenu = new ItemGroup(true, Strings.defaultStyle);
                this.optionsMenu.owner = this;
                if (this.optionsMenu.style != null) {
                    this.optionsMenu.setStyle(this.optionsMenu.style);
                }
                
                ItemGroup options = this.optionsMenu;
                options.layoutFlags |= 1024;
            }
            
            if (command != this.leftCommand && command != this.rightCommand && !this.commandItems.contains(command)) {
                if (commandType != Command.BACK && commandType != Command.CANCEL && commandType != Command.EXIT || this.rightCommand != null && command.getPriority() >= this.rightCommand.getPriority()) {
                    SubMenuItem item = new SubMenuItem(command, this.optionsMenu, itemStyle);
                    item.owner = this;
                    // Example: A (priority 1) alone is the left command. Adding B (3) clears it,
                    // so the label becomes "Options", giving [A, B]. Adding C (2) inserts before
                    // the first larger value, giving [A, C, B]. Equal priorities keep insertion
                    // order.
                    if (this.commandItems.count != 0) {
                        this.leftCommand = null;
                        int priority = command.getPriority();
                        Command[] commands = (Command[])this.commandItems.toArray(new Command[this.commandItems.count]);
                        boolean inserted = false;
                        
                        for (int i = 0; i < commands.length; i++) {
                            Command existing = commands[i];
                            if (command == existing) {
                                return;
                            }
                            
                            if (existing.getPriority() > priority) {
                                this.commandItems.insert(i, command);
                                this.optionsMenu.insertItem(i, item);
                                inserted = true;
                                break;
                            }
                        }
                        
                        if (!inserted) {
                            this.commandItems.add(command);
                            this.optionsMenu.addItem(item);
                        }
                    } else {
                        // The first menu command becomes the left command so one press fires it
                        // without opening the menu.
                        this.commandItems.add(command);
                        this.optionsMenu.addItem(item);
                        this.leftCommand = command;
                    }
                    
                    this.updateSoftKeyLabels();
                    this.repaint();
                } else {
                    // A new right command pushes the old one to the end of the options menu,
                    // unsorted. If the menu then holds only that command, it becomes the left
                    // command.
                    if (this.rightCommand != null) {
                        SubMenuItem displaced = new SubMenuItem(this.rightCommand, this.optionsMenu, itemStyle);
                        displaced.owner = this;
                        this.optionsMenu.addItem(displaced);
                        this.leftCommand = this.optionsMenu.size() == 1 ? this.rightCommand : null;
                        this.commandItems.add(this.rightCommand);
                    }
                    
                    this.rightCommand = command;
                    this.updateSoftKeyLabels();
                    this.repaint();
                }
            }
        }
        
        /**
         * Removing the right command promotes the first BACK or CANCEL command in the options list
         * (not EXIT) and takes it out of the menu. Any other command is removed from the list and
         * the menu at the same index, so the two stay aligned.
         */
        public void removeCommand(Command command) {
            if (this.selectCommand == command) {
                this.selectCommand = null;
            }
            
            if (this.rightCommand == command) {
                this.rightCommand = null;
                if (this.commandItems != null) {
                    Object[] items = this.commandItems.items;
                    
                    for (int i = 0; i < items.length; i++) {
                        Command candidate;
                        // The backing array can be longer than the count; the first null slot
                        // marks the end.
                        if ((candidate = (Command)items[i]) == null) {
                            break;
                        }
                        
                        int commandType;
                        if ((commandType = candidate.getCommandType()) == Command.BACK || commandType == Command.CANCEL) {
                            this.optionsMenu.removeItem(i);
                            this.commandItems.remove(i);
                            this.rightCommand = candidate;
                            break;
                        }
                    }
                }
                
                this.updateSoftKeyLabels();
                this.repaint();
            } else if (this.commandItems == null) {
                return;
            } else {
                int index;
                if ((index = this.commandItems.indexOf(command)) == -1) {
                    return;
                }
                
                this.commandItems.remove(index);
                if (this.leftCommand == command) {
                    this.leftCommand = null;
                    this.optionsMenu.removeItem(index);
                } else {
                    this.optionsMenu.removeItem(index);
                }
                
                this.updateSoftKeyLabels();
                this.repaint();
            }
        }
        
        /**
         * Registers an item's commands and remembers the ones it actually added, so
         * `clearCommandSet` removes only those and leaves commands that were already present.
         * Passing null commands only empties that record.
         */
        public final void setCommandSet(ObjectList commands, Item item) {
            this.focusItem = item;
            if (commands != null) {
                Object[] items = commands.items;
                if (this.addedCommands == null) {
                    this.addedCommands = new ObjectList(items.length);
                }
                for (int i = 0; i < items.length; i++) {
                    Command command;
                    if ((command = (Command)items[i]) == null) {
                        return;
                    }
                    
                    boolean present = this.commandItems != null && this.commandItems.contains(command);
                    if (!present) {
                        this.addCommand(command);
                        this.addedCommands.add(command);
                    }
                }
                return;
            }
            
            if (this.addedCommands != null) {
                this.addedCommands.clear();
            }
        }
        
        /**
         * Removes the commands recorded by `setCommandSet`. It forgets `focusItem` only if the
         * same item is passed in, so one item cannot clear another's registration.
         */
        public final void clearCommandSet(Item item) {
            if (this.addedCommands != null) {
                Object[] items = this.addedCommands.items;
                
                for (int i = 0; i < items.length; i++) {
                    Command command;
                    if ((command = (Command)items[i]) == null) {
                        break;
                    }
                    
                    this.removeCommand(command);
                }
            }
            
            if (this.focusItem == item) {
                this.focusItem = null;
            }
            
        }
        
        /**
         * The options menu closes before the command runs, so a listener that changes screens does
         * not leave it open. Exceptions from the handler chain are swallowed.
         */
        public final void dispatchCommand(Command command) {
            this.setMenuOpen(false);
            if (this.commandRelay != null) {
                try {
                    this.commandRelay.commandAction(command, this);
                } catch (Exception ignored) {
                }
            }
        }
        
        /**
         * The command is offered to the main menu, or to the focused item when there is no menu.
         * It reaches the listener only if that target declines. The result is false only when
         * nobody handled it and there is no listener. `markDirty` runs on every path.
         */
        public final boolean handleCommand(Command command) {
            try {
                Item target;
                if ((target = this.menu) == null) {
                    target = this.getFocusedItem();
                }
                
                if (target != null && target.handleCommand(command)) {
                    return true;
                }
                
                if (this.commandListener == null) {
                    return false;
                }
                
                this.commandListener.commandAction(command, this);
            } finally {
                this.markDirty();
            }
            return true;
        }
        
        /**
         * Overrides the MIDP method without passing it on, so the real canvas stays full-screen
         * and only the drawn chrome changes: full-screen hides the title and soft keys and gives
         * the body the whole height.
         */
        public void setFullScreenMode(boolean fullScreen) {
            this.chromeVisible = !fullScreen;
            this.bodyHeight = fullScreen ? this.canvasHeight : this.softKeyY;
            this.repaint();
        }
        
        /**
         * Ignored before the first layout. On a real size change, the menu is invalidated and
         * `layoutContent` recomputes everything from the new `getWidth` and `getHeight`.
         */
        public void sizeChanged(int newWidth, int newHeight) {
            if (!this.laidOut) return;
        
            boolean isResized = (newWidth != this.canvasWidth || newHeight != this.canvasHeight);
        
            if (isResized) {
                this.canvasHeight = newHeight;
                this.bodyHeight = newHeight - this.softKeyHeight;
                this.softKeyY = this.bodyHeight;
                this.canvasWidth = newWidth;
            }
        
            if (isResized) {
                if (this.menu != null) {
                    this.menu.invalidate();
                }
        
                if (this.title != null) {
                    this.title.needsLayout = false;
                }
        
                this.layoutContent();
            }
        }
        
        public void setFocus(Item item) {
            this.setFocus(item, false);
        }
        
        /**
         * Focuses an item at any depth. Example: X inside H inside G inside the menu. The walk
         * collects [X, H], finds G directly in the menu and focuses it, then focuses H within G
         * and X within H. It stops at the first non-selectable step unless `ignoreSelectable` is
         * set. With no ancestor in the menu, focus is cleared.
         */
        public final void setFocus(Item item, boolean ignoreSelectable) {
            int itemIndex = (item == null) ? -1 : this.menu.items.indexOf(item);
            
            if (itemIndex == -1 && item != null) {
                // Climb to the ancestor that sits directly in the menu, then focus back down the chain
                ObjectList chain = new ObjectList();
                chain.add(item);
        
                Item parent = item.parent;
                while (parent != null) {
                    if (parent.parent == this.menu) {
                        itemIndex = this.menu.items.indexOf(parent);
                        if (itemIndex != -1) {
                            applyFocus(itemIndex, parent, ignoreSelectable);
        
                            for (int i = chain.count - 1; i >= 0; --i) {
                                Item target = (Item) chain.get(i);
                                if (target.selectable == 0 && !ignoreSelectable) {
                                    return;
                                }
        
                                ItemGroup group = (ItemGroup) target.parent;
                                int idx = group.indexOf(target);
                                group.focusAt(idx, target, 0);
                            }
        
                            return;
                        }
                    }
        
                    chain.add(parent);
                    parent = parent.parent;
                }
            }
        
            applyFocus(itemIndex, item, ignoreSelectable);
        }
        
        public void setFocusIndex(int index) {
            Item item = null;
            if (index != -1) {
                item = this.menu.getItem(index);
            }
            
            this.applyFocus(index, item, false);
        }
        
        /**
         * Focuses only a real, selectable item (or any item when `ignoreSelectable` is set);
         * focusing index 0 also scrolls to the top. Index -1 clears focus. Other invalid requests
         * leave focus unchanged.
         */
        public final void applyFocus(int index, Item item, boolean ignoreSelectable) {
            boolean valid = index != -1 && item != null && (ignoreSelectable || item.selectable != 0);
        
            if (valid) {
                this.menu.focusAt(index, item, 0);
                if (index == 0) {
                    this.menu.scrollTo(0, false);
                }
            } else if (index == -1) {
                this.menu.setFocusIndex(-1);
            }
        }
        
        /**
         * Without a menu this returns the registered `focusItem`. In a scrollable menu it returns
         * the first selectable item at or after the scroll offset, and otherwise the menu's
         * focused item.
         */
        public final Item getFocusedItem() {
            if (this.menu == null) return this.focusItem;
        
            if (this.menu.scrollable) {
                Item[] items = this.menu.getItems();
                for (int i = 0; i < items.length; ++i) {
                    if (i < this.menu.scrollOffset) continue;
                    if (items[i].selectable != 0) return items[i];
                }
            }
        
            return this.menu.focusedItem;
        }
        
        public final int getFocusIndex() {
            return this.menu != null ? this.menu.focusedIndex : -1;
        }
}
