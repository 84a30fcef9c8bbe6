/*
 * Maps model points to screen points by rotating them with an Orientation3D, multiplying by a
 * positive scale and adding an origin. The inverse methods subtract the origin, rotate back and
 * multiply by the cached reciprocal of the scale. The constructor and the setters keep scale above
 * zero and scaleInv equal to 1/scale, and they reject a null orientation.
 */
package net.tornetro.drawing3d;

public final class CoordinateSystem3D implements Cloneable {
    private double originX;
    private double originY;
    private double originZ;
    private double scale;
    /**
     * Reciprocal of scale, updated together with it so the inverse transforms avoid a division.
     */
    private double scaleInv;
    private Orientation3D orientation;

    public CoordinateSystem3D() {
        this(0.0, 0.0, 0.0, 1.0, Orientation3D.DEFAULT);
    }

    public CoordinateSystem3D(double originX, double originY, double originZ, double scale, Orientation3D orientation) {
        if (orientation == null) {
            throw new NullPointerException("Null orientation argument");
        }
        if (scale <= 0.0) {
            throw new IllegalArgumentException("Negative or zero scale = " + scale);
        }
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.scale = scale;
        this.scaleInv = 1.0 / scale;
        this.orientation = orientation;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getOriginZ() {
        return originZ;
    }

    /**
     * The origin accepts any values without checks.
     */
    public void setOrigin(double originX, double originY, double originZ) {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        if (scale <= 0.0) {
            throw new IllegalArgumentException("Negative or zero scale = " + scale);
        }
        this.scale = scale;
        this.scaleInv = 1.0 / scale;
    }

    public Orientation3D getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation3D orientation) {
        if (orientation == null) {
            throw new NullPointerException("Null orientation argument");
        }
        this.orientation = orientation;
    }

    /**
     * Example: if the orientation maps a point to (1, 2, 3), scale is 2 and originX is 10, the
     * result is 10 + 2*1 = 12.
     */
    public double transformX(double x, double y, double z) {
        return originX + scale * orientation.transformX(x, y, z);
    }

    public double transformY(double x, double y, double z) {
        return originY + scale * orientation.transformY(x, y, z);
    }

    public double transformZ(double x, double y, double z) {
        return originZ + scale * orientation.transformZ(x, y, z);
    }

    /**
     * Undoes transformX: the origin is removed before the inverse rotation, and the scale is
     * removed after it.
     */
    public double inverseTransformX(double x, double y, double z) {
        return scaleInv * orientation.inverseTransformX(x - originX, y - originY, z - originZ);
    }

    public double inverseTransformY(double x, double y, double z) {
        return scaleInv * orientation.inverseTransformY(x - originX, y - originY, z - originZ);
    }

    public double inverseTransformZ(double x, double y, double z) {
        return scaleInv * orientation.inverseTransformZ(x - originX, y - originY, z - originZ);
    }

    /**
     * Field-by-field copy: the Orientation3D reference is shared, but later setter calls on the
     * copy do not change the original.
     */
    @Override
    public CoordinateSystem3D clone() {
        try {
            return (CoordinateSystem3D) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    @Override
    public String toString() {
        return "coordinate system: origin = (" + originX + ", " + originY + ", " + originZ + "), scale = " + scale + ", orientation = ("
            + orientation + ')';
    }
}
