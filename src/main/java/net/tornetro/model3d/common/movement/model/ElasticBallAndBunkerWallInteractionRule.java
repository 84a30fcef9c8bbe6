package net.tornetro.model3d.common.movement.model;

/**
 * Collision of an elastic ball with a rigid bunker wall: while the ball reaches over the wall's
 * plane, a Hertz force pushes it along the wall's normal into the bunker, and friction opposes its
 * sliding along the wall.
 */
public final class ElasticBallAndBunkerWallInteractionRule implements InteractionRule {
    public boolean isApplicable(Item item1, Item item2) {
        return item1 instanceof ElasticBall && item2 instanceof BunkerWall;
    }

    public boolean calculateForce(double[] force, Item item1, Item item2, double deltaT) {
        force[0] = force[1] = force[2] = 0.0;
        if (!isApplicable(item1, item2)) {
            return false;
        }
        final ElasticBall ball = (ElasticBall)item1;
        final BunkerWall wall = (BunkerWall)item2;
        final double a = wall.getA();
        final double b = wall.getB();
        final double c = wall.getC();
        // The distance of the centre from the wall's plane, positive inside the bunker.
        final double s = a * ball.getCenterX() + b * ball.getCenterY() + c * ball.getCenterZ() - wall.getD();
        final double delta = ball.getRadius() - s;
        if (!(delta > 0.0)) {
            return false;
        }
        ElasticBallsInteractionRule.calculateContactForce(force, a, b, c, delta,
                ball.getElasticityModulus(), ball.getRadius(), ball.getFrictionCoefficient(), ball.getMass(),
                ball.getVelocityX(), ball.getVelocityY(), ball.getVelocityZ(), deltaT);
        return true;
    }
}
