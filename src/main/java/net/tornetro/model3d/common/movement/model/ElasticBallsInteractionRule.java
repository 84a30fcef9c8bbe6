package net.tornetro.model3d.common.movement.model;

/**
 * Collision of two different elastic balls: while they overlap, a Hertz force pushes item1 away
 * from item2, and friction opposes their sliding.
 */
public final class ElasticBallsInteractionRule implements InteractionRule {
    public boolean isApplicable(Item item1, Item item2) {
        return item1 instanceof ElasticBall && item2 instanceof ElasticBall && item1 != item2;
    }

    public boolean calculateForce(double[] force, Item item1, Item item2, double deltaT) {
        force[0] = force[1] = force[2] = 0.0;
        if (!isApplicable(item1, item2)) {
            return false;
        }
        final ElasticBall ball1 = (ElasticBall)item1;
        final ElasticBall ball2 = (ElasticBall)item2;
        final double r1 = ball1.getRadius();
        final double r2 = ball2.getRadius();
        final double distance = Math.sqrt(ball1.squareOfDistance(ball2));
        final double delta = r1 + r2 - distance;
        if (!(delta > 0.0)) {
            return false;
        }
        final double e1 = ball1.getElasticityModulus();
        final double e2 = ball2.getElasticityModulus();
        final double m1 = ball1.getMass();
        final double m2 = ball2.getMass();
        calculateContactForce(force,
                (ball1.getCenterX() - ball2.getCenterX()) / distance,
                (ball1.getCenterY() - ball2.getCenterY()) / distance,
                (ball1.getCenterZ() - ball2.getCenterZ()) / distance,
                delta, e1 * e2 / (e1 + e2), r1 * r2 / (r1 + r2),
                0.5 * (ball1.getFrictionCoefficient() + ball2.getFrictionCoefficient()),
                m1 * m2 / (m1 + m2),
                ball1.getVelocityX() - ball2.getVelocityX(),
                ball1.getVelocityY() - ball2.getVelocityY(),
                ball1.getVelocityZ() - ball2.getVelocityZ(),
                deltaT);
        return true;
    }

    /**
     * Writes the force of an elastic contact: the Hertz force 4/3 * elasticity * sqrt(radius) *
     * delta^1.5 along the unit normal (nX, nY, nZ), plus friction against the tangential part of
     * the relative velocity (vX, vY, vZ). The friction is frictionCoefficient times the normal
     * force, but never more than mass * sliding speed / deltaT, so one step cannot reverse the
     * sliding.
     */
    static void calculateContactForce(double[] force,
            double nX, double nY, double nZ, double delta,
            double elasticity, double radius, double frictionCoefficient, double mass,
            double vX, double vY, double vZ, double deltaT)
    {
        final double normalForce = 4.0 / 3.0 * elasticity * Math.sqrt(radius) * delta * Math.sqrt(delta);
        final double vN = vX * nX + vY * nY + vZ * nZ;
        final double tX = vX - vN * nX;
        final double tY = vY - vN * nY;
        final double tZ = vZ - vN * nZ;
        final double sliding = Math.sqrt(tX * tX + tY * tY + tZ * tZ);
        // Friction force divided by the sliding speed, so that it multiplies (tX, tY, tZ).
        final double friction = sliding == 0.0 ? 0.0 :
                Math.min(frictionCoefficient * normalForce, mass * sliding / deltaT) / sliding;
        force[0] = normalForce * nX - friction * tX;
        force[1] = normalForce * nY - friction * tY;
        force[2] = normalForce * nZ - friction * tZ;
    }
}
