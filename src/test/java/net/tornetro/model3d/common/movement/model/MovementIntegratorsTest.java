/*
 * Tests of the movement integrators: agreement with the closed-form free fall, the viscous-force
 * switch, identical results for one and two parallel tasks, acceleration and velocity caps, and
 * validation and copying of settings. The scene helper builds a world of one ball plus one other
 * item under a single rule with the shared time step. Each test then calls performIteration
 * repeatedly and reads the ball's state.
 */
package net.tornetro.model3d.common.movement.model;

import java.util.List;

import net.tornetro.model3d.common.movement.MovingSpheresModel;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MovementIntegratorsTest {
    private static final double G = 10.0;
    private static final double DT = 0.01;

    /**
     * A ball at rest at z = 1000, alone with the given item, under the given rule.
     */
    private static ElasticBall scene(MovementIntegrator integrator, Item other, InteractionRule rule) {
        final ElasticBall ball = new ElasticBall(0.0, 0.0, 1000.0, 1.0, 1.0, 1.0, 0.0);
        integrator.getItemSet().add(ball);
        integrator.getItemSet().add(other);
        // Without a registered rule the two items would never interact.
        integrator.getInteractionRules().add(rule);
        integrator.setDeltaT(DT);
        return ball;
    }

    @Test
    public void freeFallIsExactWithRungeKuttaAndOffByTheEulerAmountWithEuler() {
        final int n = 100;
        final double t = n * DT;
        final MovementIntegrator rungeKutta = new RungeKuttaMovementIntegrator(new SimpleItemSet());
        final ElasticBall ball1 = scene(rungeKutta, new Earth(G), new EarthGravityRule());
        final MovementIntegrator euler = new EulerMovementIntegrator(new SimpleItemSet());
        final ElasticBall ball0 = scene(euler, new Earth(G), new EarthGravityRule());
        for (int k = 0; k < n; k++) {
            rungeKutta.performIteration();
            euler.performIteration();
        }
        // Time advances by DT per iteration: 100 * 0.01 = 1.
        assertEquals(t, rungeKutta.getT(), 1e-9);
        // Constant acceleration is integrated exactly by Runge-Kutta: 1000 - 10 * 1 / 2 = 995.
        assertEquals(1000.0 - G * t * t / 2.0, ball1.getCenterZ(), 1e-9);
        assertEquals(-G * t, ball1.getVelocityZ(), 1e-9);
        assertTrue(rungeKutta.isErrorInformationAvailable());
        // Velocity error is zero because the acceleration is constant, while the coordinate
        // estimate equals G * DT^2 / 2 = 0.0005.
        assertEquals(0.0, rungeKutta.maxLastVelocityError(), 1e-12);
        assertEquals(G * DT * DT / 2.0, rungeKutta.maxLastCoordinateError(), 1e-9);
        assertEquals(G * DT * DT / 2.0, rungeKutta.meanLastCoordinateError(), 1e-9);
        // Euler moves with the new velocity: z = 1000 - g * dt^2 * n * (n + 1) / 2.
        assertEquals(-G * t, ball0.getVelocityZ(), 1e-9);
        // With n = 100: 995 - 10 * 0.0001 * 100 / 2 = 994.95.
        assertEquals(1000.0 - G * t * t / 2.0 - G * DT * DT * n / 2.0, ball0.getCenterZ(), 1e-9);
        assertFalse(euler.isErrorInformationAvailable());
        // Without error information the error accessors return NaN.
        assertTrue(Double.isNaN(euler.maxLastCoordinateError()));
    }

    @Test
    public void mediumSlowsTheBallOnlyWithViscousForces() {
        // The same scene is run with viscous forces on and then off.
        for (boolean viscousForces : new boolean[]{true, false}) {
            final MovementIntegrator integrator = new EulerMovementIntegrator(new SimpleItemSet());
            final ElasticBall ball = scene(integrator, new PhysicalMedium(1.0), new PhysicalMediumResistanceRule());
            ball.setVelocity(100.0, 0.0, 0.0);
            integrator.setViscousForces(viscousForces);
            for (int k = 0; k < 10; k++) {
                integrator.performIteration();
            }
            if (viscousForces) {
                assertTrue(ball.getVelocityX() < 99.0);
            } else {
                // With viscous forces off the medium exerts nothing, so the speed stays exactly
                // 100.
                assertEquals(100.0, ball.getVelocityX(), 0.0);
            }
        }
    }

    @Test
    public void twoParallelTasksGiveExactlyTheResultOfOne() {
        final MovingSpheresModel[] models = new MovingSpheresModel[2];
        for (int m = 0; m < 2; m++) {
            models[m] = new MovingSpheresModel(name -> name.equals("number-of-balls") ? "0" : null);
            models[m].removeAll();
            // A fixed seed gives both models the same 60 balls in the same order.
            models[m].setRandSeed(7);
            models[m].addInitialItems();
            models[m].addNonintersectingRandomElasticBallsInBunker(60, 10.0, 30.0, 0.0, 300.0);
            models[m].setMovementIntegrator(1);
            // The first model runs one task, the second two.
            models[m].movementIntegrator.setNumberOfParallelTasks(m + 1);
            for (int k = 0; k < 2000; k++) {
                models[m].movementIntegrator.performIteration();
            }
        }
        final List<ElasticBall> balls0 = models[0].getItemSet().getAll(ElasticBall.class);
        final List<ElasticBall> balls1 = models[1].getItemSet().getAll(ElasticBall.class);
        assertEquals(60, balls0.size());
        for (int k = 0; k < balls0.size(); k++) {
            // Matching toString output is taken as proof of identical ball state.
            assertEquals(balls0.get(k).toString(), balls1.get(k).toString());
        }
        assertEquals(models[0].movementIntegrator.getCounterOfProcessedSymmetricInteractions(),
                models[1].movementIntegrator.getCounterOfProcessedSymmetricInteractions());
    }

    @Test
    public void limitsCapAccelerationAndVelocity() {
        final MovementIntegrator integrator = new EulerMovementIntegrator(new SimpleItemSet());
        // Gravity of 1e6 is far above the cap of 5, so one step changes the velocity by only -5 *
        // 0.01 = -0.05.
        final ElasticBall ball = scene(integrator, new Earth(1.0e6), new EarthGravityRule());
        integrator.setAccelerationLimit(5.0);
        integrator.performIteration();
        assertEquals(-5.0 * DT, ball.getVelocityZ(), 1e-12);
        // Speed is 500 in the x-z plane; the limit of 50 scales it by 0.1, giving x of about 30.
        // The loose tolerance allows for the capped gravity also acting during this step.
        ball.setVelocity(300.0, 0.0, 400.0);
        integrator.setVelocityLimit(50.0);
        integrator.performIteration();
        assertEquals(50.0, Math.hypot(ball.getVelocityX(), ball.getVelocityZ()), 1e-9);
        assertEquals(30.0, ball.getVelocityX(), 0.01);
    }

    @Test
    public void badSettingsAreRejectedAndBasicSettingsAreCopied() {
        final MovementIntegrator source = new EulerMovementIntegrator(new SimpleItemSet());
        // Zero time step, negative acceleration limit, zero velocity limit and zero tasks must
        // each throw IllegalArgumentException.
        for (Runnable bad : new Runnable[]{
                () -> source.setDeltaT(0.0),
                () -> source.setAccelerationLimit(-1.0),
                () -> source.setVelocityLimit(0.0),
                () -> source.setNumberOfParallelTasks(0)}) {
            try {
                bad.run();
                fail("a bad setting is accepted");
            } catch (IllegalArgumentException expected) {
                // as it must be
            }
        }
        source.setNumberOfParallelTasks(3);
        source.setViscousForces(false);
        source.setAccelerationLimit(7.0);
        source.setVelocityLimit(8.0);
        source.setT(9.0);
        source.setDeltaT(0.5);
        // Copying works across integrator types, here from Euler to Runge-Kutta, and includes the
        // current time.
        final MovementIntegrator copy = new RungeKuttaMovementIntegrator(new SimpleItemSet());
        copy.copyBasicSettings(source);
        assertEquals(3, copy.getNumberOfParallelTasks());
        assertFalse(copy.getViscousForces());
        assertEquals(7.0, copy.getAccelerationLimit(), 0.0);
        assertEquals(8.0, copy.getVelocityLimit(), 0.0);
        assertEquals(9.0, copy.getT(), 0.0);
        assertEquals(0.5, copy.getDeltaT(), 0.0);
    }
}
