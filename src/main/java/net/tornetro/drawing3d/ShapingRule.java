package net.tornetro.drawing3d;

/**
 * <p>The rules, helping to describe some 3D scene.
 * See {@link net.tornetro.drawing3d General info about 3D drawing library}.</p>
 *
 */
public interface ShapingRule {

    /**
     * Checks whether this object with object argument
     * can convert given objects to Shape3D.
     *
     * @return true if and only if this rule can convert the argument to Shape3D.
     */
    boolean isApplicable(Object object);

    /**
     * Gets the Shape3D instance, corresponding to given objects.
     * <p>This method never called with object, inconsistent
     * with {@link #isApplicable} method: you needn't check correctness
     * of returned values of isApplicable method.
     *
     * @return the Shape3D instance, corresponding to given objects.
     */
    Shape3D getShape(Object object);
}
