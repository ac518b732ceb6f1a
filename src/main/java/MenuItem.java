/*
 * Extends a text item with an optional icon drawn to the left, right, top or bottom of its text,
 * or centred. setStyle reads the alignment, an icon path, padding and a label flag from a Style.
 * layoutText measures the icon against the text laid out by the superclass, grows the inherited x
 * and y size fields to fit both, and stores the icon offsets. paint draws the icon at those
 * offsets and then shifts the origin so the superclass draws the text beside or below it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem extends TextItem {
    private int alignment = Graphics.LEFT;
    public boolean showText = true;
    public Image icon;
    private int iconWidth;
    private int iconHeight;
    private int yOffset;
    private int paddingTop;
    private int paddingLeft;
    private int iconX;
    private int iconY;

    public MenuItem(String s, Image image) {
        this(null, s, image, null);
    }

    public MenuItem(String s, Image image, Style style) {
        this(null, s, image, style);
    }

    public MenuItem(String label, String text, Image image, Style style) {
        super(label, text, 1, style);
        if (image != null) {
            setImage(image);
        }
    }

    public String getTypeName() {
        return "icon";
    }

    /**
     * Without an icon, layout is left entirely to the superclass.
     */
    public void layoutText(int x, int top) {
        if (icon == null) {
            super.layoutText(x, top);
            return;
        }
        this.iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        int topPad = 0;
        // For top, bottom and centred icons, the height grows by the icon height plus lineSpacing,
        // and the width becomes at least the icon width. With showText off, the size starts from
        // zero.
        if (alignment != Graphics.LEFT && alignment != Graphics.RIGHT) {
            iconHeight += lineSpacing;
            if (showText) {
                super.layoutText(x, top);
            } else {
                y = 0;
                this.x = 0;
            }
            y += iconHeight;
            if (this.iconWidth > this.x) {
                this.x = this.iconWidth;
            }
        } else {
            // For side icons, the icon width plus padding is taken from the available width before
            // the text is laid out.
            this.iconWidth += padding;
            x -= this.iconWidth;
            int availY = top - this.iconWidth;
            if (showText) {
                super.layoutText(x, availY);
            } else {
                this.x = 0;
                y = iconHeight;
            }
            if (iconHeight > y) {
                int align;
                int gap;
                // Layout bits 0x30 choose vertical alignment: 0 or 48 centres, 32 aligns to the
                // bottom, and any other value aligns to the top. For example, an icon 20 high
                // beside text 12 high centres with yOffset (20-12)/2 = 4.
                if ((align = layoutFlags & 0x30) != 48 && align != 0) {
                    if (align == 32) {
                        gap = iconHeight - y;
                    } else {
                        gap = 0;
                    }
                } else {
                    gap = (iconHeight - y) / 2;
                }
                yOffset = gap;
                y = iconHeight;
            } else if (y > iconHeight) {
                yOffset = 0;
                int align;
                int gap;
                if ((align = layoutFlags & 0x30) != 48 && align != 0) {
                    if (align == 32) {
                        gap = y - iconHeight;
                        topPad = gap;
                    }
                } else {
                    gap = (y - iconHeight) / 2;
                    topPad = gap;
                }
            } else {
                yOffset = 0;
            }
            // A fixed-width right-aligned item takes the whole available width before the icon
            // width is added back.
            if (fixedWidth && alignment == Graphics.RIGHT) {
                this.x = x;
            }
            this.x += this.iconWidth;
        }
        int drawX = 0;
        int drawY = topPad;
        if (alignment != Graphics.LEFT) {
            if (alignment == Graphics.RIGHT) {
                drawX = x;
            } else {
                // The subtraction happens before the shift, so a width of 100 and an icon 20 wide
                // give drawX 40. A bottom icon then moves down by the height left over after the
                // icon.
                drawX = (fixedWidth ? x : this.x) - this.iconWidth >> 1;
                if (alignment == Graphics.BOTTOM) {
                    drawY += y - iconHeight;
                }
            }
        }
        iconX = drawX;
        iconY = drawY;
    }

    /**
     * Draws the icon at the padded origin plus its stored offsets. For left icons, the text moves
     * right by the icon width and down by yOffset; for top icons, it moves down by the icon
     * height. The padding is removed again before the origin is passed to the superclass.
     */
    public void paint(int left, int top, int width, int height, Graphics graphics) {
        if (icon != null) {
            int px = left + paddingLeft;
            int py = top + paddingTop;
            graphics.drawImage(icon, px + iconX, py + iconY, Graphics.TOP | Graphics.LEFT);
            if (alignment == Graphics.LEFT) {
                px += iconWidth;
                width += iconWidth;
                py += yOffset;
            } else if (alignment == Graphics.RIGHT) {
                height -= iconWidth;
                py += yOffset;
            } else if (alignment == Graphics.TOP) {
                py += iconHeight;
            }
            left = px - paddingLeft;
            top = py - paddingTop;
        }
        // With showText off, only the icon is drawn.
        if (showText) {
            super.paint(left, top, width, height, graphics);
        }
    }

    public void setStyle(Style style) {
        super.setStyle(style);
        Integer alignmentCode;
        // Style key 7 holds an alignment code from 0 to 4; any other value keeps the current
        // alignment.
        if ((alignmentCode = style.getInteger(7)) != null) {
            switch (alignmentCode) {
                case 0:
                    alignment = Graphics.LEFT;
                    break;
                case 1:
                    alignment = Graphics.RIGHT;
                    break;
                case 2:
                    alignment = Graphics.TOP;
                    break;
                case 3:
                    alignment = Graphics.BOTTOM;
                    break;
                case 4:
                    alignment = Graphics.HCENTER | Graphics.VCENTER;
                    break;
                default:
                    break;
            }
        }
        String s;
        if ((s = style.getString(6)) != null) {
            Item owner = this;
            Item cursor = parent;
            Item found;
            // Walks up the parent chain, stopping at the first ItemGroup or at the topmost
            // ancestor. owner ends as the item just below the stop point, and only an ItemGroup
            // resolves the path.
            while (true) {
                found = cursor;
                if (cursor == null || found instanceof ItemGroup || found.parent == null) {
                    break;
                }
                owner = found;
                cursor = found.parent;
            }
            if (found instanceof ItemGroup) {
                s = ((ItemGroup) found).resolve(s, owner);
            }
            try {
                Image image;
                // A path that loads nothing or throws IOException keeps the current icon.
                if ((image = Strings.loadImage(s, true)) != null) {
                    icon = image;
                }
            } catch (IOException e) {
            }
        }
        Integer topValue;
        // Keys 82 and 81 set the top and left padding that paint adds to the origin; key 111 true
        // sets labelAnchor to 0, and false sets it to 3.
        if ((topValue = style.getInteger(82)) != null) {
            paddingTop = topValue;
        }
        Integer leftValue;
        if ((leftValue = style.getInteger(81)) != null) {
            paddingLeft = leftValue;
        }
        Boolean flag;
        if ((flag = style.getBoolean(111)) != null) {
            if (flag) {
                labelAnchor = 0;
            } else {
                labelAnchor = 3;
            }
        }
    }

    public final void setImage(Image image) {
        setIconAttributes(image, null);
    }

    /**
     * The style is applied before the icon is assigned, so the passed icon, even null, replaces
     * one loaded from the style's path; invalidate then forces a new layout.
     */
    public final void setIconAttributes(Image icon, Style style) {
        if (style != null) {
            setStyle(style);
        }
        this.icon = icon;
        invalidate();
    }
}
