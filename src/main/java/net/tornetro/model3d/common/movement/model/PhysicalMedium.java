/*
 * A mutable item standing for a surrounding medium, holding only a resistance coefficient that
 * PhysicalMediumResistanceRule reads.
 */
package net.tornetro.model3d.common.movement.model;

public final class PhysicalMedium implements Item {
    /**
     * Unchecked; the constructor and setter accept any double.
     */
    private double resistanceCoefficient;

    public PhysicalMedium(double resistanceCoefficient) {
        this.resistanceCoefficient = resistanceCoefficient;
    }

    public double getResistanceCoefficient() {
        return resistanceCoefficient;
    }

    public void setResistanceCoefficient(double resistanceCoefficient) {
        this.resistanceCoefficient = resistanceCoefficient;
    }

    @Override
    public String toString() {
        return "physical medium (resistance coefficient "
                + resistanceCoefficient + ')';
    }
}
