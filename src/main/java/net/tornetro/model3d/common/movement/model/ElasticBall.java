/*
 * Holds the state of one ball that the integrators and collision rules read and write: a centre
 * and velocity that change every step through the setters, and a radius, mass, elasticity modulus
 * and friction coefficient fixed at construction. The mass is derived once from the density and
 * the final radius, so it cannot drift from the ball's size. The two checks report whether any of
 * the six changing components has become NaN or infinite.
 */
package net.tornetro.model3d.common.movement.model;

/**
 * A moving elastic ball: its mass is density * 4/3 * PI * radius^3, and it can touch other items
 * only within its radius. The elasticity modulus and the friction coefficient are read by the
 * collision rules.
 */
public final class ElasticBall implements Spherical, HavingVelocity, HavingMass, HavingInteractionRadius {
    private double centerX, centerY, centerZ;
    /**
     * The constructor takes no velocity, so a new ball is at rest until setVelocity or the setters
     * give it one.
     */
    private double velocityX = 0.0, velocityY = 0.0, velocityZ = 0.0;
    private final double radius;
    private final double mass;
    private final double elasticityModulus;
    private final double frictionCoefficient;

    public ElasticBall(double centerX, double centerY, double centerZ, double radius,
            double density, double elasticityModulus, double frictionCoefficient)
    {
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radius = radius;
        // For example, density 1.0 and radius 10.0 give 4/3 * PI * 1000, about 4188.79; density *
        // 4.0 comes first, so the division is done in doubles.
        this.mass = density * 4.0 / 3.0 * Math.PI * radius * radius * radius;
        this.elasticityModulus = elasticityModulus;
        this.frictionCoefficient = frictionCoefficient;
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

    public void setCenterX(double cX) {
        this.centerX = cX;
    }

    public void setCenterY(double cY) {
        this.centerY = cY;
    }

    public void setCenterZ(double cZ) {
        this.centerZ = cZ;
    }

    public void setCenter(double cX, double cY, double cZ) {
        this.centerX = cX;
        this.centerY = cY;
        this.centerZ = cZ;
    }

    public double getVelocityX() {
        return velocityX;
    }

    public double getVelocityY() {
        return velocityY;
    }

    public double getVelocityZ() {
        return velocityZ;
    }

    public void setVelocityX(double vX) {
        this.velocityX = vX;
    }

    public void setVelocityY(double vY) {
        this.velocityY = vY;
    }

    public void setVelocityZ(double vZ) {
        this.velocityZ = vZ;
    }

    public void setVelocity(double vX, double vY, double vZ) {
        this.velocityX = vX;
        this.velocityY = vY;
        this.velocityZ = vZ;
    }

    /**
     * True if the centre or the velocity has a NaN component.
     */
    public boolean isNaN() {
        // One NaN force that reaches the integrator spreads into the centre and velocity, and any
        // such component makes this true.
        return Double.isNaN(centerX) || Double.isNaN(centerY) || Double.isNaN(centerZ)
                || Double.isNaN(velocityX) || Double.isNaN(velocityY) || Double.isNaN(velocityZ);
    }

    /**
     * True if the centre or the velocity has an infinite component.
     */
    public boolean isInfinite() {
        return Double.isInfinite(centerX) || Double.isInfinite(centerY) || Double.isInfinite(centerZ)
                || Double.isInfinite(velocityX) || Double.isInfinite(velocityY) || Double.isInfinite(velocityZ);
    }

    /**
     * Stays squared so callers can compare it with a squared sum of radii without a square root;
     * centres (0, 0, 0) and (3, 4, 0) give 25.
     */
    public double squareOfDistance(HavingCenter h2) {
        final double dx = h2.getCenterX() - centerX;
        final double dy = h2.getCenterY() - centerY;
        final double dz = h2.getCenterZ() - centerZ;
        return dx * dx + dy * dy + dz * dz;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * The reach equals the radius, so when an item set adds two of these reaches, two balls are
     * neighbours only once their spheres touch or overlap.
     */
    public double getMaxInteractionRadius() {
        return radius;
    }

    public double getMass() {
        return mass;
    }

    public double getElasticityModulus() {
        return elasticityModulus;
    }

    public double getFrictionCoefficient() {
        return frictionCoefficient;
    }

    @Override
    public String toString() {
        return "elastic ball at (" + centerX + ", " + centerY + ", " + centerZ + "), radius " + radius
                + ", velocity (" + velocityX + ", " + velocityY + ", " + velocityZ + ")";
    }
}
