package net.tornetro.model3d.common.movement.model;

/**
 * A centred item shaped as a ball of the given radius.
 */
public interface Spherical extends HavingCenter {
    double getRadius();
}
