package net.tornetro.model3d.common.movement.model;

/**
 * The basic marker interface for all simulated items.
 */
public interface Item {
}
