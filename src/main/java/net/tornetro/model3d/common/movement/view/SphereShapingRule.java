/*
 * Turns a Spherical body into a Sphere3D built from its centre and radius; isApplicable must pass
 * before getShape, which casts without checking.
 */
package net.tornetro.model3d.common.movement.view;

import net.tornetro.drawing3d.Shape3D;
import net.tornetro.drawing3d.ShapingRule;
import net.tornetro.drawing3d.Sphere3D;
import net.tornetro.model3d.common.movement.model.Spherical;

public class SphereShapingRule implements ShapingRule {
    @Override
    public boolean isApplicable(Object object) {
        // Bodies that report NaN or infinite values are rejected, so no sphere is ever built from
        // them.
        return object instanceof Spherical
            && !((Spherical)object).isNaN()
            && !((Spherical)object).isInfinite();
    }

    @Override
    public Shape3D getShape(Object object) {
        Spherical body = (Spherical)object;
        return new Sphere3D(
            body.getCenterX(), body.getCenterY(), body.getCenterZ(),
            body.getRadius());
    }
}
