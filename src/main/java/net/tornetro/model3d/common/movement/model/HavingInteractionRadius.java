package net.tornetro.model3d.common.movement.model;

/**
 * Any item that has some central point and maximum radius of interaction
 * around this center.
 */
public interface HavingInteractionRadius extends HavingCenter {
    /**
     * @return maximum radius of forces, applied to some other <tt>Item</tt>, that
     * <tt>InteractionRule</tt> can return.
     */
    double getMaxInteractionRadius();
}
