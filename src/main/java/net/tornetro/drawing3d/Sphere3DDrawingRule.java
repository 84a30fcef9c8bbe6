package net.tornetro.drawing3d;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * <p>Drawing rule allowing to draw 3-dimensional {@link Sphere3D spheres},
 * and also estimate parallelepiped bounding a sphere of some size.</p>
 *
 * <p>This class is immutable. All instances of this class are equivalent.</p>
 */
public class Sphere3DDrawingRule implements DrawingRule {

    /**
     * Creates new rule for drawing spheres.
     */
    public Sphere3DDrawingRule() {
    }

    public boolean isApplicable(Shape3D shape, Object parameter) {
        return shape instanceof Sphere3D;
    }

    /**
     * Draws the sphere pixel by pixel via the given drawer.
     * Nothing is drawn if the scaled radius is not positive or if the sphere lies
     * completely outside the screen area or beyond <tt>zPriority</tt>.
     *
     * @param shape            the shape to draw; must be a {@link Sphere3D} instance.
     * @param drawer           this drawer is used for drawing points.
     * @param coordinateSystem the coordinate system of current model.
     * @param screenArea       the area of the screen; spheres outside it are not drawn.
     * @param zPriority        the maximal z-coordinate: the part of the sphere with greater z is cut off,
     *                         and the section at this z is drawn with the normal (0,0,1).
     * @param color            required color
     */
    public void draw(
        Shape3D shape,
        Pixel3DDrawer drawer,
        CoordinateSystem3D coordinateSystem,
        Rectangle2D screenArea,
        double zPriority,
        Color color)
    {
        if (shape == null)
            throw new NullPointerException("Null shape argument");
        if (drawer == null)
            throw new NullPointerException("Null pixelDrawer argument");
        if (coordinateSystem == null)
            throw new NullPointerException("Null coordinateSystemOfModel argument");
        if (screenArea == null)
            throw new NullPointerException("Null screenArea argument");
        if (color == null)
            throw new NullPointerException("Null color argument");

        // Any other Shape3D causes ClassCastException here, after the null checks; isApplicable
        // tells which shapes are accepted.
        final Sphere3D sphere = (Sphere3D) shape;
        final double r = sphere.getRadius() * coordinateSystem.getScale();
        // A zero or negative radius or scale draws nothing.
        if (r <= 0.0) {
            return;
        }
        final double x = sphere.getCenterX();
        final double y = sphere.getCenterY();
        final double z = sphere.getCenterZ();
        final double xScreen = coordinateSystem.transformX(x, y, z);
        final double yScreen = coordinateSystem.transformY(x, y, z);
        final double zScreen = coordinateSystem.transformZ(x, y, z);
        // zScreen - r is the smallest z of the sphere; if even it reaches zPriority, the whole
        // sphere is cut off.
        if (zScreen - r >= zPriority) {
            return;
        }
        final double minX = screenArea.getMinX();
        final double maxX = screenArea.getMaxX();
        final double minY = screenArea.getMinY();
        final double maxY = screenArea.getMaxY();

        // Only the bounding square is tested. Pixels of a partly visible sphere that fall outside
        // screenArea are still passed to the drawer.
        if (xScreen + r < minX || xScreen - r > maxX
            || yScreen + r < minY || yScreen - r > maxY)
        {
            return;
        }
        final boolean simpleDrawer = drawer instanceof SimpleDrawer3D;
        /**
         * Center of the drawn sphere in screen pixels.
         */
        final int xCenter = (int) Math.floor(xScreen + 0.5);
        final int yCenter = (int) Math.floor(yScreen + 0.5);
        /**
         * Radius of the drawn sphere in pixels (physical screen scale).
         */
        final int rI = (int) Math.floor(r + 0.5);
        final double r2 = r * r;
        final double ri = 1.0 / r;

        // Because rI is r rounded, this may be negative. For r = 2.3, rI = 2 and this is 5.29 - 4
        // = 1.29; for r = 2.5, rI = 3 and it is 6.25 - 9 = -2.75, so corner pixels of the square
        // are skipped.
        final double errorX0 = r2 - ((double) rI) * rI;
        // == r^2 - rI^2, i.e. r^2 - x^2 for x = -rI

        for (int dy = -rI; dy <= rI; dy++) {
            final int yy = yCenter + dy;
            double errorX = errorX0 - (double) dy * dy;
            // == r^2 - x^2 - y^2, i.e. squared z-distance from the center to the sphere surface
            for (int dx = -rI, rem = 2 * dx + 1; dx <= rI; dx++, rem += 2) {
                assert errorX <= r2 + 0.1;
                // Pixels on or outside the circle of radius r are skipped, so fewer than
                // (2*rI+1)^2 points are drawn.
                if (errorX > 0.0) {
                    final double az = Math.sqrt(errorX);
                    final double zCurRho = zScreen + az;
                    if (zCurRho <= zPriority) {
                        // The normal (dx, dy, az) / r has unit length, since az^2 = r^2 - dx^2 -
                        // dy^2.
                        drawer.drawPoint(xCenter + dx, yy, zCurRho, dx * ri, dy * ri, az * ri, color);
                    } else if (zScreen - az < zPriority) {
                        // The near surface is beyond zPriority but the far one is not, so this
                        // pixel lies on the cut section and is drawn flat at zPriority.
                        drawer.drawPoint(xCenter + dx, yy, zPriority, 0.0, 0.0, 1.0, color);
                    }
                    // The far-side point is sent whether the near point was drawn or replaced by
                    // the section.
                    if (!simpleDrawer && zScreen - az <= zPriority) {
                        // if !simpleDrawer, i.e. we can draw invisible points,
                        // let us draw also the invisible part of the sphere
                        drawer.drawPoint(xCenter + dx, yy, zScreen - az, dx * ri, dy * ri, az * ri, color);
                    }
                }
                errorX -= rem;
                // (x+1)*(x+1) - x*x == 2*x + 1
            }
        }
    }

    /**
     * Finds the coordinates of the parallelepiped containing the sphere
     * in the screen coordinate system.
     *
     * @param coordinatesResult   the coordinates of the result parallelepiped
     *                         are filled by this method:
     *                         0th and 1st elements of this array will be set to the minimal and maximal
     *                         coordinates of the result parallelepiped along X axis;
     *                         2nd and 3rd elements of this array will be set to the minimal and maximal
     *                         coordinates of the result parallelepiped along Y axis;
     *                         4th and 5th elements of this array will be set to the minimal and maximal
     *                         coordinates of the result parallelepiped along Z axis.
     * @param shape            the sphere; must be a {@link Sphere3D} instance.
     * @param coordinateSystem the coordinate system of current model.
     */
    public void estimateContainingParallelepiped(
        double[] coordinatesResult,

        Shape3D shape,
        CoordinateSystem3D coordinateSystem)
    {
        if (coordinatesResult == null) {
            throw new NullPointerException("Null result argument");
        }
        if (shape == null) {
            throw new NullPointerException("Null shape argument");
        }
        if (coordinateSystem == null) {
            throw new NullPointerException("Null coordinateSystemOfModel argument");
        }

        final Sphere3D sphere = (Sphere3D) shape;
        double r = sphere.getRadius() * coordinateSystem.getScale();
        // A negative radius is clamped to zero, so each minimum never exceeds its maximum.
        if (r <= 0.0) {
            r = 0.0;
        }
        final double x = sphere.getCenterX();
        final double y = sphere.getCenterY();
        final double z = sphere.getCenterZ();
        final double xScreen = coordinateSystem.transformX(x, y, z);
        final double yScreen = coordinateSystem.transformY(x, y, z);
        final double zScreen = coordinateSystem.transformZ(x, y, z);
        // coordinatesResult needs at least 6 elements; a shorter array has its first elements
        // written before the index exception.
        coordinatesResult[0] = xScreen - r;
        coordinatesResult[1] = xScreen + r;
        coordinatesResult[2] = yScreen - r;
        coordinatesResult[3] = yScreen + r;
        coordinatesResult[4] = zScreen - r;
        coordinatesResult[5] = zScreen + r;
    }
}
