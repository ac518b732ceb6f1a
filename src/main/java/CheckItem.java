/*
 * Menu entry that draws a radio or check icon to the left of its text for EXCLUSIVE and MULTIPLE
 * choice types; other types lay out and paint as a plain menu item. The on and off icons are drawn
 * once into static images shared by every instance, and layout creates them the first time it
 * needs them. layout reserves room for the wider icon, aligns it and picks the image matching
 * selected. setSelected and toggle swap that image, and paint draws it before passing the shifted
 * area to the base class.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckItem extends MenuItem {

    private static Image radioOnImage;
    private static Image radioOffImage;
    private static Image checkOnImage;
    private static Image checkOffImage;
    
    private boolean isCheckbox;
    private Image onImage;
    private Image offImage;
    public boolean selected;
    private Image currentImage;   

    private int iconWidth;
    private int iconOffsetY;
    public boolean hasIcon;
    private int type;
    private int color;
    private boolean noImages;

    private int iconY;

    public CheckItem(String aText, Image anImage, int aType, Style aStyle) {
	super(aText, anImage, aStyle);
	type = aType;
	hasIcon = ((type == Choice.EXCLUSIVE) || (type == Choice.MULTIPLE));
	isCheckbox = type == Choice.MULTIPLE;
	selectable = 3;
    }

    /**
     * Any type other than the three checked, such as POPUP, reports "popup".
     */
    final public String getTypeName() {
	if (type == Choice.EXCLUSIVE) {
	    return "radiobox"; 
	} else if (type == Choice.MULTIPLE) {
	    return "checkbox"; 
	} else if (type == Choice.IMPLICIT) {
	    return "listitem";
	} else {
	    return "popup";
	}
    }

    public final void layout(int aWidth, int aHeight) {
	if (hasIcon == false) {
	    super.layout(aWidth, aHeight);
	    return;
	} else {
	    // Icons are fetched here rather than in the constructor, so currentImage stays null until
	    // the first layout, and paint draws no icon before then.
	    if (onImage == null) { onImage = createOnImage(); }
	    if ((offImage == null) && (noImages == false)) { offImage = createOffImage(); }
	    int iconWidth2 = onImage.getWidth();
	    if (noImages == false) {
		if (offImage.getWidth() > iconWidth2) { iconWidth2 = offImage.getWidth(); }
	    }
	    // With both check images 12 pixels wide and a padding of 2, iconWidth becomes 14.
	    iconWidth2 += padding;
	    iconWidth = iconWidth2;

	    int iconHeight = onImage.getHeight();
	    if (noImages == false) {
		if (offImage.getHeight() > iconHeight) { iconHeight = offImage.getHeight(); }
	    }
	    super.layout(aWidth - iconWidth2, aHeight - iconWidth2);
	    width += iconWidth2;

	    // When the text is shorter than the icon, the row grows to the icon height and iconOffsetY
	    // records the difference, which paint adds to the text's y.
	    if (height < iconHeight) {
		iconOffsetY = iconHeight - height;
		height = iconHeight;
		iconY = 0;
	    } else {
		// Place the icon according to the vertical alignment bits
		iconY = (layoutFlags & 0x30) == 16 ? 0
		    : ((layoutFlags & 0x30) == 32 ? (height - iconHeight)
		       : ((height - iconHeight) / 2));
		// The text stays in place here; with height 20, a 12-pixel icon and neither alignment bit
		// set, iconY above is (20-12)/2 = 4.
		iconOffsetY = 0;
	    }

	    // Picks the image again because setSelected may have run before the icons existed.
	    currentImage = selected ? onImage : offImage;
	}
    }

    private Image createOnImage() {
	// The checked box is a double 12-pixel outline with both diagonals; the radio image is 11
	// pixels filled with color, then a white 9-pixel circle and, when on, a 5-pixel centre dot.
	if (isCheckbox == true) {
	    if (checkOnImage == null) {
		checkOnImage = Image.createImage(12, 12);
		Graphics g = checkOnImage.getGraphics();
		g.setColor(color);
		g.drawRect(0, 0, 11, 11);
		g.drawRect(1, 1, 9, 9);
		g.drawLine(0, 0, 11, 11);
		g.drawLine(11, 0, 0, 11);
	    }
	    return checkOnImage;
	} else {
	    if (radioOnImage == null) {
		radioOnImage = Image.createImage(11, 11);
		Graphics g = radioOnImage.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 12, 12);
		g.setColor(0x00FFFFFF);
		g.fillArc(1, 1, 9, 9, 0, 360);
		g.setColor(color);
		g.fillArc(3, 3, 5, 5, 0, 360);
	    }
	    return radioOnImage;
	}
    }

    private Image createOffImage() {
	if (isCheckbox == true) {
	    if (checkOffImage == null) {
		checkOffImage = Image.createImage(12, 12);
		Graphics g = checkOffImage.getGraphics();
		g.setColor(color);
		g.drawRect(0, 0, 11, 11);
		g.drawRect(1, 1, 9, 9);
	    }
	    return checkOffImage;
	} else {
	    if (radioOffImage == null) {
		radioOffImage = Image.createImage(11, 11);
		Graphics g = radioOffImage.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 12, 12);
		g.setColor(0x00FFFFFF);
		g.fillArc(1, 1, 9, 9, 0, 360);
	    }
	    return radioOffImage;
	}
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
	if (hasIcon == true) {
	    if (currentImage != null) { g.drawImage(currentImage, x, y + iconY, Graphics.TOP | Graphics.LEFT); }
	    x += iconWidth;
	    width += iconWidth;
	    y += iconOffsetY;
	}

	super.paint(x, y, width, height, g);
    }

    public final void setStyle(Style aStyle) {
	super.setStyle(aStyle);
    }

    public final void setSelected(boolean aSelected) {
	selected = aSelected;
	currentImage = selected ? onImage : offImage;
    }

    public final void toggle() {
	setSelected(!selected);
    }

    public final void copyStateFrom(Item menuItem) {
	extra = menuItem.extra;
    }
}
