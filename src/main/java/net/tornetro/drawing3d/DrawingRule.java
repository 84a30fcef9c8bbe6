package net.tornetro.drawing3d;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * Rasterizes Shape3D instances for Drawer3D, which uses the first rule whose isApplicable returns
 * true and then passes it that same shape, so implementations may cast the shape to the type they
 * test for. The polygon rule fills the six result elements as minX, maxX, minY, maxY, minZ, maxZ
 * in screen coordinates.
 */
public interface DrawingRule {
    /**
     * Returns <tt>true</tt> if this rule is applicable for the given combination of shape and object.
     * It means that method {@link #draw(Shape3D, Pixel3DDrawer, CoordinateSystem3D, Rectangle2D, double, Color)},
     * called for the same shape directly after this method,
     * will really draw the shape.
     *
     * @param shape  shape-representation of the object (result of {@link ShapingRule#getShape(Object)} method).
     * @param object object for drawing.
     * @return <tt>true</tt> if this rule is applicable for drawing the object.
     */
    public boolean isApplicable(Shape3D shape, Object object);

    /**
     * Draws the shape to a 3D drawer.
     *
     * @param shape                    (in the model coordinate system) to draw.
     * @param pixelDrawer              drawer.
     * @param coordinateSystemOfModel  coordinate system in which <tt>shape</tt> is defined.
     * @param screenArea               area of drawing; must be a part of the area of <tt>pixelDrawer</tt>.
     * @param zCut                     maximal z-coordinate.
     * @param color                    color to draw.
     */
    public void draw(
        Shape3D shape,
        Pixel3DDrawer pixelDrawer,
        CoordinateSystem3D coordinateSystemOfModel,
        Rectangle2D screenArea,
        double zCut, Color color);

    /**
     * Estimates a parallelepiped containing the shape, using the given coordinate system.
     *
     * @param result                   6-elements array, that will contain the boundaries of containing parallelepiped.
     * @param shape                    (in the model coordinate system) to process.
     * @param coordinateSystemOfModel  coordinate system in which <tt>shape</tt> is defined.
     */
    public void estimateContainingParallelepiped(
        double[] result,
        Shape3D shape,
        CoordinateSystem3D coordinateSystemOfModel);
}
