package net.tornetro.drawing3d;

/**
 * <p>Empty interface for describing some 3D object,
 * for example, {@link PlanePolygon3D}.
 * See {@link net.tornetro.drawing3d General info about 3D drawing library}.</p>
 *
 */
public interface Shape3D {
}
