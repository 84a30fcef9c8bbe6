package net.tornetro.model3d.common.movement.model;

/**
 * The item that carries gravity: every item with mass and velocity is pulled along -z with the
 * acceleration gravity. It has no position. The gravity rule reads the current value on each
 * force calculation.
 */
public final class Earth implements Item {
    private double gravity;

    public Earth(double gravity) {
        this.gravity = gravity;
    }

    public double getGravity() {
        return gravity;
    }

    public void setGravity(double gravity) {
        this.gravity = gravity;
    }

    @Override
    public String toString() {
        return "Earth (gravity " + gravity + ')';
    }
}
