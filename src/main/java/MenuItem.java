import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem extends TextItem {
    private int alignment = 4;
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

    public void layoutText(int x, int top) {
        if (icon == null) {
            super.layoutText(x, top);
            return;
        }
        this.iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        int topPad = 0;
        MenuItem self;
        int w;
        if (alignment != 4 && alignment != 8) {
            iconHeight += lineSpacing;
            if (showText) {
                super.layoutText(x, top);
            } else {
                y = 0;
                this.x = 0;
            }
            y += iconHeight;
            if (this.iconWidth > this.x) {
                self = this;
                w = this.iconWidth;
                self.x = w;
            }
        } else {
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
                MenuItem target;
                int gap;
                if ((align = layoutFlags & 0x30) != 48 && align != 0) {
                    if (align == 32) {
                        target = this;
                        gap = iconHeight - y;
                    } else {
                        target = this;
                        gap = 0;
                    }
                } else {
                    target = this;
                    gap = (iconHeight - y) / 2;
                }
                target.yOffset = gap;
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
            if (fixedWidth && alignment == 8) {
                this.x = x;
            }
            self = this;
            w = self.x + this.iconWidth;
            self.x = w;
        }
        int drawX = 0;
        int drawY = topPad;
        if (alignment != 4) {
            if (alignment == 8) {
                drawX = x;
            } else {
                drawX = (fixedWidth ? x : this.x) - this.iconWidth >> 1;
                if (alignment == 32) {
                    drawY += y - iconHeight;
                }
            }
        }
        iconX = drawX;
        iconY = drawY;
    }

    public void paint(int left, int top, int width, int height, Graphics graphics) {
        if (icon != null) {
            int px = left + paddingLeft;
            int py = top + paddingTop;
            graphics.drawImage(icon, px + iconX, py + iconY, 20);
            int baseY;
            int offset;
            if (alignment == 4) {
                px += iconWidth;
                width += iconWidth;
                baseY = py;
                offset = yOffset;
                py = baseY + offset;
            } else if (alignment == 8) {
                height -= iconWidth;
                baseY = py;
                offset = yOffset;
                py = baseY + offset;
            } else if (alignment == 16) {
                baseY = py;
                offset = iconHeight;
                py = baseY + offset;
            }
            left = px - paddingLeft;
            top = py - paddingTop;
        }
        if (showText) {
            super.paint(left, top, width, height, graphics);
        }
    }

    public void setStyle(Style style) {
        super.setStyle(style);
        Integer alignmentCode;
        if ((alignmentCode = style.getInteger(7)) != null) {
            MenuItem self;
            int alignmentValue;
            switch (alignmentCode) {
                case 0:
                    self = this;
                    alignmentValue = 4;
                    self.alignment = alignmentValue;
                    break;
                case 1:
                    self = this;
                    alignmentValue = 8;
                    self.alignment = alignmentValue;
                    break;
                case 2:
                    self = this;
                    alignmentValue = 16;
                    self.alignment = alignmentValue;
                    break;
                case 3:
                    self = this;
                    alignmentValue = 32;
                    self.alignment = alignmentValue;
                    break;
                case 4:
                    self = this;
                    alignmentValue = 3;
                    self.alignment = alignmentValue;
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
                if ((image = Strings.loadImage(s, true)) != null) {
                    icon = image;
                }
            } catch (IOException e) {
            }
        }
        Integer topValue;
        if ((topValue = style.getInteger(82)) != null) {
            paddingTop = topValue;
        }
        Integer leftValue;
        if ((leftValue = style.getInteger(81)) != null) {
            paddingLeft = leftValue;
        }
        Boolean flag;
        if ((flag = style.getBoolean(111)) != null) {
            MenuItem self;
            int anchor;
            if (flag) {
                self = this;
                anchor = 0;
            } else {
                self = this;
                anchor = 3;
            }
            self.labelAnchor = anchor;
        }
    }

    public final void setImage(Image image) {
        setIconAttributes(image, null);
    }

    public final void setIconAttributes(Image icon, Style style) {
        if (style != null) {
            setStyle(style);
        }
        this.icon = icon;
        invalidate();
    }
}
