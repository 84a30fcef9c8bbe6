/*
 * Each step runs two passes over the same moving items. The start state is saved in arrays, the
 * items are overwritten with the predicted state, and the accelerations are computed again there;
 * then the items are overwritten once more with the averaged result. Since the items change
 * between passes, the item set is preprocessed again before the second pass. The four error fields
 * keep the last step's figures and stay NaN until the first step.
 */
package net.tornetro.model3d.common.movement.model;

/**
 * Second-order Runge-Kutta (Heun's) method (code 1 of the model). From the start state (x0, v0)
 * with the acceleration a1, the predicted state is x* = x0 + v0*dt, v* = v0 + a1*dt; a2 is the
 * acceleration of the predicted state. The result is v = v0 + (a1 + a2)*dt/2, then limited, and
 * x = x0 + (v0 + v*)*dt/2. The error figures are |x - x*| and |v - v*| of the last iteration,
 * over the moving items.
 */
public class RungeKuttaMovementIntegrator extends AbstractMovementIntegrator {
    /**
     * NaN until the first performIteration writes the figures.
     */
    private double maxLastCoordinateError = Double.NaN;
    private double maxLastVelocityError = Double.NaN;
    private double meanLastCoordinateError = Double.NaN;
    private double meanLastVelocityError = Double.NaN;

    public RungeKuttaMovementIntegrator(ItemSet itemSet) {
        super(itemSet);
    }

    public void performIteration() {
        itemSet.preprocess();
        final int[] moving = findMovingItems();
        final int n = moving.length;
        final HavingVelocity[] items = new HavingVelocity[n];
        // The start state must be copied, because the items themselves are about to be overwritten
        // with the prediction.
        final double[] x0 = new double[n], y0 = new double[n], z0 = new double[n];
        final double[] vX0 = new double[n], vY0 = new double[n], vZ0 = new double[n];
        final double[] aX1 = new double[n], aY1 = new double[n], aZ1 = new double[n];
        final double[] aX2 = new double[n], aY2 = new double[n], aZ2 = new double[n];
        for (int k = 0; k < n; k++) {
            items[k] = (HavingVelocity)itemSet.get(moving[k]);
            x0[k] = items[k].getCenterX();
            y0[k] = items[k].getCenterY();
            z0[k] = items[k].getCenterZ();
            vX0[k] = items[k].getVelocityX();
            vY0[k] = items[k].getVelocityY();
            vZ0[k] = items[k].getVelocityZ();
        }
        // a1 comes from the start state, computed before any item is moved.
        calculateAccelerations(moving, aX1, aY1, aZ1);
        final double dt = getDeltaT();
        for (int k = 0; k < n; k++) {
            // The prediction is written into the items, so the second pass sees the predicted
            // centres and velocities of all items together; setVelocity here applies no limit.
            items[k].setCenter(x0[k] + vX0[k] * dt, y0[k] + vY0[k] * dt, z0[k] + vZ0[k] * dt);
            items[k].setVelocity(vX0[k] + aX1[k] * dt, vY0[k] + aY1[k] * dt, vZ0[k] + aZ1[k] * dt);
        }
        // Without this the cached centres would still be the start ones and the second pass would
        // look for neighbours at the old places.
        itemSet.preprocess();
        calculateAccelerations(moving, aX2, aY2, aZ2);
        double maxCoordinateError = 0.0, maxVelocityError = 0.0;
        double sumCoordinateError = 0.0, sumVelocityError = 0.0;
        for (int k = 0; k < n; k++) {
            final HavingVelocity item = items[k];
            // The predicted values must be read before the items are overwritten below.
            final double vXPredicted = item.getVelocityX();
            final double vYPredicted = item.getVelocityY();
            final double vZPredicted = item.getVelocityZ();
            final double xPredicted = item.getCenterX();
            final double yPredicted = item.getCenterY();
            final double zPredicted = item.getCenterZ();
            setLimitedVelocity(item,
                    vX0[k] + (aX1[k] + aX2[k]) * dt / 2.0,
                    vY0[k] + (aY1[k] + aY2[k]) * dt / 2.0,
                    vZ0[k] + (aZ1[k] + aZ2[k]) * dt / 2.0);
            // The position averages v0 with the unlimited prediction v*, not with the final
            // limited velocity. With v0 = 0, a1 = a2 = -10 and dt = 0.1: v* = -1, v = -1, x* = x0
            // and x = x0 - 0.05, so the coordinate error is 0.05 and the velocity error 0.
            item.setCenter(
                    x0[k] + (vX0[k] + vXPredicted) * dt / 2.0,
                    y0[k] + (vY0[k] + vYPredicted) * dt / 2.0,
                    z0[k] + (vZ0[k] + vZPredicted) * dt / 2.0);
            // Each error measures how far the averaged result moved away from the plain Euler
            // prediction.
            final double coordinateError = length(item.getCenterX() - xPredicted,
                    item.getCenterY() - yPredicted, item.getCenterZ() - zPredicted);
            final double velocityError = length(item.getVelocityX() - vXPredicted,
                    item.getVelocityY() - vYPredicted, item.getVelocityZ() - vZPredicted);
            maxCoordinateError = Math.max(maxCoordinateError, coordinateError);
            maxVelocityError = Math.max(maxVelocityError, velocityError);
            sumCoordinateError += coordinateError;
            sumVelocityError += velocityError;
        }
        maxLastCoordinateError = maxCoordinateError;
        maxLastVelocityError = maxVelocityError;
        // With no moving items n is 0 and 0.0 / 0 is NaN, so the means read NaN as before the
        // first step.
        meanLastCoordinateError = sumCoordinateError / n;
        meanLastVelocityError = sumVelocityError / n;
        // Time advances once per step, after both passes.
        advanceT();
    }

    public boolean isErrorInformationAvailable() {
        return true;
    }

    public double maxLastCoordinateError() {
        return maxLastCoordinateError;
    }

    public double maxLastVelocityError() {
        return maxLastVelocityError;
    }

    public double meanLastCoordinateError() {
        return meanLastCoordinateError;
    }

    public double meanLastVelocityError() {
        return meanLastVelocityError;
    }
}
