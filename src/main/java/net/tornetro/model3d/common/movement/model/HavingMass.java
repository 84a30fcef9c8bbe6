package net.tornetro.model3d.common.movement.model;

/**
 * An item that reports a mass; see HavingVelocity for the motion state.
 */
public interface HavingMass extends Item {

    /**
     * Returns mass of this object.
     *
     * @return mass of this object
     * @see net.tornetro.model3d.common.movement.model.HavingVelocity
     */
    double getMass();
}
