package net.tornetro.drawing3d;

/**
 * <p>3D object, representing 2D piece of plane, bounded by some 2D polygon
 * and can be drawn with the help of {@link Drawer3D} object.
 * See {@link net.tornetro.drawing3d General info about 3D drawing library}.</p>
 *
 */
public class PlanePolygon3D implements Shape3D {
    /**
     * After construction, (a,b,c) is a unit normal, and d is scaled by the same factor, so the
     * plane is unchanged. Example: (0,0,2), d = 4 becomes (0,0,1), d = 2, still the plane z = 2.
     */
    private final double a, b, c, d;
    private final int verticesCount;
    private final double[] verticesXYZ;

    /**
     * Creates a plane bounded by 2D polygon,
     * which vertices are specified in 3D coordinates by verticesXYZ array:
     * verticesXYZ[3*k] is x coordinate of k-th vertex,
     * verticesXYZ[3*k+1] isy coordinate of k-th vertex and
     * verticesXYZ[3*k+2] is z coordinate of k-th vertex.
     * @throws IllegalArgumentException if norm of (a,b,c) vector is zero or
     * verticesXYZ.length is not a multiple of 3
     * or there are less than 3 points.
     *
     * @param a The 1st coordinate of unit vector orthogonal to the plane.
     * @param b The 2nd coordinate of unit vector orthogonal to the plane.
     * @param c The 3rd coordinate of unit vector orthogonal to the plane.
     * @param d Free coefficient, assuming: <i>ax + by + cz = d</i> for any point on the plane.
     *          Usually may be specified as <i>a*x0 + b*y0 + c*z0</i>,
     *          where (x0,y0,z0) - some correct point on (a,b,c) plane.
     * @param verticesXYZ Vertices of correct 3D polygon of this plane.
     */
    public PlanePolygon3D(double a, double b, double c, double d, double... verticesXYZ) {
        {
            // A null verticesXYZ fails here with NullPointerException on length.
            if (verticesXYZ.length % 3 != 0)
                throw new IllegalArgumentException(
                    "verticesXYZ must contain 3*N elements: verticesXYZ[3*k] is X, verticesXYZ[3*k+1] is Y, "
                + "verticesXYZ[3*k+2] is Z");
            // At least 3 vertices are needed to bound any area: 9 coordinates.
            if (verticesXYZ.length < 3 * 3)
                throw new IllegalArgumentException("verticesXYZ must contain at least 9 elements (3 vertices)");
        }
        {
            double len = Math.sqrt(a * a + b * b + c * c);
            // Only an exact zero is rejected. A NaN component passes this test and makes every
            // coefficient NaN.
            if (len == 0)
                throw new IllegalArgumentException("The norm of (a,b,c) vector is zero");
            a /= len;
            b /= len;
            c /= len;
            d /= len;
        }
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.verticesXYZ = verticesXYZ.clone();
        // Note: here we clone verticesXYZ array
        this.verticesCount = verticesXYZ.length / 3;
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
        return verticesCount;
    }

    /**
     * Returns a copy. Together with the copy in the constructor, this means no caller ever holds
     * the internal array, so the polygon cannot change after construction.
     */
    public double[] getVerticesXYZ() {
        return verticesXYZ.clone();
    }

    public String toString() {
        return "3D polygon with " + verticesCount + " vertices at the plane " +
            a + "*x + " + b + "*y + " + c + "*z = " + d;
    }
}
