/*
 * A pairwise rule that tests two items and computes a force for them.
 */
package net.tornetro.model3d.common.movement.model;

public interface InteractionRule {
    boolean isApplicable(Item item1, Item item2);

    boolean calculateForce(double[] force, Item item1, Item item2, double deltaT);
}
