package net.tornetro.drawing3d;

/**
 * <p>The class for describing orientation of 3D object
 * in 3D space or orientation of camera in 3D scene. Like {@link Point3D},
 * this object is essentially immutable: all functions,
 * which can change object's state, return new object and do not change the current object's state.
 * So, this class is essentially a wrapper for 6 double fields
 * and may be withdrawn from OOP style to purely functional style
 * for better speed.</p>
 *
 * <p>All instances of this class are invertible (their three corts i, j, k are
 * linearly independent).</p>
 */
public final class Orientation3D {
    /**
     * Identity orientation: i = (1,0,0), j = (0,1,0), and k = i × j = (0,0,1), so transforms leave
     * coordinates unchanged.
     */
    public static final Orientation3D DEFAULT = new Orientation3D(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0);

    private final double ix, iy, iz;
    private final double jx, jy, jz;
    /**
     * Every public way to get an instance ends in the six-argument constructor or revive, so k is
     * always i × j and is not an independent state; equals and hashCode ignore it.
     */
    private final double kx, ky, kz;
    // k has no sense for storage, but we store it for speeding transforms

    /**
     * Creates new object with all 9 coordinates. This contruction is used only for speeding up some operations below.
     */
    Orientation3D(double ix, double iy, double iz,
                  double jx, double jy, double jz,
                  double kx, double ky, double kz)
    {
        this.ix = ix;
        this.iy = iy;
        this.iz = iz;
        this.jx = jx;
        this.jy = jy;
        this.jz = jz;
        this.kx = kx;
        this.ky = ky;
        this.kz = kz;
    }


    /**
     * Derives k as the cross product i × j. Nothing is normalized here, so k is a unit vector only
     * when i and j are already orthonormal.
     */
    Orientation3D(double ix, double iy, double iz,
                  double jx, double jy, double jz)
    {
        // Example: i = (1,0,0), j = (0,1,0) gives k = (0·0 − 0·1, 0·0 − 1·0, 1·1 − 0·0) = (0,0,1).
        this(ix, iy, iz, jx, jy, jz, iy * jz - iz * jy, iz * jx - ix * jz, ix * jy - iy * jx);
    }

    /**
     * Creates new orientation system with arbitrary positive k.
     * This method can be useful if we have no idea, which orientation should really be.
     */
    public static Orientation3D getSomeInstance(double x, double y, double z) {
        // The helper vector is the coordinate axis along which (x,y,z) has the smallest absolute
        // component, so it is as far from collinear as an axis can be. Example: (0,0,1) picks
        // (0,1,0). A zero vector still reaches getInstance, and its NaN result follows.
        final double absX = x >= 0.0 ? x : -x;
        final double absY = y >= 0.0 ? y : -y;
        final double absZ = z >= 0.0 ? z : -z;
        // Ties go to the later branch: with |y| == |z| the choice is between the x axis and the z
        // axis.
        if (absY < absZ) {
            if (absX < absY)
                return getInstance(x, y, z, 1.0, 0.0, 0.0);
            else
                return getInstance(x, y, z, 0.0, 1.0, 0.0);
        } else {
            if (absX < absZ)
                return getInstance(x, y, z, 1.0, 0.0, 0.0);
            else
                return getInstance(x, y, z, 0.0, 0.0, 1.0);
        }
    }

    /**
     * Creates orientation system with <i>i</i> cort, collinear to the vector (x, y, z),
     * and <i>j</i> cort, orthogonal to <i>i</i> cort and lying in the plane of <i>i</i> and (vx, vy, vz).
     * So, <i>j</i> cort is collinear to <i>vVector - iVector*(ijDot)</i>.
     */
    public static Orientation3D getInstance(double x, double y, double z,
            double vx, double vy, double vz)
    {
        // Normalizes i. A zero (x,y,z) makes invI infinite, so i and everything derived from it
        // become NaN. No exception is thrown.
        double invI = 1.0 / Math.sqrt(x * x + y * y + z * z);
        double ix = x * invI;
        double iy = y * invI;
        double iz = z * invI;
        // Gram–Schmidt step: removes from v its component along i, so j ends up orthogonal to i.
        // Example: i = (1,0,0), v = (1,1,0) gives ijDot = 1 and j = (0,1,0).
        double ijDot = ix * vx + iy * vy + iz * vz;
        double jx = vx - ix * ijDot;
        double jy = vy - iy * ijDot;
        double jz = vz - iz * ijDot;
        // If v is parallel to (x,y,z) or zero, j here is the zero vector and the result is NaN.
        double invJ = 1.0 / Math.sqrt(jx * jx + jy * jy + jz * jz);
        return new Orientation3D(ix, iy, iz, jx * invJ, jy * invJ, jz * invJ);
    }

    /**
     * Returns X coordinate of <i>i</i> cort.
     *
     * @return x-property of this orientation.
     */
    public double getIx() {
        return ix;
    }

    /**
     * Returns Y coordinate of <i>i</i> cort.
     *
     * @return y-property of this orientation.
     */
    public double getIy() {
        return iy;
    }

    /**
     * Returns Z coordinate of <i>i</i> cort.
     *
     * @return z-property of this orientation.
     */
    public double getIz() {
        return iz;
    }

    /**
     * Returns JX coordinate of <i>j</i> cort.
     *
     * @return JX coordinate of this orientation.
     */
    public double getJx() {
        return jx;
    }

    /**
     * Returns JY coordinate of <i>j</i> cort.
     *
     * @return JY coordinate of this orientation.
     */
    public double getJy() {
        return jy;
    }

    /**
     * Returns JZ coordinate of <i>j</i> cort.
     *
     * @return JZ coordinate of this orientation.
     */
    public double getJz() {
        return jz;
    }

    /**
     * Returns KX coordinate of <i>k</i> cort.
     *
     * @return k-property of this orientation.
     */
    public double getKx() {
        return kx;
    }

    /**
     * Returns KY coordinate of <i>k</i> cort.
     *
     * @return k-property of this orientation.
     */
    public double getKy() {
        return ky;
    }

    /**
     * Returns KZ coordinate of <i>k</i> cort.
     *
     * @return KZ coordinate of this orientation.
     */
    public double getKz() {
        return kz;
    }

    /**
     * Transform x,y,z coordinates in this orientation system to corresponding X coordinate
     * in some supersystem, if this system was moved to the beginning of the supersystem.
     */
    public double transformX(double x, double y, double z) {
        // Applies the matrix whose columns are i, j, k: the result is x·i + y·j + z·k in the
        // supersystem.
        return x * ix + y * jx + z * kx;
    }

    /**
     * Transform x,y,z coordinates in this orientation system to corresponding Y coordinate
     * in some supersystem, if this system was moved to the beginning of the supersystem.
     */
    public double transformY(double x, double y, double z) {
        return x * iy + y * jy + z * ky;
    }

    /**
     * Transform x,y,z coordinates in this orientation system to corresponding Z coordinate
     * in some supersystem, if this system was moved to the beginning of the supersystem.
     */
    public double transformZ(double x, double y, double z) {
        return x * iz + y * jz + z * kz;
    }

    /**
     * Transform x,y,z coordinates in some supersystem to corresponding X coordinate
     * in this orientation system, if this system was moved to the beginning of the supersystem.
     */
    public double inverseTransformX(double x, double y, double z) {
        // Uses the transpose, i.e. dot products with i, j, k. This is the exact inverse of
        // transformX/Y/Z only while i, j, k stay orthonormal, which revive maintains.
        return x * ix + y * iy + z * iz;
    }

    /**
     * Transform x,y,z coordinates in some supersystem to corresponding Y coordinate
     * in this orientation system, if this system was moved to the beginning of the supersystem.
     */
    public double inverseTransformY(double x, double y, double z) {
        return x * jx + y * jy + z * jz;
    }

    /**
     * Transform x,y,z coordinates in some supersystem to corresponding Z coordinate
     * in this orientation system, if this system was moved to the beginning of the supersystem.
     */
    public double inverseTransformZ(double x, double y, double z) {
        return x * kx + y * ky + z * kz;
    }

    /**
     * Returns the Orientation3D with all three corts
     * turned by <i>this</i> Orientation3D and represented in the supersystem.
     * Formally, consider two systems S1 and S2 and get
     * his orientations. Let these 2 orientations are represented in any third system
     * (e.g. in system S0). Then this method applies to the orientation (S1 to S0)
     * (acting on cort of system S2, i.e. creating the orientation (S2 to S0)) returns
     * <i>orientation (S1 to S0)*orientation (S2 to S1) = orientation (S2 to S0)</i>.
     * Note, that this method <b>doesn't</b> change this object!
     */
    public Orientation3D superposition(Orientation3D orientation) {
        // Each new cort is this cort's coordinates mapped through the argument's transform, e.g.
        // new i = orientation.transform(this.ix, this.iy, this.iz). Only i and j are built; k is
        // rederived.
        return new Orientation3D(
                this.ix * orientation.ix + this.iy * orientation.jx + this.iz * orientation.kx,
                this.ix * orientation.iy + this.iy * orientation.jy + this.iz * orientation.ky,
                this.ix * orientation.iz + this.iy * orientation.jz + this.iz * orientation.kz,
                this.jx * orientation.ix + this.jy * orientation.jx + this.jz * orientation.kx,
                this.jx * orientation.iy + this.jy * orientation.jy + this.jz * orientation.ky,
                this.jx * orientation.iz + this.jy * orientation.jz + this.jz * orientation.kz)
                .revive(); // - guaranties perfect orthogonality of i and j and unity-ness of i and j
    }

    /**
     * Rotation about this i: j turns toward k, and i stays unchanged. Example: angle π/2 makes the
     * new j equal to the old k.
     */
    public Orientation3D rotateI(double angle) {
        final double cosAngle = Math.cos(angle);
        final double sinAngle = Math.sin(angle);
        final double jxNew = cosAngle * jx + sinAngle * kx;
        final double jyNew = cosAngle * jy + sinAngle * ky;
        final double jzNew = cosAngle * jz + sinAngle * kz;
        return new Orientation3D(ix, iy, iz, jxNew, jyNew, jzNew).revive();
    }

    /**
     * Rotation about this j: i turns toward −k. Example: angle π/2 makes the new i equal to −k.
     */
    public Orientation3D rotateJ(double angle) {
        final double cosAngle = Math.cos(angle);
        final double sinAngle = Math.sin(angle);
        final double ixNew = -sinAngle * kx + cosAngle * ix;
        final double iyNew = -sinAngle * ky + cosAngle * iy;
        final double izNew = -sinAngle * kz + cosAngle * iz;
        return new Orientation3D(ixNew, iyNew, izNew, jx, jy, jz).revive();
    }

    /**
     * Rotation about this k, in the i–j plane. Example: angle π/2 maps i to j and j to −i.
     */
    public Orientation3D rotateK(double angle) {
        final double cosAngle = Math.cos(angle);
        final double sinAngle = Math.sin(angle);
        final double ixNew = cosAngle * ix + sinAngle * jx;
        final double iyNew = cosAngle * iy + sinAngle * jy;
        final double izNew = cosAngle * iz + sinAngle * jz;
        final double jxNew = -sinAngle * ix + cosAngle * jx;
        final double jyNew = -sinAngle * iy + cosAngle * jy;
        final double jzNew = -sinAngle * iz + cosAngle * jz;
        return new Orientation3D(ixNew, iyNew, izNew, jxNew, jyNew, jzNew).revive();
    }

    /**
     * Rotates i and j about the fixed supersystem X, then Y, then Z axes. The order matters
     * because rotations do not commute. Zero angles are skipped, so rotate(0,0,0) only
     * renormalizes.
     */
    public Orientation3D rotate(double angleX, double angleY, double angleZ) {
        double ix, iy, iz, jx, jy, jz;
        ix = this.ix;
        iy = this.iy;
        iz = this.iz;
        jx = this.jx;
        jy = this.jy;
        jz = this.jz;
        if (angleX != 0.0) {
            final double cosAngle = Math.cos(angleX);
            final double sinAngle = Math.sin(angleX);
            // The new values go to temporaries first: overwriting iy before izNew is computed
            // would feed the rotated iy into izNew.
            double iyNew = cosAngle * iy - sinAngle * iz;
            double izNew = sinAngle * iy + cosAngle * iz;
            double jyNew = cosAngle * jy - sinAngle * jz;
            double jzNew = sinAngle * jy + cosAngle * jz;
            iy = iyNew;
            iz = izNew;
            jy = jyNew;
            jz = jzNew;
        }
        if (angleY != 0.0) {
            final double cosAngle = Math.cos(angleY);
            final double sinAngle = Math.sin(angleY);
            // Rotation about Y in the z→x direction. The sin signs differ from the X and Z steps,
            // matching the cyclic axis order.
            double izNew = cosAngle * iz - sinAngle * ix;
            double ixNew = sinAngle * iz + cosAngle * ix;
            double jzNew = cosAngle * jz - sinAngle * jx;
            double jxNew = sinAngle * jz + cosAngle * jx;
            iz = izNew;
            ix = ixNew;
            jz = jzNew;
            jx = jxNew;
        }
        if (angleZ != 0.0) {
            final double cosAngle = Math.cos(angleZ);
            final double sinAngle = Math.sin(angleZ);
            double ixNew = cosAngle * ix - sinAngle * iy;
            double iyNew = sinAngle * ix + cosAngle * iy;
            double jxNew = cosAngle * jx - sinAngle * jy;
            double jyNew = sinAngle * jx + cosAngle * jy;
            ix = ixNew;
            iy = iyNew;
            jx = jxNew;
            jy = jyNew;
        }
        return new Orientation3D(ix, iy, iz, jx, jy, jz).revive();
    }

    /**
     * Rotates i and j about the axis (ax,ay,az) by angle. Each cort is split into a part along the
     * unit axis, which is kept, and a perpendicular part, which turns in the plane spanned by e1
     * and e2 = a × e1. A zero axis gives NaN.
     */
    public Orientation3D rotate(double ax, double ay, double az, double angle) {
        final double cosAngle = Math.cos(angle);
        final double sinAngle = Math.sin(angle);
        double invA = 1.0 / Math.sqrt(ax * ax + ay * ay + az * az);
        ax *= invA;
        ay *= invA;
        az *= invA;
        final double ia = ix * ax + iy * ay + iz * az;
        final double acx = ia * ax;
        final double acy = ia * ay;
        final double acz = ia * az;
        final double aix = ix - acx;
        final double aiy = iy - acy;
        final double aiz = iz - acz;
        double ari = Math.sqrt(aix * aix + aiy * aiy + aiz * aiz);

        // When i lies on the axis line, its perpendicular part cannot be normalized, so the work
        // is handed to rotateI; an axis opposite to i turns the other way.
        if (ari < 1.0E-9) { // vectors aix,aiy,aiz and ax,ay,az are (almost) collinear

            return rotateI(ia < 0.0 ? -angle : angle);
        }

        final double invARi = 1.0 / ari;
        final double e1x = aix * invARi;
        final double e1y = aiy * invARi;
        final double e1z = aiz * invARi;
        // Because a is a unit vector and e1 is a unit vector orthogonal to it, e2 = a × e1 is also
        // a unit vector, orthogonal to both.
        final double e2x = ay * e1z - az * e1y;
        final double e2y = az * e1x - ax * e1z;
        final double e2z = ax * e1y - ay * e1x;
        final double newix = cosAngle * e1x + sinAngle * e2x;
        final double newiy = cosAngle * e1y + sinAngle * e2y;
        final double newiz = cosAngle * e1z + sinAngle * e2z;
        double d;
        // These are explicit throws, not assert statements, so they fire even with assertions
        // disabled. The tolerance of 0.01 only catches gross errors.
        if ((d = Math.abs(newix * newix + newiy * newiy + newiz * newiz - 1.0)) > 0.01)
            throw new AssertionError("|norm| = " + d + " != 1 in " + getClass().getName() + ".rotate method");
        // Reassembles the cort: axial part plus the rotated perpendicular part with its original
        // length ari, so the length of i is preserved.
        final double newix2 = acx + ari * newix;
        final double newiy2 = acy + ari * newiy;
        final double newiz2 = acz + ari * newiz;

        final double ja = jx * ax + jy * ay + jz * az;
        final double acxj = ja * ax;
        final double acyj = ja * ay;
        final double aczj = ja * az;
        final double ajx = jx - acxj;
        final double ajy = jy - acyj;
        final double ajz = jz - aczj;
        double arj = Math.sqrt(ajx * ajx + ajy * ajy + ajz * ajz);
        // Same degenerate case for j: handed to rotateJ, with the angle's sign as for i.
        if (arj < 1.0E-9) { // unreal situation: unit vectors jx,jy,jz and ax,ay,az are collinear
            return rotateJ(ja < 0.0 ? -angle : angle);
        }
        final double invARj = 1.0 / arj;
        final double e1xj = ajx * invARj;
        final double e1yj = ajy * invARj;
        final double e1zj = ajz * invARj;
        final double e2xj = ay * e1zj - az * e1yj;
        final double e2yj = az * e1xj - ax * e1zj;
        final double e2zj = ax * e1yj - ay * e1xj;
        final double newjx = cosAngle * e1xj + sinAngle * e2xj;
        final double newjy = cosAngle * e1yj + sinAngle * e2yj;
        final double newjz = cosAngle * e1zj + sinAngle * e2zj;
        if ((d = Math.abs(newjx * newjx + newjy * newjy + newjz * newjz - 1.0)) > 0.01)
            throw new AssertionError("|newa| = " + d + " != 1 in " + getClass().getName() + ".rotate method");
        final double newjx2 = acxj + arj * newjx;
        final double newjy2 = acyj + arj * newjy;
        final double newjz2 = aczj + arj * newjz;

        // Final sanity checks: both corts must be unit length and orthogonal within 0.01. revive
        // then removes the smaller residual error.
        if ((d = Math.abs(newix2 * newix2 + newiy2 * newiy2 + newiz2 * newiz2 - 1.0)) > 0.01)
            throw new AssertionError("|newI| = " + d + " != 1 in " + getClass().getName() + ".rotate method");
        if ((d = Math.abs(newjx2 * newjx2 + newjy2 * newjy2 + newjz2 * newjz2 - 1.0)) > 0.01)
            throw new AssertionError("|newJ| = " + d + " != 1 in " + getClass().getName() + ".rotate method");
        if ((d = Math.abs(newix2 * newjx2 + newiy2 * newjy2 + newiz2 * newjz2)) > 0.01)
            throw new AssertionError("newI * newJ = " + d + " != 0 in " + getClass().getName() + ".rotate method");

        return new Orientation3D(
                newix2, newiy2, newiz2,
                newjx2, newjy2, newjz2).revive();
    }

    public String toString() {
        return "I=(" + ix + "," + iy + "," + iz + ")," +
                "J=(" + jx + "," + jy + "," + jz + ")," +
                "K=(" + kx + "," + ky + "," + kz + ")";
    }

    /**
     * Only i and j take part, matching equals. k is derived from them.
     */
    public int hashCode() {
        // probably imperfect hash-code, but suitable for most cases
        int result = 0;
        result = result * 37 + hashCode(ix);
        result = result * 37 + hashCode(iy);
        result = result * 37 + hashCode(iz);
        result = result * 37 + hashCode(jx);
        result = result * 37 + hashCode(jy);
        result = result * 37 + hashCode(jz);
        return result;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Orientation3D))
            return false;
        Orientation3D p = (Orientation3D) o;
        // Compares bit patterns, so 0.0 and −0.0 differ and NaN equals NaN. This keeps equals
        // consistent with hashCode, which hashes the same bits.
        return Double.doubleToLongBits(p.ix) == Double.doubleToLongBits(ix) &&
                Double.doubleToLongBits(p.iy) == Double.doubleToLongBits(iy) &&
                Double.doubleToLongBits(p.iz) == Double.doubleToLongBits(iz) &&
                Double.doubleToLongBits(p.jx) == Double.doubleToLongBits(jx) &&
                Double.doubleToLongBits(p.jy) == Double.doubleToLongBits(jy) &&
                Double.doubleToLongBits(p.jz) == Double.doubleToLongBits(jz);
    }

    /**
     * i keeps its direction, j loses any component along i, and k is recomputed. i of zero length,
     * or j parallel to i, yields NaN.
     */
    Orientation3D revive() {
        // Goal of this method is to make more orthonormal 2 main vectors i and j of this 3D orientation.
        // On each step when we change these vectors (for example, rotate),
        // it is obviously typical, that errors grow and resulting orientations become
        // badly orthogonalized and unnormed. The simplest way to prevent this accumulation
        // of errors is just re-creation the orientation by its 2 main vectors.
        return getInstance(ix, iy, iz, jx, jy, jz);
    }

    private static int hashCode(double v) {
        long bits = Double.doubleToLongBits(v);
        // Folds the 64 bits to 32 in the same way as Double.hashCode.
        return (int) (bits ^ (bits >>> 32));
    }
}
