/*
 * Shows a fetched map image on a scrollable layered canvas, with a crosshair cursor, a "you are
 * here" sprite and optional place markers. The constructor sizes the map as the view times the
 * pixel scale, stacks the sprites in a LayerManager and asks the request queue for a map;
 * onMapLoaded then installs the returned image, or an error image, and paints. Key callbacks only
 * record pendingKey, and the thread started in showNotify polls it about every 41 ms, moving the
 * crosshair and view window in handleInput before repainting. pixelToPlace and placeMarkers
 * convert between pixel offsets from the map centre and degree offsets from center.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class MapView extends GameCanvas implements Runnable
{
    
    /**
     * Location drawn at the map centre; fetchMap overwrites it with the location it requests.
     */
    public Location center;
    /**
     * Normally scaleLevels[scaleIndex], but placeMarkers multiplies it further, so it can hold
     * values outside that table.
     */
    public double scale = 10000.0D;
    public double[] scaleLevels = {
        2500, 5000, 10000, 20000, 40000, 80000, 160000 };
    /**
     * Static, so the zoom level carries over to every later MapView; zoomIn and zoomOut clamp it
     * to 0..6, the indices of scaleLevels.
     */
    public static int scaleIndex = 2;
    public int viewWidth = 128;
    public int viewHeight = 128;
    /**
     * Top-left corner of the visible window, in map pixel coordinates.
     */
    public int viewX, viewY;
    /**
     * First set from the view size times pixelScale, then replaced by the loaded image's size when
     * a map arrives successfully.
     */
    public int mapWidth, mapHeight;
    private LayerManager layers;
    private Sprite mapSprite;
    private Graphics graphics;
    
    private final float pixelScale;
    
    /**
     * run keeps looping only while this is true and loop is the current thread, so a thread
     * started by an earlier showNotify stops once loop is replaced.
     */
    public volatile boolean running = true;
    private volatile Thread loop;
    
    /**
     * Written by the key callbacks on the UI thread and reset to 0 by handleInput on the loop
     * thread; 0 means there is nothing to process.
     */
    public int pendingKey = 0;
    public long lastKeyTime;
    
    private RequestQueueThread mapService;
    
    private MainView mainView;
    private Image currentImage;
    
    /**
     * Maps each marker sprite to the Location it was placed from, for the label lookup in
     * showMarkerLabel.
     */
    private SpriteList markers = 
        new SpriteList();
    /**
     * Steps through markers on FIRE and is recreated once exhausted, so repeated presses wrap back
     * to the first marker.
     */
    private SpriteCursor markerCursor = null;
    private static final Sprite crosshairSprite,
        hereSprite;
    private static Image iconImage;

    static {
        // Loads the shared images once per class; each sprite's reference pixel is set to its
        // image centre so that setRefPixelPosition positions the centre.
        Image crosshairImg = null, custumImage = null;
        try {
            crosshairImg = Image.createImage("/crosshair.png");
            custumImage = Image.createImage("/youAreHere.png");
            iconImage = Image.createImage("/ec_icon_16.png");
        } catch (IOException e) {iconImage = null;}
        crosshairSprite = new Sprite(crosshairImg);
        crosshairSprite.defineReferencePixel(
            crosshairImg.getWidth() / 2, crosshairImg.getHeight() / 2);
        hereSprite = new Sprite(custumImage);
        hereSprite.defineReferencePixel(
            custumImage.getWidth() / 2, custumImage.getHeight() / 2);
        int width = iconImage.getWidth();
        int height = iconImage.getHeight();
        int []rgbData = new int[width *
                               height];
        // Marks edge positions of the icon-sized pixel array opaque and leaves the rest
        // transparent; for a 16x16 icon, i<16 gives the top row, i%16==0 the left column and
        // (i-15)%16==0 the right column (15, 31, ...).
        for (int i = 0; i < width * height; ++i) {
            rgbData[i] = (i < width || 
                          i > height * (width - 1)
                          || 0 == (i % width) ||
                          0 == ((i - width + 1) % height)) ?
                0xFF60FFFF : 0;
        }
        Image.createRGBImage(rgbData, width,
                             height, true);
    }

    /**
     * Falls back to the screen size when the canvas reports 0; with a 128-pixel view and a
     * pixelScale of 1.5 the map is 192 pixels wide and viewX is (192-128)/2 = 32, which centres
     * the window. placeMarkers runs before fetchMap because it may enlarge scale, and that
     * enlarged scale is the one the request sends.
     */
    public MapView(MainView mainView,
                   Location start, Location []places,
                   Location place) {
        super(false);
        pixelScale = MainView.getPixelScale();
        layers = new LayerManager();
        center = start;
        this.mainView = mainView;
        mapService = this.mainView.requestQueue;
        viewWidth = getWidth();
        if (viewWidth == 0) {
            viewWidth = MainView.getScreenWidth();
        }
        viewHeight = getHeight();
        if (viewHeight == 0) {
            viewHeight = MainView.getScreenHeight();
        }
        mapWidth = MathUtils.round(viewWidth * pixelScale);
        mapHeight = MathUtils.round(viewHeight * pixelScale);
        addCommand(MainView.zoomInCommand);
        addCommand(MainView.zoomOutCommand);
        // Next/previous result commands are only offered when there is more than one result.
        if (this.mainView.getResultCount() > 1) {
            addCommand(this.mainView.results.nextCommand);
            addCommand(this.mainView.results.prevCommand);
        }
        addCommand(MainView.mapBackCommand);
        // Picks up the static scaleIndex before placeMarkers and fetchMap read scale.
        updateScale();
        graphics = getGraphics();
        viewX = (mapWidth - viewWidth) / 2;
        viewY = (mapHeight - viewHeight) / 2;
        layers.setViewWindow(viewX, viewY, viewWidth, viewHeight);
        crosshairSprite.setRefPixelPosition(mapWidth / 2, mapHeight / 2);
        hereSprite.setRefPixelPosition(mapWidth / 2, mapHeight / 2);
        layers.append(crosshairSprite);
        layers.append(hereSprite);
        if (null != places) {
            placeMarkers(places, place);
        }
        fetchMap(center);
    }
    
    private void updateScale() {
        scale = scaleLevels[scaleIndex];
    }

    /**
     * A lower index selects a smaller scale value; at index 0 it stays at 0 but still refetches.
     */
    public final void zoomIn() {
        scaleIndex--;
        if (scaleIndex < 0) {
            scaleIndex = 0;
        }
        updateScale();
        fetchMap(center);
    }

    public final void zoomOut() {
        scaleIndex++;
        if (scaleIndex > 6) {
            scaleIndex = 6;
        }
        updateScale();
        fetchMap(center);
    }
    
    /**
     * Sends the request and returns; the image is installed later through onMapLoaded. On
     * ServiceException it draws an error image and passes onMapLoaded a ServerRequest built from
     * the exception, which keeps that image unless the response is "IMAGEOK".
     */
    private void fetchMap(Location center) {
        mainView.showStatus("Getting map...");
        this.center = center;
        try { // send a getmap request
            mapService.sendGetMap(center, mapWidth, mapHeight,
                                  scale);
        } catch (ServiceException ex) {
            RequestQueueThread.log("MapView.fetchMap: in protocol exception.");
            currentImage = Image.createImage(viewWidth,
                                             viewHeight);
            Graphics g = currentImage.getGraphics();
            g.setColor(0x00800000);
            g.drawString("There was an error processing your request",
                         viewWidth / 2, viewHeight / 2, Graphics.HCENTER|Graphics.BASELINE);
            ScreenHost.setVisible(false);
            onMapLoaded(new ServerRequest(mainView, "K_GETMAP", ex));
            return;
        }
    }

    /**
     * Does work only when a key is pending; throwables are printed so one bad frame does not end
     * the loop.
     */
    public final void run() {
        long start, end, elapsed;
        while (running && loop == Thread.currentThread()) {
            start = System.currentTimeMillis();
            try {
                if (0 != pendingKey) {
                    handleInput();
                    paintMap();
                }
            }
            catch(Throwable ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }
            end = System.currentTimeMillis();
            // Sleeps the rest of the 41 ms frame, e.g. 10 ms of work leaves a 31 ms sleep; an
            // interrupt ends the loop.
            elapsed = (int)(end - start);
            if (elapsed < 41) { // 24 frames per second
                try {
                    Thread.sleep(41 - (int)elapsed);
                } catch (InterruptedException ex) {
                    running = false;
                }
            }
        }
    }

    /**
     * Draws nothing until a map image exists; an empty clip is reset to the full screen, and the
     * marker label is drawn after the layers so that it appears on top.
     */
    private void paintMap() {
        Sprite labeledMarker;
        if (null == currentImage) {
            System.out.println("CURRIMAGE IS NULL, QUITING");
            return;
        }
        if (graphics.getClipWidth() <= 0 ||
            graphics.getClipHeight() <= 0) {
            int cw = MainView.getScreenWidth();
            int ch = MainView.getScreenHeight();
            graphics.setClip(0, 0, cw, ch);
        }
        layers.paint(graphics, 0, 0);
        if (null != (labeledMarker =
                     findCollidingMarker())) {
            showMarkerLabel(labeledMarker);
        }
        flushGraphics();
    }

    /**
     * Starts from the crosshair position, moves it by the pending key and, when it moved, scrolls
     * the view window to follow it.
     */
    private void handleInput() {
        boolean update = false;
        int x = crosshairSprite.getRefPixelX();
        int y = crosshairSprite.getRefPixelY();
        // this key code is handled as the back command
        if (pendingKey == 1769472) {
            mainView.commandAction(Commands.BACK, this);
            return;
        }
        if (0 == pendingKey) {
            return;
        }
        // A key with a game action is replaced by that action; keys with none stay as raw codes,
        // so the numeric-key cases can still match.
        int temp = getGameAction(pendingKey);
        pendingKey = (0 == temp) ? pendingKey : temp;
        switch (pendingKey) {
            case Canvas.KEY_NUM2:
            case Canvas.UP:
                // Each step is 24 pixels, clamped to 0..mapWidth or 0..mapHeight.
                y = Math.max(0, y - 24);
                update = true;
                break;
            case Canvas.KEY_NUM4:
            case Canvas.LEFT:
                x = Math.max(0, x - 24);
                update = true;
                break;
            case Canvas.KEY_NUM6:
            case Canvas.RIGHT:
                x = Math.min(mapWidth, x + 24);
                update = true;
                break;
            case Canvas.KEY_NUM8:
            case Canvas.DOWN:
                y = Math.min(mapHeight, y + 24);
                update = true;
                break;
            case Canvas.FIRE:
                // An unfinished cursor keeps stepping; otherwise a fresh cursor starts again from
                // the first marker. With no markers the crosshair stays put, but the view is still
                // refreshed.
                if (null != markerCursor && markerCursor.hasNext()) {
                } else {
                    markerCursor = markers.cursor();
                }
                if (markerCursor.hasNext()) {
                    Sprite next = (Sprite)markerCursor.next();
                    x = next.getRefPixelX();
                    y = next.getRefPixelY();
                }
                update = true;
            break;
        }
        if (update) {
            // make sure large changes in screen
            // size fix viewpoint
            int w = getWidth(), h = getHeight();
            if (0 != w) {
                viewWidth = w;
            }
            if (0 != h) {
                viewHeight = h;
            }
            // Centres the window on the crosshair but keeps it inside the map: mapWidth 192,
            // viewWidth 128, x 180 gives min(116, 64) = 64. When the map is narrower than the
            // view, the negative limit is raised to 0.
            viewX = Math.max(0,
                             Math.min(
                                 x - (viewWidth / 2),
                                 mapWidth - (viewWidth)));
            viewY = Math.max(0,
                             Math.min(
                                 y - (viewHeight / 2),
                                 mapHeight - (viewHeight)));
            crosshairSprite.setRefPixelPosition(
                x, y);
            layers.setViewWindow(viewX, viewY, viewWidth, viewHeight);
        }
        pendingKey = 0;
    }

    /**
     * Paints at once on the calling thread rather than through the loop.
     */
    public final void recenter() {
        crosshairSprite.setRefPixelPosition(
            mapWidth / 2, mapHeight / 2);
        viewX = (mapWidth - viewWidth) / 2;
        viewY = (mapHeight - viewHeight) / 2;
        layers.setViewWindow(viewX, viewY, viewWidth, viewHeight);
        paintMap();
    }
    
    public final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
        pendingKey = keyCode;
    }

    /**
     * A press within 41 ms of the previous one is dropped, and lastKeyTime is updated even then,
     * so a burst with gaps under 41 ms keeps being dropped; keyRepeated records every repeat.
     */
    public final void keyPressed(int keyCode) {
        long now = System.currentTimeMillis();
        super.keyPressed(keyCode);
        if (now - lastKeyTime > 41) {
            pendingKey = keyCode;
        }
        lastKeyTime = System.currentTimeMillis();
    }

    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }

    public final void hideNotify() {
        running = false;
    }

    /**
     * Starts a new thread each time the canvas is shown; hideNotify only clears running.
     */
    public final void showNotify() {
        running = true;
        loop = new Thread(this);
        loop.start();
    }
    
    /**
     * Only records the size; the view window adopts it the next time handleInput moves the
     * crosshair.
     */
    public final void sizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }
    
    /**
     * The error branch draws a view-sized image but keeps the previous mapWidth and mapHeight. The
     * map sprite is appended once, after the crosshair, the here sprite and the markers, so the
     * LayerManager paints it beneath them.
     */
    public final void onMapLoaded(ServerRequest req) {
        if ("IMAGEOK".equals(req.response)) {
            currentImage = req.image;
            mapHeight = currentImage.getHeight();
            mapWidth = currentImage.getWidth();
        } else {
            currentImage = Image.createImage(viewWidth,
                                             viewHeight);
            Graphics g = currentImage.getGraphics();
            g.setColor(0x00800000);
            g.drawString("There was an error processing your request",
                         viewWidth / 2, viewHeight / 2, Graphics.HCENTER|Graphics.BASELINE);
        }
        if (null == mapSprite) {
            mapSprite = new Sprite(currentImage);
            layers.append(mapSprite);
        } else {
            mapSprite.setImage(currentImage,
                               mapWidth, mapHeight);
        }
        layers.setViewWindow(
            (mapWidth - viewWidth) / 2,
            (mapHeight - viewHeight) / 2, 
            viewWidth, viewHeight);
        crosshairSprite.setRefPixelPosition(mapWidth / 2, mapHeight / 2);
        paintMap();
        mainView.showMap(this);
    }
    
    /**
     * At scale 10000, degreesPerPixel is 0.000264583*10000/111319.49, about 2.377e-5, so 10 pixels
     * right of centre adds about 2.377e-4 to longitude. Latitude is subtracted because screen y
     * grows downward.
     */
    private Location pixelToPlace(int x, int y) {
        // convert the pixel offset from the map centre into degrees
        int tx = x - mapWidth / 2;
        int ty = y - mapHeight / 2;
        double degreesPerPixel =
            0.0002645833333333333 * scale / 111319.49079327358d;
        Location ret = new Location(
            1, "Map", 0.0, 0.0);
        ret.longitude = center.longitude + (degreesPerPixel * tx);
        ret.latitude = center.latitude - (degreesPerPixel * ty);
        return ret;
    }

    private void placeMarkers(final Location []markers,
                              final Location place) {
        // This factor is the reciprocal of pixelToPlace's, so multiplying a degree difference by
        // it gives a pixel offset. place is dereferenced without a null check, so callers must
        // supply one.
        double degreesPerPixelX = 111319.49079327358 / (scale * 0.0002645833333333333);
        double degreesPerPixelY =
            degreesPerPixelX;
        // check to see if we need to resize based on
        // maximum displacement
        int halfWidth = mapWidth / 2;
        int halfHeight = mapHeight / 2;
        int deltaX = 
            (int)Math.abs(degreesPerPixelX *
                (this.center.longitude - place.longitude));
        int deltaY =
            (int)Math.abs(degreesPerPixelY *
                (this.center.latitude - place.latitude));
        int maxDelta, maxView;

        System.out.println("DX, DY: "+deltaX+","+deltaY);
        System.out.println("Old Scale: "+scale);
        maxDelta = Math.max(deltaX, deltaY);
        maxView = Math.min(halfWidth, halfHeight);
        // Enlarges scale until place fits inside the smaller half-dimension, then zooms out by
        // another 1.5; with half-size 96 and place 150 pixels away, 10000 becomes 15625 and then
        // 23437.5.
        if (maxDelta > maxView) {
            scale *= ((double) maxDelta
                      / maxView);
        }        
        scale *= 1.5; // end up zooming out
        System.out.println("New Scale: "+scale);
        degreesPerPixelX = 111319.49079327358 / (scale
                                                 * 0.0002645833333333333);
        degreesPerPixelY =
            degreesPerPixelX;

        Layer[] sprites = new Layer[markers.length];
        Sprite sp;
        Location loc;
        for (int i = 0; i < sprites.length; ++i) {
            sp =
                new Sprite(iconImage);
            loc = markers[i];
            // Invalid locations get no marker; valid ones are placed at the centre plus their
            // offset, with latitude subtracted for the downward screen y.
            if (loc.isValid()) {
                deltaX = (int)(degreesPerPixelY *
                               (loc.longitude - this.center.longitude));
                deltaY =
                    (int)(degreesPerPixelX *
                          (loc.latitude - this.center.latitude));
                sp.defineReferencePixel(
                    sp.getWidth() / 2,
                    sp.getHeight() / 2);
                sp.setRefPixelPosition(
                    halfWidth + deltaX,
                    halfHeight - deltaY);
                this.markers.put(sp, loc);
                layers.append(sp);
            }
        }

    }

    /**
     * Uses bounding-rectangle collision (pixel-level false); when several markers overlap the
     * crosshair, the last one in copy order wins.
     */
    private Sprite findCollidingMarker() {
        Sprite []sprites = new Sprite[markers.size];
        markers.copyInto(sprites);
        Sprite ret = null;
        Sprite temp;
        for (int i = 0; i < sprites.length; ++i) {
            temp = sprites[i];
            if (temp.collidesWith(crosshairSprite, false)) {
                ret = temp;
            }
        }
        return ret;
    }

    /**
     * When the crosshair sits exactly at the map centre it returns the center object itself;
     * otherwise it converts the position and, if plotChosen, moves the here sprite there and
     * repaints.
     */
    public final Location getCursorPlace(boolean plotChosen) {
        int x = crosshairSprite.getRefPixelX();
        int y = crosshairSprite.getRefPixelY();
        Location ret;
        if (x == mapWidth / 2 &&
            y == mapHeight / 2) {
            ret = center;
        }
        else {
            if (plotChosen) {
                hereSprite.setRefPixelPosition(x, y);
                paintMap();
            }
            ret = pixelToPlace(x, y);
        }
        return ret;
    }

    /**
     * Only named locations get a label. The measured size sets a square-ish region centred across
     * the view width, e.g. viewWidth 128 and a measure of 60 give startX 34 and stopX 94, drawn
     * over the layers before flushGraphics.
     */
    private void showMarkerLabel(Sprite markerSprite) {
        Location loc = (Location)markers.get(
            markerSprite);
        if (null != loc && 0 != loc.name.length()) {
            MenuItem temp = new MenuItem(
                loc.name, iconImage, Strings.markerStyle);
            int fontHeight =
                temp.measure(viewWidth - 20, viewWidth - 20);
            int startX = (viewWidth - fontHeight) / 2;
            int startY = startX;
            int stopX = startX + fontHeight;
            temp.paintRegion(startY, startX, startY,
                           stopX, graphics);
        }
    }

    /**
     * Returns 0 when either location is null, otherwise the squared value from distanceSquared
     * with no square root taken.
     */
    public static double distanceBetween(final Location from,
                                         final Location to) {
        double ret = 0.0d;
        if (null == from || null == to) {
            return ret;
        }
        ret = distanceSquared(from.latitude, from.longitude,
                                          to.latitude, to.longitude);
        return ret;
    }
    
    /**
     * Shrinks the longitude difference by the cosine of the mean latitude, scales both differences
     * by degreeLength and sums their squares; at the equator one degree of longitude gives about
     * 69.17 squared, roughly 4784.6.
     */
    private static double distanceSquared(double fromLat,
                                          double fromLon,
                                          double toLat,
                                          double toLon) {
        double ret = 0.0d;
        double degreeLength = 69.17072471346933d;
        double lat_mid = (fromLat + toLat) / 2;
        double dlat = (toLat - fromLat) * degreeLength;
        double dlon = ((toLon - fromLon) *
                       Math.cos(Math.toRadians(lat_mid))) * degreeLength;
        ret = dlat * dlat + dlon * dlon;
        return ret;
    }
}
