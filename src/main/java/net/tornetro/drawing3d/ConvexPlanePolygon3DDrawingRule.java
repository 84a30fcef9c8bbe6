/*
 * Rasterizes a convex polygon that lies in a plane into point calls on a Pixel3DDrawer. draw moves
 * the vertices into screen coordinates and skips the polygon when its whole box lies at or beyond
 * zCut or outside the screen area. Otherwise it scans each integer row, crosses the row with every
 * edge to get one span of pixels, and takes each pixel's depth from the transformed plane
 * equation. estimateContainingParallelepiped reports the same screen-space box, and both methods
 * use the private transform helper.
 */
package net.tornetro.drawing3d;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * Simple rule for drawing convex plane polygons.
 * Can be used if shape is instance of {@link PlanePolygon3D} class or subclass.
 */
public class ConvexPlanePolygon3DDrawingRule implements DrawingRule {
    /**
     * Accepts any PlanePolygon3D whatever the object is; draw and estimateContainingParallelepiped
     * cast the shape without a check, so they depend on this test being made first.
     */
    public boolean isApplicable(Shape3D shape, Object object) {
        return shape instanceof PlanePolygon3D;
    }

    public void draw(
        Shape3D shape,
        Pixel3DDrawer pixelDrawer,
        CoordinateSystem3D coordinateSystemOfModel,
        Rectangle2D screenArea,
        double zCut, Color color)
    {
        if (shape == null) {
            throw new NullPointerException("Null shape argument");
        }
        if (pixelDrawer == null) {
            throw new NullPointerException("Null pixelDrawer argument");
        }
        if (coordinateSystemOfModel == null) {
            throw new NullPointerException("Null coordinateSystemOfModel argument");
        }
        if (screenArea == null) {
            throw new NullPointerException("Null screenArea argument");
        }
        if (color == null) {
            throw new NullPointerException("Null color argument");
        }
        final PlanePolygon3D polygon = (PlanePolygon3D) shape;
        final int n = polygon.getVerticesCount();
        // Fewer than three vertices cannot enclose an area, so nothing is drawn.
        if (n < 3) {
            return;
        }
        final double[] xyzVertices = polygon.getVerticesXYZ();
        assert xyzVertices.length == 3 * n;
        // From here on the array holds screen coordinates, and all bounds and edge tests below
        // work on those.
        transform(xyzVertices, coordinateSystemOfModel);
        // Layout is minX, maxX, minY, maxY, minZ, maxZ, seeded from the first vertex and widened
        // by the others.
        final double[] bounds = new double[6];
        bounds[0] = xyzVertices[0];
        bounds[1] = xyzVertices[0];
        bounds[2] = xyzVertices[1];
        bounds[3] = xyzVertices[1];
        bounds[4] = xyzVertices[2];
        bounds[5] = xyzVertices[2];
        for (int i = 3; i < xyzVertices.length; i += 3) {
            bounds[0] = Math.min(bounds[0], xyzVertices[i]);
            bounds[1] = Math.max(bounds[1], xyzVertices[i]);
            bounds[2] = Math.min(bounds[2], xyzVertices[i + 1]);
            bounds[3] = Math.max(bounds[3], xyzVertices[i + 1]);
            bounds[4] = Math.min(bounds[4], xyzVertices[i + 2]);
            bounds[5] = Math.max(bounds[5], xyzVertices[i + 2]);
        }
        // zCut is the maximal z, and the polygon is skipped only when even its smallest z is at or
        // past it, so every vertex lies at or beyond the cut.
        if (bounds[4] >= zCut) {
            return;
        }
        final double minX = screenArea.getMinX();
        final double maxX = screenArea.getMaxX();
        final double minY = screenArea.getMinY();
        final double maxY = screenArea.getMaxY();
        // Rejects the polygon when its box and the screen area do not overlap on x or on y.
        if (bounds[1] < minX || bounds[0] > maxX ||
            bounds[3] < minY || bounds[2] > maxY)
        {
            return;
        }

        // Plane coefficients transformed into the screen coordinate system
        final double aSource = polygon.getA();
        final double bSource = polygon.getB();
        final double cSource = polygon.getC();
        final Orientation3D orientation = coordinateSystemOfModel.getOrientation();
        final double originX = coordinateSystemOfModel.getOriginX();
        final double originY = coordinateSystemOfModel.getOriginY();
        final double originZ = coordinateSystemOfModel.getOriginZ();
        final double a = orientation.transformX(aSource, bSource, cSource);
        final double b = orientation.transformY(aSource, bSource, cSource);
        final double c = orientation.transformZ(aSource, bSource, cSource);
        final double d = polygon.getD() * coordinateSystemOfModel.getScale()
            + aSource * orientation.inverseTransformX(originX, originY, originZ)
            + bSource * orientation.inverseTransformY(originX, originY, originZ)
            + cSource * orientation.inverseTransformZ(originX, originY, originZ);
        // With c zero the plane contains the z direction and is seen edge-on, so the depth
        // equation in the span loop cannot be solved for z.
        if (c == 0.0) {
            return;
        }
        // Reciprocal, so that each pixel multiplies instead of divides.
        final double dzdxy = 1.0 / c;
        // length is positive here because c is nonzero.
        final double length = Math.sqrt(a * a + b * b + c * c);
        final double ca = a / length;
        final double cb = b / length;
        final double cc = c / length;

        // The pixel range is the box clipped to the screen area and widened outward to integers;
        // for example, x bounds 2.3..7.6 inside a 0..10 area give columns 2 through 8.
        final int xMin = (int) Math.floor(Math.max(bounds[0], minX));
        final int xMax = (int) Math.ceil(Math.min(bounds[1], maxX));
        final int yMin = (int) Math.floor(Math.max(bounds[2], minY));
        final int yMax = (int) Math.ceil(Math.min(bounds[3], maxY));

        for (int y = yMin; y <= yMax; y++) {
            // Sentinels: if no edge crosses this row, xFirst stays above xLast and the span loop
            // draws nothing.
            int xFirst = Integer.MAX_VALUE;
            int xLast = Integer.MIN_VALUE;
            for (int i = 0; i < xyzVertices.length; i += 3) {
                final double x1 = xyzVertices[i];
                final double y1 = xyzVertices[i + 1];
                // The last vertex pairs with the first to close the polygon.
                final double x2 = i + 3 == xyzVertices.length ? xyzVertices[0] : xyzVertices[i + 3];
                final double y2 = i + 3 == xyzVertices.length ? xyzVertices[1] : xyzVertices[i + 4];
                // Horizontal edges are skipped, which also avoids a division by zero below; their
                // endpoints are met by the neighbouring edges.
                if (y1 == y2 || Math.min(y1, y2) > y || Math.max(y1, y2) < y) {
                    continue;
                }
                // Linear interpolation along the edge: for edge (0,0)-(4,4) and row y = 2, x = 0 +
                // 4*2/4 = 2; the next line rounds it to the nearest integer.
                final double xIntersection = x1 + (x2 - x1) * (y - y1) / (y2 - y1);
                final int xIntersectionInt = (int) Math.floor(xIntersection + 0.5);
                // For a convex polygon the crossings of one row bound a single span, so the
                // leftmost and rightmost crossings are enough.
                xFirst = Math.min(xFirst, xIntersectionInt);
                xLast = Math.max(xLast, xIntersectionInt);
            }
            for (int x = Math.max(xMin, xFirst), xMax2 = Math.min(xMax, xLast); x <= xMax2; x++) {
                // depth from the plane equation; (ca, cb, cc) is the unit normal
                final double z = (d - a * x - b * y) * dzdxy;
                pixelDrawer.drawPoint(x, y, z, ca, cb, cc, color);
            }
        }
    }

    /**
     * Writes the screen-space box in the same six-element layout that draw uses; with fewer than
     * three vertices, result is left untouched, which Drawer3D detects through its NaN marker.
     */
    public void estimateContainingParallelepiped(double[] result, Shape3D shape, CoordinateSystem3D coordinateSystemOfModel) {
        if (result == null) {
            throw new NullPointerException("Null result argument");
        }
        if (shape == null) {
            throw new NullPointerException("Null shape argument");
        }
        if (coordinateSystemOfModel == null) {
            throw new NullPointerException("Null coordinateSystemOfModel argument");
        }
        final PlanePolygon3D polygon = (PlanePolygon3D) shape;
        final int n = polygon.getVerticesCount();
        if (n < 3) {
            return;
        }
        final double[] xyzVertices = polygon.getVerticesXYZ();
        assert xyzVertices.length == 3 * n;
        transform(xyzVertices, coordinateSystemOfModel);
        result[0] = xyzVertices[0];
        result[1] = xyzVertices[0];
        result[2] = xyzVertices[1];
        result[3] = xyzVertices[1];
        result[4] = xyzVertices[2];
        result[5] = xyzVertices[2];
        for (int i = 3; i < xyzVertices.length; i += 3) {
            result[0] = Math.min(result[0], xyzVertices[i]);
            result[1] = Math.max(result[1], xyzVertices[i]);
            result[2] = Math.min(result[2], xyzVertices[i + 1]);
            result[3] = Math.max(result[3], xyzVertices[i + 1]);
            result[4] = Math.min(result[4], xyzVertices[i + 2]);
            result[5] = Math.max(result[5], xyzVertices[i + 2]);
        }
    }

    /**
     * All three coordinates are computed from the original vertex before any is stored, because
     * writing x first would feed the new x into the y and z transforms.
     */
    private static void transform(double[] xyzVertices, CoordinateSystem3D coordinateSystem) {
        for (int i = 0; i < xyzVertices.length; i += 3) {
            final double x = coordinateSystem.transformX(xyzVertices[i], xyzVertices[i + 1], xyzVertices[i + 2]);
            final double y = coordinateSystem.transformY(xyzVertices[i], xyzVertices[i + 1], xyzVertices[i + 2]);
            final double z = coordinateSystem.transformZ(xyzVertices[i], xyzVertices[i + 1], xyzVertices[i + 2]);
            xyzVertices[i] = x;
            xyzVertices[i + 1] = y;
            xyzVertices[i + 2] = z;
        }
    }
}
