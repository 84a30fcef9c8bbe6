package net.tornetro.model3d.common.movement.model;

/**
 * The Earth pulls every item with mass and velocity down: force (0, 0, -mass * gravity), z is up.
 */
public final class EarthGravityRule implements InteractionRule {
    public boolean isApplicable(Item item1, Item item2) {
        return item2 instanceof Earth
                && item1 instanceof HavingMass
                && item1 instanceof HavingVelocity;
    }

    public boolean calculateForce(double[] force, Item item1, Item item2, double deltaT) {
        force[0] = force[1] = force[2] = 0.0;
        if (!isApplicable(item1, item2)) {
            return false;
        }
        force[2] = -((HavingMass)item1).getMass() * ((Earth)item2).getGravity();
        return true;
    }
}
