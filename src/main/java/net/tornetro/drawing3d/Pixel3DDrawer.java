package net.tornetro.drawing3d;

import java.awt.Color;

/**
 * Receiver of rasterized points: each call carries screen position, depth, face coordinates,
 * brightness and color, so an implementation can depth-test and shade a point without going back
 * to its shape.
 */
public interface Pixel3DDrawer {

    /**
     * Draws a point (short 'pixel' segment orthogonal to the screen) on the screen.
     * Since this method is used in the most time-critical part of the library,
     * it has a lot of parameters.
     *
     * @param x screen (discrete) X coordinate.
     * @param y screen (discrete) Y coordinate.
     * @param z depth (real Z coordinate).
     * @param u local U coordinate on the face of the 3D secltion
     *   (can be used for ideal magnification of 3D textures).
     * @param v local V coordinate on the face of the 3D secltion
     *   (can be used for ideal magnification of 3D textures).
     * @param brightness point's brightness, usually from -1.0 to 1.0 inclusive.
     * @param color desired color of this point (must be taken into account
     *   with alpha channel, reflecting opacity of this point).
     *
     * @throws NullPointerException if color is null.
     */
    public void drawPoint(int x, int y, double z, double u, double v,
        double brightness, Color color);

    /**
     * Resets a rectangle of the screen to its initial background state.
     */
    void clearRect(int x, int y, int width, int height);
}
