package net.tornetro.drawing3d;

import java.awt.Color;

/**
 * Drawer3D asks its coloring rules in list order and uses the first applicable one; a null color
 * makes the object be skipped, not drawn.
 */
public interface ColoringRule {
    /**
     * Returns <tt>true</tt> if this rule is applicable for the object.
     * It means that method {@link #getColor(Object)}, called for the same object directly after this method,
     * will return really usable result (not <tt>null</tt>).
     *
     * @param object some object for drawing.
     * @return <tt>true</tt> if this rule is applicable for drawing the object.
     */
    public boolean isApplicable(Object object);

    /**
     * Returns the color of drawing for <tt>object</tt>.
     * If result is not <tt>null</tt>, this rule must be applicable.
     *
     * @param object some object for drawing.
     * @return color of drawing for the object (<tt>null</tt> if it must be omitted).
     */
    public Color getColor(Object object);
}
