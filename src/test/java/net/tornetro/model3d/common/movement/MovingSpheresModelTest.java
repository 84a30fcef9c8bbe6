package net.tornetro.model3d.common.movement;

import java.util.List;

import net.tornetro.model3d.common.movement.model.BunkerWall;
import net.tornetro.model3d.common.movement.model.Earth;
import net.tornetro.model3d.common.movement.model.ElasticBall;
import net.tornetro.model3d.common.movement.model.PhysicalMedium;
import net.tornetro.model3d.common.movement.model.RungeKuttaMovementIntegrator;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MovingSpheresModelTest {
    private static MovingSpheresModel model(int numberOfBalls) {
        return new MovingSpheresModel(name -> name.equals("number-of-balls") ? String.valueOf(numberOfBalls) : null);
    }

    private static void assertInside(MovingSpheresModel model, ElasticBall ball) {
        final double r = ball.getRadius();
        assertTrue(ball.toString(), ball.getCenterX() - r >= model.getBunkerMinX() - 1.0
                && ball.getCenterX() + r <= model.getBunkerMaxX() + 1.0
                && ball.getCenterY() - r >= model.getBunkerMinY() - 1.0
                && ball.getCenterY() + r <= model.getBunkerMaxY() + 1.0
                && ball.getCenterZ() - r >= model.getBunkerMinZ() - 1.0
                && ball.getCenterZ() + r <= model.getBunkerMaxZ() + 1.0);
    }

    private static double kineticEnergy(List<ElasticBall> balls) {
        double result = 0.0;
        for (ElasticBall ball : balls) {
            result += 0.5 * ball.getMass() * (ball.getVelocityX() * ball.getVelocityX()
                    + ball.getVelocityY() * ball.getVelocityY() + ball.getVelocityZ() * ball.getVelocityZ());
        }
        return result;
    }

    @Test
    public void modelHoldsWallsEarthMediumAndTheAskedNonOverlappingBallsInside() {
        final MovingSpheresModel model = model(30);
        assertEquals(6, model.getItemSet().getAll(BunkerWall.class).size());
        assertEquals(1, model.getItemSet().getAll(Earth.class).size());
        assertEquals(1, model.getItemSet().getAll(PhysicalMedium.class).size());
        final List<ElasticBall> balls = model.getItemSet().getAll(ElasticBall.class);
        assertEquals(30, balls.size());
        for (ElasticBall ball : balls) {
            assertInside(model, ball);
            for (ElasticBall other : balls) {
                final double r12 = ball.getRadius() + other.getRadius();
                assertTrue(ball == other || ball.squareOfDistance(other) >= r12 * r12);
            }
        }
    }

    @Test
    public void theSameSeedGivesTheSameBalls() {
        final String[] dumps = new String[2];
        for (int m = 0; m < 2; m++) {
            final MovingSpheresModel model = model(0);
            model.setRandSeed(123);
            model.addNonintersectingRandomElasticBallsInBunker(10, 5.0, 20.0, 0.0, 100.0);
            dumps[m] = model.getItemSet().getAll(ElasticBall.class).toString();
        }
        assertEquals(dumps[0], dumps[1]);
    }

    @Test
    public void movingABunkerBoundMovesItsWall() {
        final MovingSpheresModel model = model(0);
        model.setBunkerMaxZ(300.0);
        int found = 0;
        for (BunkerWall wall : model.getItemSet().getAll(BunkerWall.class)) {
            if (wall.getC() == -1.0) {
                assertEquals(-300.0, wall.getD(), 0.0);
                found++;
            }
        }
        assertEquals(1, found);
        assertEquals(6, model.getItemSet().getAll(BunkerWall.class).size());
    }

    @Test
    public void switchingTheIntegratorKeepsTimeAndStepAndRefusesAnUnknownCode() {
        final MovingSpheresModel model = model(3);
        model.movementIntegrator.setDeltaT(0.002);
        model.movementIntegrator.performIteration();
        model.setMovementIntegrator(1);
        assertEquals(1, model.getMovementIntegratorCode());
        assertTrue(model.movementIntegrator instanceof RungeKuttaMovementIntegrator);
        assertEquals(0.002, model.movementIntegrator.getT(), 1e-15);
        assertEquals(0.002, model.movementIntegrator.getDeltaT(), 0.0);
        assertEquals(4, model.movementIntegrator.getInteractionRules().size());
        try {
            model.setMovementIntegrator(2);
            fail("unknown code accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals(1, model.getMovementIntegratorCode());
        }
    }

    @Test
    public void ballsStayInsideAndLoseKineticEnergy() {
        final MovingSpheresModel model = model(20);
        final List<ElasticBall> balls = model.getItemSet().getAll(ElasticBall.class);
        final double initialEnergy = kineticEnergy(balls);
        while (model.movementIntegrator.getT() < 10.0) {
            model.movementIntegrator.performIteration();
        }
        for (ElasticBall ball : balls) {
            assertInside(model, ball);
        }
        assertTrue(kineticEnergy(balls) < 0.5 * initialEnergy);
    }
}
