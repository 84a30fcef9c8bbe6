/*
 * Unit tests that pin down the forces produced by the interaction rules between elastic balls, a
 * bunker wall and the Earth, and that check that two item-set implementations report the same
 * neighbour lists. Each force check goes through the force helper, which calls
 * InteractionRule.calculateForce on a fresh three-element array and also asserts the returned flag
 * saying whether the pair interacted. Expected values are worked out inline from the Hertz contact
 * formula, using the radius and modulus fixed by the ball helper.
 */
package net.tornetro.model3d.common.movement.model;

import java.util.Arrays;
import java.util.Random;

import net.tornetro.model3d.common.movement.MovingSpheresModel;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InteractionRulesTest {
    private static final double DT = 0.001;

    /**
     * Balls differ only in position and friction, so pair formulas see equal radii (1) and equal
     * moduli (1000), which gives the reduced values used in the tests below.
     */
    private static ElasticBall ball(double x, double y, double z, double frictionCoefficient) {
        return new ElasticBall(x, y, z, 1.0, 1.0, 1000.0, frictionCoefficient);
    }

    private static double[] force(InteractionRule rule, Item item1, Item item2, double deltaT, boolean expected) {
        // Prefilling with NaN makes any component the rule leaves unwritten fail the comparison,
        // including on the non-interacting path where zeros are expected.
        final double[] force = {Double.NaN, Double.NaN, Double.NaN};
        assertEquals(expected, rule.calculateForce(force, item1, item2, deltaT));
        return force;
    }

    @Test
    public void ballsPushEachOtherApartEquallyWithHertzForceGrowingWithOverlap() {
        final InteractionRule rule = new ElasticBallsInteractionRule();
        final ElasticBall b1 = ball(0.0, 0.0, 0.0, 0.0);
        final ElasticBall b2 = ball(1.5, 0.0, 0.0, 0.0);
        // delta 0.5, E = 1000*1000/2000, R = 1/2: 4/3 * 500 * sqrt(0.5) * 0.5^1.5
        final double expected = 4.0 / 3.0 * 500.0 * Math.sqrt(0.5) * Math.pow(0.5, 1.5);
        assertArrayEquals(new double[]{-expected, 0.0, 0.0}, force(rule, b1, b2, DT, true), 1e-9);
        assertArrayEquals(new double[]{expected, 0.0, 0.0}, force(rule, b2, b1, DT, true), 1e-9);
        // Centres 1.2 apart raise the overlap from 0.5 to 0.8, so the repulsion along x must grow
        // past the 0.5-overlap value.
        b2.setCenterX(1.2);
        assertTrue(force(rule, b1, b2, DT, true)[0] < -expected);
        // Centres 3 apart exceed the radius sum of 2, so the rule must report no contact and write
        // zeros.
        b2.setCenterX(3.0);
        assertArrayEquals(new double[3], force(rule, b1, b2, DT, false), 0.0);
        assertFalse(rule.isApplicable(b1, b1));
    }

    @Test
    public void frictionOpposesSlidingAndStopsAtItsCap() {
        final InteractionRule rule = new ElasticBallsInteractionRule();
        final ElasticBall b1 = ball(0.0, 0.0, 0.0, 0.5);
        final ElasticBall b2 = ball(1.5, 0.0, 0.0, 0.5);
        b1.setVelocity(0.0, 10.0, 0.0);
        final double normal = 4.0 / 3.0 * 500.0 * Math.sqrt(0.5) * Math.pow(0.5, 1.5);
        // Friction is coefficient 0.5 times the normal force and acts along y, against b1's +10
        // sliding speed; swapping the pair flips its sign.
        assertEquals(-0.5 * normal, force(rule, b1, b2, DT, true)[1], 1e-9);
        assertEquals(0.5 * normal, force(rule, b2, b1, DT, true)[1], 1e-9);
        // With a long step the friction is reduced mass * sliding speed / deltaT.
        final double reducedMass = b1.getMass() / 2.0;
        // Two equal masses m give a reduced mass of m/2; with deltaT 1 the force that stops
        // sliding in one step, m/2 * 10 / 1, is below the Coulomb cap, so that smaller force is
        // expected instead.
        assertTrue(reducedMass * 10.0 / 1.0 < 0.5 * normal);
        assertEquals(-reducedMass * 10.0, force(rule, b1, b2, 1.0, true)[1], 1e-9);
    }

    @Test
    public void wallPushesOverlappingBallIntoBunkerAndIgnoresDistantOne() {
        final InteractionRule rule = new ElasticBallAndBunkerWallInteractionRule();
        final BunkerWall floor = new BunkerWall(0.0, 0.0, 2.0, 0.0, 0, 0, 0, 1, 0, 0, 1, 1, 0);
        final ElasticBall ball = ball(0.0, 0.0, 0.5, 0.0);
        // A ball of radius 1 centred at height 0.5 overlaps the wall by 0.5; against a wall the
        // formula uses the ball's own radius (sqrt(1) = 1) and modulus 1000, pushing along +z.
        final double expected = 4.0 / 3.0 * 1000.0 * Math.pow(0.5, 1.5);
        assertArrayEquals(new double[]{0.0, 0.0, expected}, force(rule, ball, floor, DT, true), 1e-9);
        // At height 5 the ball no longer reaches the wall.
        ball.setCenterZ(5.0);
        assertArrayEquals(new double[3], force(rule, ball, floor, DT, false), 0.0);
    }

    @Test
    public void gravityPullsDownWithMassTimesG() {
        final ElasticBall ball = ball(0.0, 0.0, 0.0, 0.0);
        assertArrayEquals(new double[]{0.0, 0.0, -ball.getMass() * 9.8},
                force(new EarthGravityRule(), ball, new Earth(9.8), DT, true), 1e-9);
    }

    @Test
    public void simpleAndGridItemSetsFindTheSameNeighbours() {
        // The settings lookup answers "0" for number-of-balls and null otherwise, so the model
        // starts without random balls.
        final MovingSpheresModel model = new MovingSpheresModel(name -> name.equals("number-of-balls") ? "0" : null);
        final ItemSet grid = model.getItemSet();
        final Random random = new Random(1);
        // Overlapping balls, some with centres outside the bunker's box.
        for (int k = 0; k < 200; k++) {
            grid.add(new ElasticBall(-300.0 + 600.0 * random.nextDouble(), -200.0 + 400.0 * random.nextDouble(),
                    -50.0 + 500.0 * random.nextDouble(), 5.0 + 40.0 * random.nextDouble(), 1.0, 1.0, 0.0));
        }
        final ItemSet simple = new SimpleItemSet();
        // Copying the grid's items in order keeps indexes identical in both sets.
        simple.addAll(grid.getAll());
        grid.preprocess();
        simple.preprocess();
        final int[] gridResult = new int[grid.size() + 1];
        final int[] simpleResult = new int[simple.size() + 1];
        int touchingBalls = 0;
        for (int index = 0; index < grid.size(); index++) {
            // The query writes neighbour indexes into the buffer and returns their count, which
            // copyOf uses to trim the result.
            final int[] fromGrid = Arrays.copyOf(gridResult, grid.getPossibleInteractingIndexes(gridResult, index));
            final int[] fromSimple = Arrays.copyOf(simpleResult, simple.getPossibleInteractingIndexes(simpleResult, index));
            Arrays.sort(fromGrid);
            // Only the grid result is sorted, so the simple set's list must already come out in
            // ascending order.
            assertArrayEquals("neighbours of " + index, fromSimple, fromGrid);
            // Each ball has nine fixed neighbours including itself, so a count above nine means it
            // touches at least one other ball.
            if (grid.get(index) instanceof ElasticBall && fromSimple.length > 9) {
                touchingBalls++;
            }
        }
        // Each ball finds itself, six walls, the Earth and the medium; many find other balls too.
        assertTrue(touchingBalls > 50);
    }
}
