/*
 * Adds to a centered item a velocity vector, readable per axis and settable per axis or at once.
 */
package net.tornetro.model3d.common.movement.model;

public interface HavingVelocity extends HavingCenter {
    double getVelocityX();
    double getVelocityY();
    double getVelocityZ();

    void setVelocityX(double vX);
    void setVelocityY(double vY);
    void setVelocityZ(double vZ);

    void setVelocity(double vX, double vY, double vZ);
}
