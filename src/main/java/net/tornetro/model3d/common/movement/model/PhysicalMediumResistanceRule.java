/*
 * Linear drag between a moving sphere and a PhysicalMedium; order matters, with the medium always
 * as item2.
 */
package net.tornetro.model3d.common.movement.model;

public final class PhysicalMediumResistanceRule implements InteractionRule {
    public boolean isApplicable(Item item1, Item item2) {
        return item2 instanceof PhysicalMedium
                && item1 instanceof Spherical
                && item1 instanceof HavingVelocity;
    }

    public boolean calculateForce(double[] force, Item item1, Item item2, double deltaT) {
        // Repeats the applicability test so a wrong pair yields zero force and false instead of a
        // cast failure.
        if (!(item2 instanceof PhysicalMedium
                && item1 instanceof Spherical
                && item1 instanceof HavingVelocity)) {
            force[0] = force[1] = force[2] = 0.0;
            return false;
        }
        final double resistanceCoefficient = ((PhysicalMedium)item2).getResistanceCoefficient();
        final double d1 = 2.0 * ((Spherical)item1).getRadius();
        final double vX1 = ((HavingVelocity)item1).getVelocityX();
        final double vY1 = ((HavingVelocity)item1).getVelocityY();
        final double vZ1 = ((HavingVelocity)item1).getVelocityZ();
        // Force opposes velocity, scaled by coefficient and diameter; example: coefficient 0.5,
        // radius 1 (diameter 2) and vX = 3 give force[0] = -3.
        force[0] = -resistanceCoefficient * vX1 * d1;
        force[1] = -resistanceCoefficient * vY1 * d1;
        force[2] = -resistanceCoefficient * vZ1 * d1;
        // True when any velocity component is non-zero, even if a zero coefficient makes the force
        // zero.
        return vX1 != 0.0 || vY1 != 0.0 || vZ1 != 0.0;
    }
}
