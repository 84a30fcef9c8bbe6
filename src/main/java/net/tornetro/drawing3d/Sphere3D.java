package net.tornetro.drawing3d;

/**
 * <p>3D object, representing a ball with the given center and radius,
 * that can be drawn with the help of {@link Sphere3DDrawingRule}.
 * See {@link net.tornetro.drawing3d General info about 3D drawing library}.</p>
 */
public class Sphere3D implements Shape3D {
    private final double centerX, centerY, centerZ;
    private final double radius;

    public Sphere3D(double centerX, double centerY, double centerZ, double radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radius = radius;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double getRadius() {
        return radius;
    }

    public String toString() {
        return "3D sphere with radius " + radius + " at the center (" +
            centerX + ", " + centerY + ", " + centerZ + ")";
    }
}
