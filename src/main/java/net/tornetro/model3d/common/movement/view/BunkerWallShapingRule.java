/*
 * Turns a BunkerWall into a PlanePolygon3D; isApplicable must pass before getShape is called,
 * because getShape casts the object without checking it.
 */
package net.tornetro.model3d.common.movement.view;

import net.tornetro.drawing3d.PlanePolygon3D;
import net.tornetro.drawing3d.Shape3D;
import net.tornetro.drawing3d.ShapingRule;
import net.tornetro.model3d.common.movement.model.BunkerWall;

public class BunkerWallShapingRule implements ShapingRule {
    @Override
    public boolean isApplicable(Object object) {
        // A polygon needs at least three vertices, so walls with fewer are left unshaped rather
        // than passed on.
        return object instanceof BunkerWall && ((BunkerWall)object).getVerticesCount() >= 3;
    }

    @Override
    public Shape3D getShape(Object object) {
        BunkerWall bunkerWall = (BunkerWall)object;
        return new PlanePolygon3D(
            bunkerWall.getA(), bunkerWall.getB(), bunkerWall.getC(), bunkerWall.getD(),
            bunkerWall.getVerticesXYZ());
    }
}
