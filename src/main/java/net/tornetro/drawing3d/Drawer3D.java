/*
 * Holds the state of a 3D renderer and drives its pipeline, leaving pixel storage to subclasses
 * through drawPoint, clearRect and getImage. For each object, draw asks the shaping rules for a
 * Shape3D, the coloring rules for a Color and the drawing rules for a DrawingRule, taking the
 * first applicable rule from each list. It then hands the shape to that rule together with this
 * drawer, the coordinate system, the screen rectangle and zCut, and the rule calls back drawPoint.
 * estimateContainingParallelepiped goes through the same shape and rule choice to build a union of
 * boxes. Rule lists are copied without nulls and exposed only through unmodifiable views.
 */
package net.tornetro.drawing3d;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class Drawer3D implements Pixel3DDrawer {
    protected final int screenWidth;
    protected final int screenHeight;
    /**
     * Maximal z passed to the drawing rules; with the infinite default, the zCut test rejects no
     * finite depth.
     */
    protected double zCut = Double.POSITIVE_INFINITY;

    private ArrayList<ShapingRule> shapingRules;
    private ArrayList<ColoringRule> coloringRules;
    private ArrayList<DrawingRule> drawingRules;
    private CoordinateSystem3D coordinateSystem;

    private Color backgroundColor = Color.BLACK;

    private double gamma;

    /**
     * <tt>gammaTable[k]</tt> contains <tt>256*Math.pow(k/256.0,gamma)</tt>, rounded.
     * It is used by {@link #gammaCorrection(int)} method
     * for fast gamma-correction of pixel's components.
     */
    private int[] gammaTable = new int[257];

    protected Drawer3D(int screenWidth, int screenHeight, Color backgroundColor,
        Collection<ShapingRule> shapingRules,
        Collection<ColoringRule> coloringRules,
        Collection<DrawingRule> drawingRules)
    {
        // Fills gammaTable before anything else; with gamma 1 the table is the identity, since
        // entry k becomes (int)(k + 0.5) = k.
        setGamma(1.0);
        if (backgroundColor == null) {
            throw new NullPointerException("Null backgroundColor argument");
        }
        if (shapingRules == null) {
            throw new NullPointerException("Null shapingRules argument");
        }
        if (coloringRules == null) {
            throw new NullPointerException("Null coloringRules argument");
        }
        if (drawingRules == null) {
            throw new NullPointerException("Null drawingRules argument");
        }
        // Zero sizes are allowed and give an empty screen area in draw.
        if (screenWidth < 0) {
            throw new IllegalArgumentException("Negative screen width");
        }
        if (screenHeight < 0) {
            throw new IllegalArgumentException("Negative screen height");
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.backgroundColor = backgroundColor;
        // Each list is copied, so later changes to the caller's collection do not reach this
        // drawer.
        this.shapingRules = cloneListWithoutNulls(shapingRules);
        this.coloringRules = cloneListWithoutNulls(coloringRules);
        this.drawingRules = cloneListWithoutNulls(drawingRules);
        this.coordinateSystem = new CoordinateSystem3D(0.0, 0.0, 0.0, 1.0, Orientation3D.DEFAULT);
    }

    public List<ShapingRule> getShapingRules() {
        // A read-only view of the current list; a setter replaces the list, so a view taken
        // earlier keeps showing the old rules.
        return Collections.unmodifiableList(shapingRules);
    }

    public void setShapingRules(Collection<ShapingRule> shapingRules) {
        if (shapingRules == null) {
            throw new NullPointerException("Null shapingRules argument");
        }
        this.shapingRules = cloneListWithoutNulls(shapingRules);
    }

    public void setShapingRules(ShapingRule... shapingRules) {
        if (shapingRules == null) {
            throw new NullPointerException("Null shapingRules argument");
        }
        // Arrays.asList wraps the array, and the collection overload copies it and rejects null
        // elements.
        setShapingRules(Arrays.asList(shapingRules));
    }

    public List<ColoringRule> getColoringRules() {
        return Collections.unmodifiableList(coloringRules);
    }

    public void setColoringRules(Collection<ColoringRule> coloringRules) {
        if (coloringRules == null) {
            throw new NullPointerException("Null coloringRules argument");
        }
        this.coloringRules = cloneListWithoutNulls(coloringRules);
    }

    public void setColoringRules(ColoringRule... coloringRules) {
        if (coloringRules == null) {
            throw new NullPointerException("Null coloringRules argument");
        }
        setColoringRules(Arrays.asList(coloringRules));
    }

    public List<DrawingRule> getDrawingRules() {
        return Collections.unmodifiableList(drawingRules);
    }

    public void setDrawingRules(Collection<DrawingRule> drawingRules) {
        if (drawingRules == null) {
            throw new NullPointerException("Null drawingRules argument");
        }
        this.drawingRules = cloneListWithoutNulls(drawingRules);
    }

    public void setDrawingRules(DrawingRule... drawingRules) {
        if (drawingRules == null) {
            throw new NullPointerException("Null drawingRules argument");
        }
        setDrawingRules(Arrays.asList(drawingRules));
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        if (backgroundColor == null) {
            throw new NullPointerException("Null backgroundColor argument");
        }
        this.backgroundColor = backgroundColor;
    }

    public CoordinateSystem3D getCoordinateSystem() {
        // The system is copied here and again in setCoordinateSystem, so callers cannot change
        // this drawer's system through a shared reference; the Orientation3D inside is still
        // shared.
        return coordinateSystem.clone();
    }

    public void setCoordinateSystem(CoordinateSystem3D coordinateSystem) {
        if (coordinateSystem == null) {
            throw new NullPointerException("Null coordinateSystem argument");
        }
        this.coordinateSystem = coordinateSystem.clone();
    }

    public double getZCut() {
        return zCut;
    }

    public void setZCut(double zCut) {
        this.zCut = zCut;
    }

    public double getGamma() {
        return gamma;
    }

    /**
     * Table entry k is 256*(k/256)^gamma, rounded; for gamma 2, entry 128 is 256*0.25 = 64. The
     * table has 257 entries, for indices 0 to 256.
     */
    public void setGamma(double gamma) {
        if (gamma <= 0.0) {
            throw new IllegalArgumentException("Illegal gamma " + gamma + ": it must be positive");
        }
        this.gamma = gamma;
        for (int i = 0; i <= 256; i++) {
            gammaTable[i] = (int) (256.0 * Math.pow(i / 256.0, this.gamma) + 0.5);
        }
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    public abstract int getImageWidth();

    public abstract int getImageHeight();

    public abstract void clearRect(int x, int y, int width, int height);

    public abstract void drawPoint(int x, int y, double z, double nx, double ny, double nz, Color color);

    public abstract BufferedImage getImage();

    /**
     * The first applicable shaping rule decides, even when its result is null; the object itself
     * is used only when no rule applies and the object is already a Shape3D.
     */
    public Shape3D getShape(Object object) {
        if (object == null) {
            return null;
        }
        for (ShapingRule rule : shapingRules) {
            if (rule.isApplicable(object)) {
                return rule.getShape(object);
            }
        }
        if (object instanceof Shape3D) {
            return (Shape3D) object;
        }
        return null;
    }

    /**
     * Returns null when no coloring rule applies, and draw then skips the object, so at least one
     * matching coloring rule is needed for anything to appear.
     */
    public Color getColor(Object object) {
        if (object == null) {
            return null;
        }
        for (ColoringRule rule : coloringRules) {
            if (rule.isApplicable(object)) {
                return rule.getColor(object);
            }
        }
        return null;
    }

    /**
     * The first rule whose isApplicable accepts the pair wins, so the order of the list sets
     * priority.
     */
    public DrawingRule getDrawingRule(Shape3D shape, Object object) {
        if (shape == null) {
            return null;
        }
        for (DrawingRule rule : drawingRules) {
            if (rule.isApplicable(shape, object)) {
                return rule;
            }
        }
        return null;
    }

    public void draw(Object... toDraw) {
        draw(Arrays.asList(toDraw));
    }

    public void draw(Collection<?> toDraw) {
        if (toDraw == null) {
            throw new NullPointerException("Null items argument");
        }
        // The screen rectangle covers 0..screenWidth by 0..screenHeight and is shared by all
        // objects in the call.
        final Rectangle2D.Double screenArea = new Rectangle2D.Double(0.0, 0.0, screenWidth, screenHeight);
        for (Object object : toDraw) {
            Shape3D shape = getShape(object);
            if (shape == null) {
                continue;
            }
            Color color = getColor(object);
            if (color == null) {
                continue;
            }
            DrawingRule drawingRule = getDrawingRule(shape, object);
            if (drawingRule == null) {
                continue;
            }
            // Passes the drawer's own coordinate system, not a copy, and passes this drawer as the
            // Pixel3DDrawer that receives every point.
            drawingRule.draw(shape, this, coordinateSystem, screenArea, zCut, color);
        }
    }

    /**
     * Returns false and leaves result unchanged when no object yields a box. Otherwise result
     * holds minX, maxX, minY, maxY, minZ, maxZ of the union; for example, x ranges [0, 2] and [1,
     * 5] give [0, 5].
     */
    public boolean estimateContainingParallelepiped(double[] result, Collection<?> toDraw) {
        if (result == null) {
            throw new NullPointerException("Null result argument");
        }
        if (toDraw == null) {
            throw new NullPointerException("Null items argument");
        }
        if (result.length < 6) {
            throw new IndexOutOfBoundsException("result.length = " + result.length + " < 6");
        }
        final double[] temp = new double[6];
        boolean something = false;
        for (Object object : toDraw) {
            Shape3D shape = getShape(object);
            if (shape == null) {
                continue;
            }
            DrawingRule drawingRule = getDrawingRule(shape, object);
            if (drawingRule == null) {
                continue;
            }
            temp[0] = Double.NaN; // a rule leaves temp as it is for a shape it cannot bound
            drawingRule.estimateContainingParallelepiped(temp, shape, coordinateSystem);
            if (Double.isNaN(temp[0])) {
                continue;
            }
            // The first box is copied whole, because result may hold anything on entry and cannot
            // serve as a starting value.
            if (!something) {
                System.arraycopy(temp, 0, result, 0, 6);
                something = true;
                continue;
            }
            result[0] = Math.min(result[0], temp[0]);
            result[1] = Math.max(result[1], temp[1]);
            result[2] = Math.min(result[2], temp[2]);
            result[3] = Math.max(result[3], temp[3]);
            result[4] = Math.min(result[4], temp[4]);
            result[5] = Math.max(result[5], temp[5]);
        }
        return something;
    }

    /**
     * The color value indexes the table directly, so it must lie in 0..256; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int gammaCorrection(int color) {
        return gammaTable[color];
    }

    /**
     * Throws on the first null element, naming the collection's class; elements are copied in
     * iteration order, which sets rule priority.
     */
    private static <T> ArrayList<T> cloneListWithoutNulls(Collection<T> list) {
        final ArrayList<T> result = new ArrayList<T>();
        for (T element : list) {
            if (element == null) {
                throw new NullPointerException("Null element of the list (" + list.getClass() + ")");
            }
            result.add(element);
        }
        return result;
    }
}
