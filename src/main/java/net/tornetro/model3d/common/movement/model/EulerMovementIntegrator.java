/*
 * Advances all moving items by one step, in place. The item set is refreshed first, then the
 * accelerations of all moving items are computed from the current state before any item moves, so
 * every acceleration in a step sees the same positions. The error queries only return NaN.
 */
package net.tornetro.model3d.common.movement.model;

/**
 * Euler's method (code 0 of the model): v += a*dt, then limited, and x += v*dt with the new v.
 * It gives no error figures.
 */
public class EulerMovementIntegrator extends AbstractMovementIntegrator {
    public EulerMovementIntegrator(ItemSet itemSet) {
        super(itemSet);
    }

    public void performIteration() {
        // Brings the item set's cached centres up to date with the items before the accelerations
        // are computed.
        itemSet.preprocess();
        final int[] moving = findMovingItems();
        final double[] aX = new double[moving.length];
        final double[] aY = new double[moving.length];
        final double[] aZ = new double[moving.length];
        calculateAccelerations(moving, aX, aY, aZ);
        final double dt = getDeltaT();
        for (int k = 0; k < moving.length; k++) {
            final HavingVelocity item = (HavingVelocity)itemSet.get(moving[k]);
            setLimitedVelocity(item,
                    item.getVelocityX() + aX[k] * dt,
                    item.getVelocityY() + aY[k] * dt,
                    item.getVelocityZ() + aZ[k] * dt);
            // Reads the velocity back after setLimitedVelocity, so the displacement uses the
            // limited velocity and a capped speed also caps the move.
            item.setCenter(
                    item.getCenterX() + item.getVelocityX() * dt,
                    item.getCenterY() + item.getVelocityY() * dt,
                    item.getCenterZ() + item.getVelocityZ() * dt);
        }
        // Time moves by one step only after every moving item has been updated.
        advanceT();
    }

    public boolean isErrorInformationAvailable() {
        return false;
    }

    /**
     * NaN stands for no figure, in line with isErrorInformationAvailable returning false.
     */
    public double maxLastCoordinateError() {
        return Double.NaN;
    }

    public double maxLastVelocityError() {
        return Double.NaN;
    }

    public double meanLastCoordinateError() {
        return Double.NaN;
    }

    public double meanLastVelocityError() {
        return Double.NaN;
    }
}
