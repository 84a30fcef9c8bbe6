/*
 * Decorator around another MovementIntegrator: every getter, setter, counter and resetCounters
 * call goes straight to parent, so settings and counts live in the wrapped object. Only
 * performIteration adds behaviour, running the beforeIteration and afterIteration hooks around the
 * parent's iteration. Concrete subclasses supply the error-information methods, which this
 * abstract class leaves open.
 */
package net.tornetro.model3d.common.movement.model;

import java.util.List;

public abstract class MovementIntegratorWrapper implements MovementIntegrator {
    /**
     * Never null; the constructor rejects null.
     */
    protected final MovementIntegrator parent;

    protected MovementIntegratorWrapper(MovementIntegrator parent) {
        if (parent == null) {
            throw new NullPointerException("Null parent argument");
        }
        this.parent = parent;
    }

    public ItemSet getItemSet() {
        return parent.getItemSet();
    }

    public List<InteractionRule> getInteractionRules() {
        return parent.getInteractionRules();
    }

    public int getNumberOfParallelTasks() {
        return parent.getNumberOfParallelTasks();
    }

    public void setNumberOfParallelTasks(int numberOfTasks) {
        parent.setNumberOfParallelTasks(numberOfTasks);
    }

    public boolean getViscousForces() {
        return parent.getViscousForces();
    }

    public void setViscousForces(boolean viscousForces) {
        parent.setViscousForces(viscousForces);
    }

    public double getAccelerationLimit() {
        return parent.getAccelerationLimit();
    }

    public void setAccelerationLimit(double accelerationLimit) {
        parent.setAccelerationLimit(accelerationLimit);
    }

    public double getVelocityLimit() {
        return parent.getVelocityLimit();
    }

    public void setVelocityLimit(double velocityLimit) {
        parent.setVelocityLimit(velocityLimit);
    }

    public double getT() {
        return parent.getT();
    }

    public void setT(double t) {
        parent.setT(t);
    }

    public double getDeltaT() {
        return parent.getDeltaT();
    }

    public void setDeltaT(double dt) {
        parent.setDeltaT(dt);
    }

    /**
     * Settings are copied into the wrapped integrator, since this wrapper holds none of its own.
     */
    public void copyBasicSettings(MovementIntegrator source) {
        parent.copyBasicSettings(source);
    }

    public long getCounterOfProcessedItems() {
        return parent.getCounterOfProcessedItems();
    }

    public long getCounterOfCheckedNeighbours() {
        return parent.getCounterOfCheckedNeighbours();
    }

    public long getCounterOfProcessedInteractions() {
        return parent.getCounterOfProcessedInteractions();
    }

    public long getCounterOfProcessedSymmetricInteractions() {
        return parent.getCounterOfProcessedSymmetricInteractions();
    }

    public void resetCounters() {
        parent.resetCounters();
    }

    /**
     * Runs before, parent, after in that order on the calling thread; if the parent throws,
     * afterIteration is skipped.
     */
    public void performIteration() {
        beforeIteration();
        parent.performIteration();
        afterIteration();
    }

    /**
     * No-op hooks by default; subclasses override them to act around each iteration.
     */
    protected void beforeIteration() {}

    protected void afterIteration() {}
}
