/*
 * Tests the model without any view: item counts and placement after construction, repeatable
 * random balls for a fixed seed, moving a bunker bound, switching integrators, and a ten-second
 * run that must keep balls inside and lose energy. A helper builds the model from a parameter
 * getter that answers only the ball count, and two helpers check containment and sum the
 * mechanical energy of the balls.
 */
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
        // Only number-of-balls gets a value; every other parameter name is answered with null.
        return new MovingSpheresModel(name -> name.equals("number-of-balls") ? String.valueOf(numberOfBalls) : null);
    }

    /** A moving ball presses into a wall by its elastic deformation, a few units at impact; half the radius is allowed. */
    private static void assertInside(MovingSpheresModel model, ElasticBall ball, double allowedDeformation) {
        // allowedDeformation is a fraction of the radius: 0.0 requires the whole ball inside, and
        // 0.5 with radius 20 lets the centre come within 10 of a wall.
        final double r = ball.getRadius() - allowedDeformation * ball.getRadius();
        assertTrue(ball.toString(), ball.getCenterX() - r >= model.getBunkerMinX()
                && ball.getCenterX() + r <= model.getBunkerMaxX()
                && ball.getCenterY() - r >= model.getBunkerMinY()
                && ball.getCenterY() + r <= model.getBunkerMaxY()
                && ball.getCenterZ() - r >= model.getBunkerMinZ()
                && ball.getCenterZ() + r <= model.getBunkerMaxZ());
    }

    /** Kinetic plus potential energy: the fall turns one into the other, the medium and the friction take both. */
    private static double mechanicalEnergy(List<ElasticBall> balls, double gravity) {
        double result = 0.0;
        for (ElasticBall ball : balls) {
            // Potential energy is m * g * z since z points up; the kinetic part is 0.5 * m *
            // |v|^2.
            result += ball.getMass() * gravity * ball.getCenterZ() + 0.5 * ball.getMass() * (ball.getVelocityX() * ball.getVelocityX()
                    + ball.getVelocityY() * ball.getVelocityY() + ball.getVelocityZ() * ball.getVelocityZ());
        }
        return result;
    }

    @Test
    public void modelHoldsWallsEarthMediumAndTheAskedNonOverlappingBallsInside() {
        final MovingSpheresModel model = model(30);
        // Six walls, one Earth and one medium are expected besides the 30 asked balls.
        assertEquals(6, model.getItemSet().getAll(BunkerWall.class).size());
        assertEquals(1, model.getItemSet().getAll(Earth.class).size());
        assertEquals(1, model.getItemSet().getAll(PhysicalMedium.class).size());
        final List<ElasticBall> balls = model.getItemSet().getAll(ElasticBall.class);
        assertEquals(30, balls.size());
        for (ElasticBall ball : balls) {
            assertInside(model, ball, 0.0);
            for (ElasticBall other : balls) {
                final double r12 = ball.getRadius() + other.getRadius();
                // A ball is skipped against itself; squared distances avoid a square root, and >=
                // lets balls just touch.
                assertTrue(ball == other || ball.squareOfDistance(other) >= r12 * r12);
            }
        }
    }

    @Test
    public void theSameSeedGivesTheSameBalls() {
        final String[] dumps = new String[2];
        for (int m = 0; m < 2; m++) {
            // The count 0 leaves the bunker empty, so the only balls are those drawn after the
            // seed is set.
            final MovingSpheresModel model = model(0);
            model.setRandSeed(123);
            model.addNonintersectingRandomElasticBallsInBunker(10, 5.0, 20.0, 0.0, 100.0);
            // ElasticBall's toString lists centre, radius and velocity, so equal dumps mean equal
            // balls.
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
            // The wall with c = -1 is the top one: its signed distance is -z - d, and with d =
            // -300 that is 300 - z, positive below z = 300.
            if (wall.getC() == -1.0) {
                assertEquals(-300.0, wall.getD(), 0.0);
                found++;
            }
        }
        assertEquals(1, found);
        // Moving a bound is expected to change the existing wall, not add a seventh.
        assertEquals(6, model.getItemSet().getAll(BunkerWall.class).size());
    }

    @Test
    public void switchingTheIntegratorKeepsTimeAndStepAndRefusesAnUnknownCode() {
        final MovingSpheresModel model = model(3);
        // One step of 0.002 with the current integrator sets T to 0.002 before the switch.
        model.movementIntegrator.setDeltaT(0.002);
        model.movementIntegrator.performIteration();
        model.setMovementIntegrator(1);
        assertEquals(1, model.getMovementIntegratorCode());
        assertTrue(model.movementIntegrator instanceof RungeKuttaMovementIntegrator);
        // The new integrator must take over the time and step of the old one.
        assertEquals(0.002, model.movementIntegrator.getT(), 1e-15);
        assertEquals(0.002, model.movementIntegrator.getDeltaT(), 0.0);
        // The interaction rules are carried over to the new integrator as well.
        assertEquals(4, model.movementIntegrator.getInteractionRules().size());
        try {
            model.setMovementIntegrator(2);
            fail("unknown code accepted");
        } catch (IllegalArgumentException expected) {
            // A refused code leaves the current integrator as it was.
            assertEquals(1, model.getMovementIntegratorCode());
        }
    }

    @Test
    public void ballsStayInsideAndLoseEnergy() {
        final MovingSpheresModel model = model(20);
        // The balls are removed and re-added after seeding, so this run always starts from the
        // balls of seed 1.
        model.removeAll();
        model.setRandSeed(1);
        model.addInitialItems();
        final List<ElasticBall> balls = model.getItemSet().getAll(ElasticBall.class);
        final double gravity = model.getEarth().getGravity();
        final double initialEnergy = mechanicalEnergy(balls, gravity);
        // Runs ten seconds of simulated time; the number of steps depends on the integrator's
        // step.
        while (model.movementIntegrator.getT() < 10.0) {
            model.movementIntegrator.performIteration();
        }
        for (ElasticBall ball : balls) {
            assertInside(model, ball, 0.5);
        }
        // The medium and friction must take away more than half of the starting energy in those
        // ten seconds.
        assertTrue(mechanicalEnergy(balls, gravity) < 0.5 * initialEnergy);
    }
}
