package net.tornetro.drawing3d;

import java.awt.Color;

/**
 * <p>Simplest coloring rule: it takes color in the constructor and can return it
 * only for arguments, which are instances of the class, specified in constructor.
 * See {@link net.tornetro.drawing3d General info about 3D drawing library}.</p>
 *
 */
public class SimpleColoringRule implements ColoringRule {
    /**
     * volatile so that a setColor call from another thread is seen by later getColor calls without
     * locking.
     */
    private volatile Color color;
    private final Class<?> requiredClass;

    /**
     * Create new SimpleColoringRule object, which takes color in the constructor and can return it
     * only for arguments, which are instances of requiredClass.
     *
     * @param requiredClass The requiredClass argument of the constructor must be not null.
     * @param color The color argument of the constructor must be not null.
     *
     * @throws NullPointerException if requestedClass or color are null.
     */
    public SimpleColoringRule(Class<?> requiredClass, Color color) {
        if (requiredClass == null)
            throw new NullPointerException("Null requiredClass argument");
        if (color == null)
            throw new NullPointerException("Null color argument");
        this.color = color;
        this.requiredClass = requiredClass;
    }

    /**
     * Returns color, that will be returned on all isApplicable-accepted arguments.
     * <p>Note, that this object can be changed from any other thread,
     * because the color field is volatile.</p>
     *
     * @return color, that will be returned on all isApplicable-accepted arguments.
     */
    public Color getColor() {
        return this.color;
    }

    /**
     * Changes color, that will be returned on all isApplicable-accepted arguments.
     * Note, that color can be changed from another thread, because the color field is volatile.
     *
     * @param color new color, that will be returned on isApplicable-accepted arguments.
     */
    public void setColor(Color color) {
        // Unlike the constructor, this method does not check for null: a null stored here is
        // returned as is by both getColor methods.
        this.color = color;
    }

    /**
     * Checks whether given object is an instance of requiredClass, specified in the constructor.
     * <p><code>object instanceof requiredClass</code> is returned.</p>
     */
    public boolean isApplicable(Object object) {
        // isInstance returns false for null and true for subclasses of requiredClass.
        return requiredClass.isInstance(object);
    }

    /**
     * Gets the color, corresponding to the given arguments.
     * <p>This method never called with objects, inconsistent
     * with {@link #isApplicable} method: you needn't check correctness
     * of returned values of isApplicable method.
     * <p>Returns current color, set in the constructor or in {@link #setColor} method.</p>
     *
     * @return current color, set in the constructor or in {@link #setColor} method, without any checking!
     */
    public Color getColor(Object object) {
        // Ignores object entirely and reads the volatile field once, so a concurrent setColor
        // yields either the old or the new color.
        return color;
    }
}
