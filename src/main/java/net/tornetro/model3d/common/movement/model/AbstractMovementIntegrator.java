package net.tornetro.model3d.common.movement.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the integrators: settings, counters and the summation of forces. The moving items are
 * those with velocity and mass; the accelerations of all of them are computed before any moves.
 */
public abstract class AbstractMovementIntegrator implements MovementIntegrator {
    /**
     * Small enough for the stiffest contact of the default scene.
     */
    public static final double DEFAULT_DELTA_T = 0.0001;

    protected final ItemSet itemSet;
    private final List<InteractionRule> interactionRules = new ArrayList<InteractionRule>();
    private int numberOfParallelTasks = 1;
    private boolean viscousForces = true;
    private double accelerationLimit = Double.POSITIVE_INFINITY;
    private double velocityLimit = Double.POSITIVE_INFINITY;
    private double t = 0.0;
    private double deltaT = DEFAULT_DELTA_T;
    private long counterOfProcessedItems = 0;
    private long counterOfCheckedNeighbours = 0;
    private long counterOfProcessedInteractions = 0;
    private long counterOfProcessedSymmetricInteractions = 0;

    protected AbstractMovementIntegrator(ItemSet itemSet) {
        if (itemSet == null) {
            throw new NullPointerException("Null itemSet argument");
        }
        this.itemSet = itemSet;
    }

    public ItemSet getItemSet() {
        return itemSet;
    }

    /**
     * The live list: changes take effect at the next iteration.
     */
    public List<InteractionRule> getInteractionRules() {
        return interactionRules;
    }

    public int getNumberOfParallelTasks() {
        return numberOfParallelTasks;
    }

    public void setNumberOfParallelTasks(int numberOfTasks) {
        if (numberOfTasks < 1) {
            throw new IllegalArgumentException("Number of parallel tasks must be at least 1: " + numberOfTasks);
        }
        this.numberOfParallelTasks = numberOfTasks;
    }

    public boolean getViscousForces() {
        return viscousForces;
    }

    public void setViscousForces(boolean viscousForces) {
        this.viscousForces = viscousForces;
    }

    public double getAccelerationLimit() {
        return accelerationLimit;
    }

    public void setAccelerationLimit(double accelerationLimit) {
        if (!(accelerationLimit > 0.0)) {
            throw new IllegalArgumentException("Acceleration limit must be positive: " + accelerationLimit);
        }
        this.accelerationLimit = accelerationLimit;
    }

    public double getVelocityLimit() {
        return velocityLimit;
    }

    public void setVelocityLimit(double velocityLimit) {
        if (!(velocityLimit > 0.0)) {
            throw new IllegalArgumentException("Velocity limit must be positive: " + velocityLimit);
        }
        this.velocityLimit = velocityLimit;
    }

    public double getT() {
        return t;
    }

    public void setT(double t) {
        this.t = t;
    }

    public double getDeltaT() {
        return deltaT;
    }

    public void setDeltaT(double dt) {
        if (!(dt > 0.0)) {
            throw new IllegalArgumentException("deltaT must be positive: " + dt);
        }
        this.deltaT = dt;
    }

    public void copyBasicSettings(MovementIntegrator source) {
        setNumberOfParallelTasks(source.getNumberOfParallelTasks());
        setViscousForces(source.getViscousForces());
        setAccelerationLimit(source.getAccelerationLimit());
        setVelocityLimit(source.getVelocityLimit());
        setT(source.getT());
        setDeltaT(source.getDeltaT());
    }

    public long getCounterOfProcessedItems() {
        return counterOfProcessedItems;
    }

    public long getCounterOfCheckedNeighbours() {
        return counterOfCheckedNeighbours;
    }

    public long getCounterOfProcessedInteractions() {
        return counterOfProcessedInteractions;
    }

    public long getCounterOfProcessedSymmetricInteractions() {
        return counterOfProcessedSymmetricInteractions;
    }

    public void resetCounters() {
        counterOfProcessedItems = 0;
        counterOfCheckedNeighbours = 0;
        counterOfProcessedInteractions = 0;
        counterOfProcessedSymmetricInteractions = 0;
    }

    /**
     * Advances t by deltaT; the subclasses call it at the end of each iteration.
     */
    protected final void advanceT() {
        t += deltaT;
    }

    /**
     * Returns the indexes of the items that have velocity and mass.
     */
    protected final int[] findMovingItems() {
        final int n = itemSet.size();
        final int[] result = new int[n];
        int count = 0;
        for (int k = 0; k < n; k++) {
            final Item item = itemSet.get(k);
            if (item instanceof HavingVelocity && item instanceof HavingMass) {
                result[count++] = k;
            }
        }
        return Arrays.copyOf(result, count);
    }

    /**
     * Sets the velocity of the item, its length limited to velocityLimit.
     */
    protected final void setLimitedVelocity(HavingVelocity item, double vX, double vY, double vZ) {
        final double factor = limitingFactor(vX, vY, vZ, velocityLimit);
        item.setVelocity(vX * factor, vY * factor, vZ * factor);
    }

    /**
     * Returns the factor that brings the length of (x, y, z) down to the limit, or 1.0 if it is
     * within the limit.
     */
    private static double limitingFactor(double x, double y, double z, double limit) {
        final double length = length(x, y, z);
        return length > limit ? limit / length : 1.0;
    }

    /**
     * Returns the length of the vector (x, y, z).
     */
    protected static double length(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Fills aX, aY, aZ[k] with the acceleration of the item moving[k]: the sum of the forces from
     * its possible neighbours divided by its mass, its length limited to accelerationLimit. The
     * item set must be preprocessed. The moving items are split into numberOfParallelTasks ranges;
     * each range is computed on its own thread with its own arrays, so the results do not depend on
     * the number of tasks.
     */
    protected final void calculateAccelerations(int[] moving, double[] aX, double[] aY, double[] aZ) {
        final int n = itemSet.size();
        final boolean[] isMoving = new boolean[n];
        for (int index : moving) {
            isMoving[index] = true;
        }
        final InteractionRule[] rules = interactionRules.toArray(new InteractionRule[0]);
        final int numberOfTasks = Math.max(1, Math.min(numberOfParallelTasks, moving.length));
        final ForceSummation[] tasks = new ForceSummation[numberOfTasks];
        final Thread[] threads = new Thread[numberOfTasks];
        for (int k = 0; k < numberOfTasks; k++) {
            tasks[k] = new ForceSummation(moving, isMoving, rules, aX, aY, aZ,
                    (int)((long)moving.length * k / numberOfTasks),
                    (int)((long)moving.length * (k + 1) / numberOfTasks));
            if (k > 0) {
                threads[k] = new Thread(tasks[k]);
                threads[k].start();
            }
        }
        tasks[0].run();
        for (int k = 1; k < numberOfTasks; k++) {
            try {
                threads[k].join();
            } catch (InterruptedException e) {
                throw new IllegalStateException("Interrupted while summing forces: " + e);
            }
        }
        for (ForceSummation task : tasks) {
            if (task.failure != null) {
                throw new IllegalStateException("Cannot sum forces: " + task.failure, task.failure);
            }
            counterOfProcessedItems += task.processedItems;
            counterOfCheckedNeighbours += task.checkedNeighbours;
            counterOfProcessedInteractions += task.processedInteractions;
            counterOfProcessedSymmetricInteractions += task.processedSymmetricInteractions;
        }
    }

    private class ForceSummation implements Runnable {
        private final int[] moving;
        private final boolean[] isMoving;
        private final InteractionRule[] rules;
        private final double[] aX, aY, aZ;
        private final int from, to;
        private final int[] neighbours;
        private final double[] force = new double[3];
        private long processedItems = 0;
        private long checkedNeighbours = 0;
        private long processedInteractions = 0;
        private long processedSymmetricInteractions = 0;
        private Throwable failure = null;

        ForceSummation(int[] moving, boolean[] isMoving, InteractionRule[] rules,
                double[] aX, double[] aY, double[] aZ, int from, int to)
        {
            this.moving = moving;
            this.isMoving = isMoving;
            this.rules = rules;
            this.aX = aX;
            this.aY = aY;
            this.aZ = aZ;
            this.from = from;
            this.to = to;
            // One more slot than items, so the item set always has room for its examined count.
            this.neighbours = new int[isMoving.length + 1];
        }

        public void run() {
            try {
                for (int k = from; k < to; k++) {
                    sumForces(k);
                }
            } catch (Throwable e) {
                failure = e;
            }
        }

        private void sumForces(int k) {
            final int index = moving[k];
            final Item item = itemSet.get(index);
            final int count = itemSet.getPossibleInteractingIndexes(neighbours, index);
            checkedNeighbours += neighbours[count];
            double fX = 0.0, fY = 0.0, fZ = 0.0;
            for (int j = 0; j < count; j++) {
                final int otherIndex = neighbours[j];
                final Item other = itemSet.get(otherIndex);
                if (otherIndex == index || (!viscousForces && other instanceof PhysicalMedium)) {
                    continue;
                }
                for (InteractionRule rule : rules) {
                    if (rule.isApplicable(item, other) && rule.calculateForce(force, item, other, deltaT)) {
                        fX += force[0];
                        fY += force[1];
                        fZ += force[2];
                        processedInteractions++;
                        if (isMoving[otherIndex]) {
                            processedSymmetricInteractions++;
                        }
                    }
                }
            }
            final double mass = ((HavingMass)item).getMass();
            final double x = fX / mass, y = fY / mass, z = fZ / mass;
            final double factor = limitingFactor(x, y, z, accelerationLimit);
            aX[k] = x * factor;
            aY[k] = y * factor;
            aZ[k] = z * factor;
            processedItems++;
        }
    }
}
