/*
 * Contract for items with a readable and settable center point, NaN and infinity flags, and a
 * squared distance to another such item.
 */
package net.tornetro.model3d.common.movement.model;

public interface HavingCenter extends Item {
    double getCenterX();
    double getCenterY();
    double getCenterZ();

    void setCenterX(double cX);
    void setCenterY(double cY);
    void setCenterZ(double cZ);

    void setCenter(double cX, double cY, double cZ);

    boolean isNaN();

    boolean isInfinite();

    double squareOfDistance(HavingCenter h2);
}
