package net.tornetro.model3d.common.movement.model;

/**
 * One wall of the bunker: a piece of the plane <i>ax + by + cz = d</i> bounded by a plane polygon.
 * (a,b,c) is the unit normal pointing into the bunker, so <i>ax + by + cz - d</i> is the distance
 * of a point inside from the wall. A wall has no centre and no interaction radius, so item sets
 * treat it as reaching everything.
 */
public final class BunkerWall implements Item {
    private final double a, b, c, d;
    private final double[] verticesXYZ;

    /**
     * (a,b,c) is normalized here and d is scaled by the same factor, so the plane is unchanged.
     * verticesXYZ[3*k], verticesXYZ[3*k+1], verticesXYZ[3*k+2] are x, y, z of the k-th vertex; the
     * array is copied.
     */
    public BunkerWall(double a, double b, double c, double d, double... verticesXYZ) {
        final double len = Math.sqrt(a * a + b * b + c * c);
        this.a = a / len;
        this.b = b / len;
        this.c = c / len;
        this.d = d / len;
        this.verticesXYZ = verticesXYZ.clone();
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getC() {
        return c;
    }

    public double getD() {
        return d;
    }

    public int getVerticesCount() {
        return verticesXYZ.length / 3;
    }

    /**
     * Returns a copy, so the wall cannot change after construction.
     */
    public double[] getVerticesXYZ() {
        return verticesXYZ.clone();
    }

    @Override
    public String toString() {
        return "bunker wall with " + getVerticesCount() + " vertices at the plane "
                + a + "*x + " + b + "*y + " + c + "*z = " + d;
    }
}
