package net.tornetro.drawing3d;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * <p>Simple 3D drawer, using software (not hardware: via OpenGL or DirectX) calculations.
 * It supports the simplest anatialiasing.</p>
 *
 */
public class SimpleDrawer3D extends Drawer3D {
    /**
     * Keeps per-channel sums in getImage within int: 2048² = 4,194,304 samples × 255 =
     * 1,069,547,520 < Integer.MAX_VALUE.
     */
    public static final int MAX_ANTIALIASING_SCALE = 2048;

    private final int imageWidth;
    private final int imageHeight;
    private final int antialiasingScale;
    private final byte[] red;
    private final byte[] green;
    private final byte[] blue;
    private float[] zBuffer;
    private final int[] pixels;
    // - Note: sizes of pixels arrays are imageWidth * imageHeight,
    // and sizes of red, green, blue, zBuffer are larger in integral number of times:
    // exactly, (red/green/blue/zBuffer).length = w_*h_,
    // where w_=imageWidth*antialiasingScale, h_=imageHeight*antialiasingScale.

    /**
     * Main constructor.
     *
     * @param imageWidth The width of the future image image. Must be positive.
     * @param imageHeight The height of the future image image. Must be positive.
     * @param antialiasingScale antialiasingScale must not exceeds {@link #MAX_ANTIALIASING_SCALE}.
     *
     * @param backgroundColor The color, by which image will be initially filled.
     * @param shapingRules The list of shaping rules, used by this drawer at 3D scene drawing only.
     * @param coloringRules The list of coloring rules, used by this drawer at 3D scene drawing only.
     * @param drawingRules The list of drawing rules, used by this drawer at 3D scene drawing only.
     *
     * @throws IllegalArgumentException if antialiasingScale is not positive
     * or is greater than {@link #MAX_ANTIALIASING_SCALE}, or the screen sizes are too large.
     */
    private SimpleDrawer3D(int imageWidth, int imageHeight, int antialiasingScale,
        Color backgroundColor, List<ShapingRule> shapingRules,
        List<ColoringRule> coloringRules, List<DrawingRule> drawingRules)
    {
        // super runs before the scale checks. product32 clamps the scale to at least 1, so a
        // non-positive scale gives sane sizes here and is then rejected just below.
        super(product32(imageWidth, antialiasingScale, "imageWidth * antialiasingScale"),
            product32(imageHeight, antialiasingScale, "imageHeight * antialiasingScale"),
            backgroundColor, shapingRules, coloringRules, drawingRules);
        if (antialiasingScale <= 0)
            throw new IllegalArgumentException("antialiasingScale must be positive");
        if (antialiasingScale > MAX_ANTIALIASING_SCALE)
            throw new IllegalArgumentException("antialiasingScale cannot be >" + MAX_ANTIALIASING_SCALE);
        // Every per-sample array is indexed by int, so the total sample count must fit in int.
        // Example: 50000 × 50000 = 2.5e9 is rejected.
        if ((long) screenWidth * screenHeight > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Too large screen sizes " + screenWidth + "*" + screenHeight);

        final int n = screenWidth * screenHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.antialiasingScale = antialiasingScale;
        this.red = new byte[n];
        this.green = new byte[n];
        this.blue = new byte[n];
        this.zBuffer = new float[n];
        // imageWidth·imageHeight is at most n because the scale is at least 1, so this product
        // cannot overflow.
        this.pixels = new int[imageWidth * imageHeight];
        // Fills every sample with the background color and sets depth to −∞, so the first point
        // drawn at any sample passes the depth test.
        clearRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public static SimpleDrawer3D getSimpleDrawer3D(int imageWidth, int imageHeight,
        int antialiasingScale, Color backgroundColor, List<ShapingRule> shapingRules,
        List<ColoringRule> coloringRules, List<DrawingRule> drawingRules)
    {
        return new SimpleDrawer3D(imageWidth, imageHeight, antialiasingScale, backgroundColor,
            shapingRules, coloringRules, drawingRules);
    }

    public int getAntialiasingScale() {
        return antialiasingScale;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Clears <code>width*height</code> rectangular region or its part beginning from the (x,y) pixel.
     *
     * The x and y arguments specify the coordinates of the top-left pixel of the rectangle.
     * The width and height arguments specify the dimensions of the rectangular region.
     * These values are in the coordinate system of rectangular region only.
     *
     * @param x The x coordinate of the top-left pixel of the cleared rectangular region.
     * @param y the y coordinate of the top-left pixel of the cleared rectangular region.
     * @param width The width of the cleared rectangle.
     * @param height The height of the cleared rectangle.
     */
    public void clearRect(int x, int y, int width, int height) {
        int x2 = x + width;
        int y2 = y + height;
        // Coordinates are in screen samples (image pixels times antialiasingScale). Empty or fully
        // off-screen rectangles do nothing, and partial ones are clipped below.
        if (width <= 0 || height <= 0 || x >= screenWidth || y >= screenHeight || x2 <= 0 || y2 <= 0)
            return;
        x = Math.max(x, 0);
        y = Math.max(y, 0);
        x2 = Math.min(x2, screenWidth);
        y2 = Math.min(y2, screenHeight);
        final Color backgroundColor = getBackgroundColor();
        final byte bgRed = (byte) backgroundColor.getRed();
        final byte bgGreen = (byte) backgroundColor.getGreen();
        final byte bgBlue = (byte) backgroundColor.getBlue();
        for (int yy = y; yy < y2; yy++) {
            // i is the row-major sample index.
            for (int xx = x, i = yy * screenWidth + x; xx < x2; xx++, i++) {
                red[i] = bgRed;
                green[i] = bgGreen;
                blue[i] = bgBlue;
                zBuffer[i] = Float.NEGATIVE_INFINITY;
            }
        }
    }

    /**
     * Draws a point (short 'pixel' segment orthogonal to the screen) on the screen.
     * Since this method is used in the most time-critical part of the library,
     * it has a lot of parameters.
     *
     * @param x screen (discrete) X coordinate.
     * @param y screen (discrete) Y coordinate.
     * @param z depth (real Z coordinate).
     * @param u local U coordinate on the face of the 3D secltion
     *   (can be used for ideal magnification of 3D textures).
     * @param v local V coordinate on the face of the 3D secltion
     *   (can be used for ideal magnification of 3D textures).
     * @param brightness point's brightness, usually from -1.0 to 1.0 inclusive.
     * @param color desired color of this point (used only for its red, green, blue and alpha components).
     *
     * @throws NullPointerException if color is null.
     */
    public void drawPoint(int x, int y, double z, double u, double v,
        double brightness, Color color)
    {
        final int alpha = color.getAlpha();
        if (alpha == 0)
            return; // fast try: do not draw totally transparent 3D points
        // The sign of brightness is ignored and it is scaled to 0..256. Example: 0.5 gives 128,
        // −1.0 gives 256, and anything above 1.0 is clamped to 256 below.
        int br = (int) (Math.abs(brightness) * 0x100);
        if (br < 0)
            br = 0;
        if (br > 0x100)
            br = 0x100;
        if (x < 0 || y < 0 || x >= screenWidth || y >= screenHeight)
            return; // point outside the screen
        final int k = y * screenWidth + x;
        // Larger z is nearer: a point is kept only if it is not beyond zCut and not behind the
        // stored depth. Equal depth passes, so a later point wins ties.
        if (z > zCut || z < zBuffer[k])
            return; // point outside the depth segment or behind the earlier points
        br = gammaCorrection(br);
        final int r = color.getRed();
        final int g = color.getGreen();
        final int b = color.getBlue();
        if (alpha == 0xFF) {
            // Scales by br/256. Example: r = 200 with a corrected br of 128 gives 100.
            this.red[k] = (byte) ((r * br) >> 8);
            this.green[k] = (byte) ((g * br) >> 8);
            this.blue[k] = (byte) ((b * br) >> 8);
        } else {
            // Blends: new = (old·(255 − alpha) + shaded·alpha) / 255. Example: old 0, shaded 200,
            // alpha 128 gives 25600 / 255 = 100.
            final int br0 = 255 - alpha;
            int red = (r * br) >> 8;
            int green = (g * br) >> 8;
            int blue = (b * br) >> 8;
            red = ((this.red[k] & 0xFF) * br0 + red * alpha) / 255;
            green = ((this.green[k] & 0xFF) * br0 + green * alpha) / 255;
            blue = ((this.blue[k] & 0xFF) * br0 + blue * alpha) / 255;
            assert red >= 0 && red <= 0x100;
            assert green >= 0 && green <= 0x100;
            assert blue >= 0 && blue <= 0x100;
            this.red[k] = (byte) red;
            this.green[k] = (byte) green;
            this.blue[k] = (byte) blue;
        }
        // Depth is recorded even for translucent points, so anything drawn later behind them is
        // rejected.
        zBuffer[k] = (float) z;
    }

    /**
     * Gets the image with all 3D drawing results.
     *
     * @return the image with all 3D drawing results.
     */
    public BufferedImage getImage() {
        // With scale 1, samples and pixels coincide, so k and i advance together.
        if (antialiasingScale == 1) {
            for (int k = 0, i = 0, y = 0; y < imageHeight; y++)
                for (int x = 0; x < imageWidth; x++, k++, i++) {
                    int red = this.red[k] & 0xFF;
                    int green = this.green[k] & 0xFF;
                    int blue = this.blue[k] & 0xFF;
                    assert (red < 0x100 && green < 0x100 && blue < 0x100);
                    // Packs 0xRRGGBB, the layout the raster masks below expect.
                    pixels[i] = (red << 16) | (green << 8) | blue;
                }
        } else if ((antialiasingScale & (antialiasingScale - 1)) == 0) {
            // antialiasingScale is power of 2
            // (faster approach: replace division by shift right).
            final int shift = 31 - Integer.numberOfLeadingZeros(antialiasingScale * antialiasingScale);
            // For scale s = 4, the shift above is 4 (division by 16) and rounding is 8, so the
            // average rounds half up.
            final int rounding = (antialiasingScale * antialiasingScale) >> 1;
            for (int i = 0, y = 0; y < imageHeight; y++)
                for (int x = 0; x < imageWidth; x++, i++) {
                    int sumRed = 0;
                    int sumGreen = 0;
                    int sumBlue = 0;
                    // Start of the s×s block for pixel (x,y): (y·s)·screenWidth + x·s. Adding
                    // screenWidth moves down one sample row.
                    for (int k = (y * screenWidth + x) * antialiasingScale, yy = 0; yy < antialiasingScale;
                         yy++, k += screenWidth)
                        for (int xx = 0; xx < antialiasingScale; xx++) {
                            sumRed += this.red[k + xx] & 0xFF;
                            sumGreen += this.green[k + xx] & 0xFF;
                            sumBlue += this.blue[k + xx] & 0xFF;
                        }
                    final int red = (sumRed + rounding) >> shift;
                    final int green = (sumGreen + rounding) >> shift;
                    final int blue = (sumBlue + rounding) >> shift;
                    assert (red < 0x100 && green < 0x100 && blue < 0x100);
                    pixels[i] = (red << 16) | (green << 8) | blue;
                }
        } else {
            // Traditional common case
            // Note: multiplication by invertedSQ is equivalent to division by antialiasingScale^2
            final double invertedSQ = 1.0 / ((double) antialiasingScale * antialiasingScale);
            for (int i = 0, y = 0; y < imageHeight; y++)
                for (int x = 0; x < imageWidth; x++, i++) {
                    int sumRed = 0;
                    int sumGreen = 0;
                    int sumBlue = 0;
                    for (int k = (y * screenWidth + x) * antialiasingScale, yy = 0; yy < antialiasingScale;
                         yy++, k += screenWidth)
                        for (int xx = 0; xx < antialiasingScale; xx++) {
                            sumRed += this.red[k + xx] & 0xFF;
                            sumGreen += this.green[k + xx] & 0xFF;
                            sumBlue += this.blue[k + xx] & 0xFF;
                        }
                    // Adding 0.5 before truncation rounds the average to nearest. The sums fit in
                    // int because of MAX_ANTIALIASING_SCALE.
                    final int red = (int) (sumRed * invertedSQ + 0.5);
                    final int green = (int) (sumGreen * invertedSQ + 0.5);
                    final int blue = (int) (sumBlue * invertedSQ + 0.5);
                    assert (red < 0x100 && green < 0x100 && blue < 0x100);
                    pixels[i] = (red << 16) | (green << 8) | blue;
                }
        }
        // DataBufferInt wraps pixels without copying, so the returned image shares the array, and
        // the next getImage call rewrites images returned earlier.
        WritableRaster raster = Raster.createPackedRaster(
            new DataBufferInt(pixels, pixels.length),
            imageWidth, imageHeight, imageWidth, new int[]{0xFF0000, 0xFF00, 0xFF}, new Point(0, 0));
        // 24-bit color model with no alpha, using the same masks as the raster.
        return new BufferedImage(
            new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF, 0),
            raster, false, null);
    }

    /**
     * y is clamped to at least 1. The check uses |x|, so a large negative x is also rejected, and
     * x·y then always fits in int. Example: 40000 × 60000 = 2.4e9 throws.
     */
    private static int product32(int x, int y, String parameterName) {
        y = Math.max(1, y);
        if ((long) Math.abs(x) * y > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Too large product " + parameterName + " = " + x + "*" + y
                + "> Integer.MAX_VALUE by absolute value");
        return x * y;
    }
}
