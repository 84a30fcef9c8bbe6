/*
 * Contract for a simulator over an ItemSet and a list of InteractionRule objects, with
 * performIteration running one iteration. Settings cover parallel task count, viscous forces,
 * acceleration and velocity limits, time and step size; counters of processed items, checked
 * neighbours and interactions can be read and reset, and error figures of the last iteration are
 * offered alongside isErrorInformationAvailable.
 */
package net.tornetro.model3d.common.movement.model;

import java.util.List;

public interface MovementIntegrator {
    ItemSet getItemSet();
    List<InteractionRule> getInteractionRules();
    int getNumberOfParallelTasks();
    void setNumberOfParallelTasks(int numberOfTasks);
    boolean getViscousForces();
    void setViscousForces(boolean viscousForces);
    double getAccelerationLimit();
    void setAccelerationLimit(double accelerationLimit);
    double getVelocityLimit();
    void setVelocityLimit(double velocityLimit);
    double getT();
    void setT(double t);
    double getDeltaT();
    void setDeltaT(double dt);
    void copyBasicSettings(MovementIntegrator source);

    long getCounterOfProcessedItems();

    long getCounterOfCheckedNeighbours();

    long getCounterOfProcessedInteractions();

    long getCounterOfProcessedSymmetricInteractions();

    void resetCounters();
    void performIteration();
    boolean isErrorInformationAvailable();
    double maxLastCoordinateError();
    double maxLastVelocityError();
    double meanLastCoordinateError();
    double meanLastVelocityError();
}
