package net.tornetro.model3d.common.movement;

import java.util.List;
import java.util.Random;

import net.tornetro.model3d.common.movement.model.BunkerWall;
import net.tornetro.model3d.common.movement.model.Earth;
import net.tornetro.model3d.common.movement.model.EarthGravityRule;
import net.tornetro.model3d.common.movement.model.ElasticBall;
import net.tornetro.model3d.common.movement.model.ElasticBallAndBunkerWallInteractionRule;
import net.tornetro.model3d.common.movement.model.ElasticBallsInteractionRule;
import net.tornetro.model3d.common.movement.model.EulerMovementIntegrator;
import net.tornetro.model3d.common.movement.model.GridItemSet;
import net.tornetro.model3d.common.movement.model.InteractionRule;
import net.tornetro.model3d.common.movement.model.ItemSet;
import net.tornetro.model3d.common.movement.model.MovementIntegrator;
import net.tornetro.model3d.common.movement.model.PhysicalMedium;
import net.tornetro.model3d.common.movement.model.PhysicalMediumResistanceRule;
import net.tornetro.model3d.common.movement.model.RungeKuttaMovementIntegrator;

/**
 * The simulated scene: elastic balls in a box (the bunker) of six walls, pulled down by the Earth
 * and slowed by the medium. z is up and the floor is at the lowest z. One model unit is one image
 * pixel at the view's start.
 */
public class MovingSpheresModel {
    private static final int DEFAULT_NUMBER_OF_BALLS = 40;
    private static final double INITIAL_MIN_RADIUS = 10.0;
    private static final double INITIAL_MAX_RADIUS = 25.0;
    private static final double INITIAL_MIN_VELOCITY = 0.0;
    private static final double INITIAL_MAX_VELOCITY = 300.0;
    /**
     * Random places tried for one ball before addNonintersectingRandomElasticBallsInBunker gives up.
     */
    private static final int MAX_PLACING_ATTEMPTS = 1000;

    /**
     * Read and replaced under the applet's lock.
     */
    public MovementIntegrator movementIntegrator;

    private final GridItemSet itemSet = new GridItemSet(16, 16, 16,
            GridItemSet.GridRangeStyle.MINIMUM_AND_MAXIMUM_WALL_VERTICES);
    private final Earth earth = new Earth(300.0);
    private final PhysicalMedium physicalMedium = new PhysicalMedium(150.0);
    private final int numberOfBalls;
    private int movementIntegratorCode = 0;
    private double bunkerMinX = -250.0, bunkerMaxX = 250.0;
    private double bunkerMinY = -150.0, bunkerMaxY = 150.0;
    private double bunkerMinZ = 0.0, bunkerMaxZ = 400.0;
    /**
     * The walls now in the set, in the order minX, maxX, minY, maxY, minZ, maxZ.
     */
    private BunkerWall[] bunkerWalls = newBunkerWalls();
    private double ballDensity = 1.0;
    private double ballElasticityModulus = 1.0e8;
    private double ballFrictionCoefficient = 0.2;
    private final Random rand = new Random();

    public MovingSpheresModel(ParameterGetter parameters) {
        final String s = parameters.getParameter("number-of-balls");
        this.numberOfBalls = s == null ? DEFAULT_NUMBER_OF_BALLS : Integer.parseInt(s);
        this.movementIntegrator = new EulerMovementIntegrator(itemSet);
        final List<InteractionRule> rules = movementIntegrator.getInteractionRules();
        rules.add(new EarthGravityRule());
        rules.add(new PhysicalMediumResistanceRule());
        rules.add(new ElasticBallsInteractionRule());
        rules.add(new ElasticBallAndBunkerWallInteractionRule());
        addInitialItems();
    }

    public ItemSet getItemSet() {
        return itemSet;
    }

    public Earth getEarth() {
        return earth;
    }

    public PhysicalMedium getPhysicalMedium() {
        return physicalMedium;
    }

    public double getBunkerMinX() {
        return bunkerMinX;
    }

    public void setBunkerMinX(double bunkerMinX) {
        this.bunkerMinX = bunkerMinX;
        replaceBunkerWalls();
    }

    public double getBunkerMaxX() {
        return bunkerMaxX;
    }

    public void setBunkerMaxX(double bunkerMaxX) {
        this.bunkerMaxX = bunkerMaxX;
        replaceBunkerWalls();
    }

    public double getBunkerMinY() {
        return bunkerMinY;
    }

    public void setBunkerMinY(double bunkerMinY) {
        this.bunkerMinY = bunkerMinY;
        replaceBunkerWalls();
    }

    public double getBunkerMaxY() {
        return bunkerMaxY;
    }

    public void setBunkerMaxY(double bunkerMaxY) {
        this.bunkerMaxY = bunkerMaxY;
        replaceBunkerWalls();
    }

    public double getBunkerMinZ() {
        return bunkerMinZ;
    }

    public void setBunkerMinZ(double bunkerMinZ) {
        this.bunkerMinZ = bunkerMinZ;
        replaceBunkerWalls();
    }

    public double getBunkerMaxZ() {
        return bunkerMaxZ;
    }

    public void setBunkerMaxZ(double bunkerMaxZ) {
        this.bunkerMaxZ = bunkerMaxZ;
        replaceBunkerWalls();
    }

    public double getBallDensity() {
        return ballDensity;
    }

    public void setBallDensity(double ballDensity) {
        this.ballDensity = ballDensity;
    }

    public double getBallElasticityModulus() {
        return ballElasticityModulus;
    }

    public void setBallElasticityModulus(double ballElasticityModulus) {
        this.ballElasticityModulus = ballElasticityModulus;
    }

    public double getBallFrictionCoefficient() {
        return ballFrictionCoefficient;
    }

    public void setBallFrictionCoefficient(double ballFrictionCoefficient) {
        this.ballFrictionCoefficient = ballFrictionCoefficient;
    }

    /**
     * The random balls made afterwards repeat for the same seed.
     */
    public void setRandSeed(long randSeed) {
        rand.setSeed(randSeed);
    }

    public void resetRandSeed() {
        rand.setSeed(System.nanoTime());
    }

    public void removeAll() {
        itemSet.removeItems(0, itemSet.size());
    }

    public void addInitialItems() {
        for (BunkerWall wall : bunkerWalls) {
            itemSet.add(wall);
        }
        itemSet.add(earth);
        itemSet.add(physicalMedium);
        addNonintersectingRandomElasticBallsInBunker(numberOfBalls,
                INITIAL_MIN_RADIUS, INITIAL_MAX_RADIUS, INITIAL_MIN_VELOCITY, INITIAL_MAX_VELOCITY);
    }

    /**
     * Adds balls with radius and speed uniform in the given ranges, moving in a uniformly random
     * direction, each inside the bunker at least its radius from every wall and overlapping no ball
     * in the set. A ball that finds no place in MAX_PLACING_ATTEMPTS tries ends the call.
     */
    public void addNonintersectingRandomElasticBallsInBunker(
            int numberOfBalls,
            double minRadius,
            double maxRadius,
            double minVelocity,
            double maxVelocity)
    {
        final List<ElasticBall> balls = itemSet.getAll(ElasticBall.class);
        for (int k = 0; k < numberOfBalls; k++) {
            final double r = minRadius + (maxRadius - minRadius) * rand.nextDouble();
            ElasticBall ball = null;
            for (int attempt = 0; attempt < MAX_PLACING_ATTEMPTS && ball == null; attempt++) {
                ball = new ElasticBall(
                        bunkerMinX + r + (bunkerMaxX - bunkerMinX - 2.0 * r) * rand.nextDouble(),
                        bunkerMinY + r + (bunkerMaxY - bunkerMinY - 2.0 * r) * rand.nextDouble(),
                        bunkerMinZ + r + (bunkerMaxZ - bunkerMinZ - 2.0 * r) * rand.nextDouble(),
                        r, ballDensity, ballElasticityModulus, ballFrictionCoefficient);
                if (!isInsideBunker(ball)) {
                    ball = null;
                    continue;
                }
                for (ElasticBall other : balls) {
                    final double r12 = r + other.getRadius();
                    if (ball.squareOfDistance(other) < r12 * r12) {
                        ball = null;
                        break;
                    }
                }
            }
            if (ball == null) {
                return;
            }
            final double v = minVelocity + (maxVelocity - minVelocity) * rand.nextDouble();
            // A uniformly random direction: uniform cos(theta) and uniform azimuth.
            final double cosTheta = 2.0 * rand.nextDouble() - 1.0;
            final double sinTheta = Math.sqrt(1.0 - cosTheta * cosTheta);
            final double phi = 2.0 * Math.PI * rand.nextDouble();
            ball.setVelocity(v * sinTheta * Math.cos(phi), v * sinTheta * Math.sin(phi), v * cosTheta);
            itemSet.add(ball);
            balls.add(ball);
        }
    }

    public int getMovementIntegratorCode() {
        return movementIntegratorCode;
    }

    /**
     * 0 is Euler's method, 1 the second-order Runge-Kutta method. The new integrator takes the
     * same item set and rules and the basic settings of the old one.
     */
    public void setMovementIntegrator(int movementIntegratorCode) {
        final MovementIntegrator newIntegrator;
        switch (movementIntegratorCode) {
            case 0:
                newIntegrator = new EulerMovementIntegrator(itemSet);
                break;
            case 1:
                newIntegrator = new RungeKuttaMovementIntegrator(itemSet);
                break;
            default:
                throw new IllegalArgumentException("Unknown movement integrator code " + movementIntegratorCode);
        }
        newIntegrator.getInteractionRules().addAll(movementIntegrator.getInteractionRules());
        newIntegrator.copyBasicSettings(movementIntegrator);
        this.movementIntegrator = newIntegrator;
        this.movementIntegratorCode = movementIntegratorCode;
    }

    private boolean isInsideBunker(ElasticBall ball) {
        final double r = ball.getRadius();
        return ball.getCenterX() - r >= bunkerMinX && ball.getCenterX() + r <= bunkerMaxX
                && ball.getCenterY() - r >= bunkerMinY && ball.getCenterY() + r <= bunkerMaxY
                && ball.getCenterZ() - r >= bunkerMinZ && ball.getCenterZ() + r <= bunkerMaxZ;
    }

    /**
     * Puts new walls for the current bounds in place of the old ones in the set.
     */
    private void replaceBunkerWalls() {
        final BunkerWall[] newWalls = newBunkerWalls();
        for (int i = 0, n = itemSet.size(); i < n; i++) {
            for (int k = 0; k < newWalls.length; k++) {
                if (itemSet.get(i) == bunkerWalls[k]) {
                    itemSet.set(i, newWalls[k]);
                }
            }
        }
        bunkerWalls = newWalls;
    }

    /**
     * Six rectangles with normals pointing inward, in the order minX, maxX, minY, maxY, minZ, maxZ.
     */
    private BunkerWall[] newBunkerWalls() {
        final double[] min = {bunkerMinX, bunkerMinY, bunkerMinZ};
        final double[] max = {bunkerMaxX, bunkerMaxY, bunkerMaxZ};
        final BunkerWall[] result = new BunkerWall[6];
        for (int axis = 0; axis < 3; axis++) {
            final int u = (axis + 1) % 3;
            final int v = (axis + 2) % 3;
            for (int side = 0; side < 2; side++) {
                final double sign = side == 0 ? 1.0 : -1.0;
                final double level = side == 0 ? min[axis] : max[axis];
                final double[] normal = new double[3];
                normal[axis] = sign;
                final double[] vertices = new double[12];
                // The rectangle's corners in order: (min u, min v), (max u, min v), (max u, max v),
                // (min u, max v).
                for (int k = 0; k < 4; k++) {
                    vertices[3 * k + axis] = level;
                    vertices[3 * k + u] = k == 1 || k == 2 ? max[u] : min[u];
                    vertices[3 * k + v] = k >= 2 ? max[v] : min[v];
                }
                result[2 * axis + side] = new BunkerWall(normal[0], normal[1], normal[2], sign * level, vertices);
            }
        }
        return result;
    }
}
