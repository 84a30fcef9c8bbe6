package net.tornetro.model3d.common.movement;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.tornetro.drawing3d.ColoringRule;
import net.tornetro.drawing3d.ConvexPlanePolygon3DDrawingRule;
import net.tornetro.drawing3d.CoordinateSystem3D;
import net.tornetro.drawing3d.DrawingRule;
import net.tornetro.drawing3d.Orientation3D;
import net.tornetro.drawing3d.ShapingRule;
import net.tornetro.drawing3d.SimpleColoringRule;
import net.tornetro.drawing3d.SimpleDrawer3D;
import net.tornetro.drawing3d.Sphere3DDrawingRule;
import net.tornetro.model3d.common.movement.model.BunkerWall;
import net.tornetro.model3d.common.movement.model.Item;
import net.tornetro.model3d.common.movement.model.MovementIntegrator;
import net.tornetro.model3d.common.movement.model.Spherical;
import net.tornetro.model3d.common.movement.view.BunkerWallShapingRule;
import net.tornetro.model3d.common.movement.view.SphereShapingRule;

import static java.lang.Math.PI;

/**
 * Renders the model into an image with the software 3D drawer. The coordinate system and the
 * relative z-cut are changed by the controller under the shared lock; each frame copies them under
 * that lock and renders outside it.
 */
public class MovingSpheresView {
    private final int antialiasingScale;
    private final SimpleColoringRule itemColoringRule;
    private final SimpleColoringRule bunkerWallColoringRule;
    private final CoordinateSystem3D coordinateSystem;
    private double zCut = 1.0;
    private SimpleDrawer3D drawer = null;
    private BufferedImage modelImage = null;

    public MovingSpheresView(ParameterGetter parameters, int width, int height) {
        String s;
        this.antialiasingScale = (s = parameters.getParameter("antialiasing-scale")) == null ? 2 : Integer.parseInt(s);
        this.itemColoringRule = new SimpleColoringRule(Spherical.class, decodeColorWithAlpha(
                (s = parameters.getParameter("item-color")) == null ? "#FFE0B040" : s));
        this.bunkerWallColoringRule = new SimpleColoringRule(BunkerWall.class, decodeColorWithAlpha(
                (s = parameters.getParameter("bunker-wall-color")) == null ? "#404080FF" : s));
        // The same position as MovingSpheresController.setDefaultPositionIK: a side view, z up.
        this.coordinateSystem = new CoordinateSystem3D(
                0.5 * width * antialiasingScale, (height - 20) * antialiasingScale, 0.0,
                antialiasingScale, Orientation3D.DEFAULT.rotateI(PI / 2.0));
    }

    public SimpleColoringRule getItemColoringRule() {
        return itemColoringRule;
    }

    public SimpleColoringRule getBunkerWallColoringRule() {
        return bunkerWallColoringRule;
    }

    /**
     * #AARRGGBB, as the applet's getItemColor prints it, or #RRGGBB for an opaque color.
     *
     * @throws IllegalArgumentException in any other case.
     */
    public static Color decodeColorWithAlpha(String color) {
        if (!color.matches("#([0-9A-Fa-f]{2})?[0-9A-Fa-f]{6}")) {
            throw new IllegalArgumentException("Illegal color " + color + ": #AARRGGBB or #RRGGBB expected");
        }
        return new Color((int)Long.parseLong(color.substring(1), 16), color.length() == 9);
    }

    /**
     * The view's own coordinate system, which the controller changes in place.
     */
    public CoordinateSystem3D getCoordinateSystem() {
        return coordinateSystem;
    }

    public double getZCut() {
        return zCut;
    }

    public void setZCut(double zCut) {
        this.zCut = zCut;
    }

    public int getAntialiasingScale() {
        return antialiasingScale;
    }

    /**
     * Renders the items of the model into a new image of the given size (nothing if a size is not
     * positive). The relative cut 0..1 becomes the drawer's z cut between the least and the
     * greatest z of the items; 1.0 cuts nothing. Balls are drawn before walls: the drawer keeps the
     * depth of translucent points, so walls drawn first would hide the balls behind them.
     */
    public void buildModelImage(Object lock, MovingSpheresModel model, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        final CoordinateSystem3D coordinateSystem;
        final double zCut;
        synchronized (lock) {
            coordinateSystem = this.coordinateSystem.clone();
            zCut = this.zCut;
        }
        if (drawer == null || drawer.getImageWidth() != width || drawer.getImageHeight() != height) {
            drawer = SimpleDrawer3D.getSimpleDrawer3D(width, height, antialiasingScale, Color.BLACK,
                    Arrays.<ShapingRule>asList(new SphereShapingRule(), new BunkerWallShapingRule()),
                    Arrays.<ColoringRule>asList(itemColoringRule, bunkerWallColoringRule),
                    Arrays.<DrawingRule>asList(new Sphere3DDrawingRule(), new ConvexPlanePolygon3DDrawingRule()));
        }
        drawer.setCoordinateSystem(coordinateSystem);
        final double[] box = new double[6];
        // The cut 1.0 cuts nothing: at the greatest z a wall facing the viewer would be cut.
        drawer.setZCut(zCut < 1.0 && drawer.estimateContainingParallelepiped(box, model.getItemSet().getAll()) ?
                box[4] + zCut * (box[5] - box[4]) :
                Double.POSITIVE_INFINITY);
        drawer.clearRect(0, 0, drawer.getScreenWidth(), drawer.getScreenHeight());
        drawer.draw(model.getItemSet().getAll(Spherical.class));
        drawer.draw(model.getItemSet().getAll(BunkerWall.class));
        final BufferedImage image = drawer.getImage();
        synchronized (lock) {
            modelImage = image;
        }
    }

    /**
     * @return the last image built, or null before the first.
     */
    public BufferedImage getModelImage() {
        return modelImage;
    }

    public void printAllItemsDump(MovingSpheresModel model, PrintStream out) {
        out.println("t = " + model.movementIntegrator.getT());
        final List<Item> items = model.getItemSet().getAll();
        for (int k = 0; k < items.size(); k++) {
            out.println(k + ": " + items.get(k));
        }
    }

    /**
     * One line about the movement: t, the number of items, the steps per second, the counters of
     * the integrator (reset before each step) and its error figures when it has them.
     */
    public String movementStatusLine(MovingSpheresModel model, long elapsedNanos, long steps) {
        final MovementIntegrator integrator = model.movementIntegrator;
        String result = String.format(Locale.US,
                "t = %.3f, %d items, %.1f steps/sec; per step: %d items, %d checked neighbours,"
                        + " %d interactions (%d symmetric)",
                integrator.getT(), model.getItemSet().size(), steps * 1.0e9 / elapsedNanos,
                integrator.getCounterOfProcessedItems(),
                integrator.getCounterOfCheckedNeighbours(),
                integrator.getCounterOfProcessedInteractions(),
                integrator.getCounterOfProcessedSymmetricInteractions());
        if (integrator.isErrorInformationAvailable()) {
            result += String.format(Locale.US,
                    "; coordinate error max %.3g, mean %.3g; velocity error max %.3g, mean %.3g",
                    integrator.maxLastCoordinateError(), integrator.meanLastCoordinateError(),
                    integrator.maxLastVelocityError(), integrator.meanLastVelocityError());
        }
        return result;
    }
}
