import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget that fills a colored box and draws an icon in it.
 */
public final class ImageItem
        extends Widget {
    // *************************************************************************
    // INSTANCE REGION
    /** The icon to be drawn with this image item. */
    private Image icon;
    /** The color to fill the background with, or -1 for no fill. */
    private int color;
    /** Indicates if the corresponding icon has been loaded. If false no attempt to load it has been made. */
    private boolean iconLoaded;
    /** Path of the icon, or null if there is no icon to load. */
    private String iconPath;
    /** Graphics anchor flags that define the alignment of the icon in the display area. */
    private int alignment;
    /** Indicates if the image should be centered in the remaining space. */
    private boolean centered;
    /** Used to specify an offset in the x direction from the image alignment. */
    private int offsetX;
    /** Used to specify an offset in the y direction from the image alignment. */
    private int offsetY;

    // *************************************************************************
    // INIT
    /**
     * Constructor.
     * @param pathColor The color to fill the box with, or -1 for no fill
     * @param iconPath The path of the icon, or null for no icon
     * @param alignment The alignment of the icon in the display area
     * @param offsetX xOffset from the bounds
     * @param offsetY yOffset from the bounds
     */
    public ImageItem(int pathColor, String iconPath, int alignment, int offsetX, int offsetY) {
        this.color = pathColor;
        this.iconPath = iconPath;
        this.alignment = alignment;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Only the exact VCENTER|HCENTER value takes the centered path; any other combination goes
        // through the per-flag branch below.
        centered = alignment == (Graphics.VCENTER | Graphics.HCENTER);
        // With no path there is nothing to load, so it counts as loaded and draw never tries to
        // load a null path.
        iconLoaded = iconPath == null;
    }

    /**
     * Draws the icon in the given box.
     * @param bx Bounds x location
     * @param by Bounds y location
     * @param bw Bounds width
     * @param bh Bounds height
     * @param g Graphics to draw with
     */
    public final void draw(int bx, int by, int bw, int bh, Graphics g) {
        // The icon is loaded lazily on the first draw after construction or onShow.
        if (!iconLoaded) {
            try {
                icon = Strings.loadImage(iconPath, false);
            } catch (IOException err) {
            }
            // Set even when loading fails, so a failed load is not retried on every draw; the icon
            // stays null and only the fill is drawn.
            iconLoaded = true;
        }

        // -1 means no fill, so that value can never be used as a fill color.
        if (color != -1) {
            g.setColor(color);
            g.fillRect(bx, by, bw, bh);
        }

        // Offsets are applied after the fill, so they move only the icon, not the box.
        bx += offsetX;
        by += offsetY;

        if (icon != null) {
            if (centered) {
                // The anchor point is the box centre, e.g. bw=40, bh=20 moves it by (20, 10).
                bx += bw / 2;
                by += bh / 2;
                g.drawImage(icon, bx, by, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                // The anchor point is moved to the matching edge or centre of the box, so
                // drawImage with the same anchor lines the icon up with it. For example, RIGHT
                // with bw=40 adds 40, so the icon's right edge meets the box's right edge. LEFT
                // and TOP leave the point unchanged.
                if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                    bx += bw / 2;
                } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                    bx += bw;
                }
                if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                    by += bh / 2;
                } else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    by += bh;
                }
                g.drawImage(icon, bx, by, alignment);
            }
        }
    }

    /**
     * Forces the icon to be re-loaded.
     */
    public final void onShow() {
        // Clearing the icon forces a reload on the next draw; items without a path are unaffected.
        if (iconPath != null) {
            iconLoaded = false;
            icon = null;
        }
    }

    // *************************************************************************
    // SERIALIZATION

    /**
     * Constructs an empty ImageItem to be filled from RMS data.
     */
    public ImageItem() {
    }

    /**
     * Reads the contents of the object from RMS data.
     * @param src The stream to read from
     * @throws java.io.IOException On read error
     */
    public final void readFrom(DataInputStream src) throws IOException {
        // Fields must be read in exactly the order writeTo writes them.
        super.readFrom(src);
        alignment = src.readInt();
        color = src.readInt();
        centered = src.readBoolean();
        icon = (Image) Serializer.read(src);
        iconPath = (String) Serializer.read(src);
        iconLoaded = src.readBoolean();
        offsetX = src.readInt();
        offsetY = src.readInt();
    }

    /**
     * Writes the content of the object to RMS data.
     * @param dst The stream to write to
     * @throws java.io.IOException On write error
     */
    public final void writeTo(DataOutputStream dst) throws IOException {
        // This field order is the stored format that readFrom reads back. Change both together.
        super.writeTo(dst);
        dst.writeInt(alignment);
        dst.writeInt(color);
        dst.writeBoolean(centered);
        Serializer.write(icon, dst);
        Serializer.write(iconPath, dst);
        dst.writeBoolean(iconLoaded);
        dst.writeInt(offsetX);
        dst.writeInt(offsetY);
    }
} // end of main class
