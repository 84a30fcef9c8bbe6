/*
 * Checks the view and controller without any applet host. The first test reads pixels of built
 * images to check depth order and the cut; the second encodes a colour through the applet and
 * decodes it with the view, and refuses malformed strings; the third feeds key and mouse events
 * straight to the controller's listeners and checks the view's coordinate system and the redraw
 * flag. The last checks the sign of rotations about negative axes.
 */
package net.tornetro.model3d.common.movement;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import net.tornetro.drawing3d.Orientation3D;
import net.tornetro.model3d.common.movement.model.ElasticBall;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MovingSpheresViewTest {
    /**
     * With zero balls, the first test's image holds only the walls and the two balls it adds
     * itself.
     */
    private static final ParameterGetter NO_BALLS = name -> name.equals("number-of-balls") ? "0" : null;
    private static final int BALL_RGB = 0xE0B040;

    /**
     * Compares red, green and blue separately with a tolerance of 3 and ignores alpha, since the
     * shift stops at 16; 0x1C386F and 0x1D366F count as equal.
     */
    private static void assertColor(int expectedRgb, int rgb) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(rgb), expectedRgb >> shift & 0xFF, rgb >> shift & 0xFF, 3);
        }
    }

    @Test
    public void imageShowsBallsBehindTheFrontWallAndTheCutRemovesTheNearPart() {
        final MovingSpheresModel model = new MovingSpheresModel(NO_BALLS);
        // In the side view, screen x is model x, screen y is 460 - z and y is the depth (greater is
        // nearer).
        model.getItemSet().add(new ElasticBall(-100.0, 100.0, 200.0, 30.0, 1.0, 1.0, 0.0));
        // The two balls mirror each other: pixel column 220 is the centre of the nearer ball at y
        // = 100 and column 420 that of the farther one, and row 260 is z = 200 by 460 - z.
        model.getItemSet().add(new ElasticBall(100.0, -100.0, 200.0, 30.0, 1.0, 1.0, 0.0));
        final MovingSpheresView view = new MovingSpheresView(NO_BALLS, 640, 480);
        final Object lock = new Object();
        view.buildModelImage(lock, model, 640, 480);
        BufferedImage image = view.getModelImage();
        assertEquals(640, image.getWidth());
        // #404080FF over black, once for the back wall and once for the front one.
        final int bothWalls = 0x1C386F;
        // Pixel (320, 100) lies at z = 360 between the balls, where only the two walls are drawn.
        assertColor(bothWalls, image.getRGB(320, 100));
        // Without a cut both balls lie behind the front wall and are expected to look the same,
        // whatever their depth.
        assertColor(image.getRGB(220, 260), image.getRGB(420, 260));
        assertNotEquals(bothWalls, image.getRGB(220, 260) & 0xFFFFFF);
        // The corner lies outside the bunker's image, so nothing is drawn there.
        assertColor(0, image.getRGB(5, 5));
        // With the cut the near half is removed, taking the nearer ball and the front wall with
        // it, so the farther ball shows its own colour.
        view.setZCut(0.5);
        view.buildModelImage(lock, model, 640, 480);
        image = view.getModelImage();
        assertColor(0x102040, image.getRGB(220, 260));
        assertColor(BALL_RGB, image.getRGB(420, 260));
    }

    @Test
    public void colorsAreReadBackAsTheAppletPrintsThemAndMalformedOnesRefused() {
        final MovingSpheresView view = new MovingSpheresView(NO_BALLS, 100, 100);
        final MovingSpheresApplet applet = new MovingSpheresApplet();
        applet.view = view;
        final Color color = new Color(0x12, 0x34, 0x56, 0x78);
        view.getItemColoringRule().setColor(color);
        // The applet prints the colour as #AARRGGBB, alpha first.
        assertEquals("#78123456", applet.getItemColor());
        assertEquals(color, MovingSpheresView.decodeColorWithAlpha(applet.getItemColor()));
        // Six hex digits decode to an opaque colour.
        assertEquals(new Color(0x12, 0x34, 0x56), MovingSpheresView.decodeColorWithAlpha("#123456"));
        // Each string lacks the hash, has a wrong digit count, a non-hex digit or a sign, and each
        // must raise IllegalArgumentException.
        for (String bad : new String[]{"123456", "#12345", "#1234567", "#12345G", "#+1234567", "#123456789"}) {
            try {
                MovingSpheresView.decodeColorWithAlpha(bad);
                fail(bad + " accepted");
            } catch (IllegalArgumentException expected) {
                // as it must be
            }
        }
    }

    @Test
    public void homeDragAndShiftDragChangeTheViewAndRequestRedraw() {
        final MovingSpheresView view = new MovingSpheresView(NO_BALLS, 640, 480);
        final MovingSpheresController controller = new MovingSpheresController(view, new Object(), status -> { });
        controller.setSize(640, 480);
        // setSize raises a redraw request; checkAndClearRedrawRequest reports it once and clears
        // it.
        assertTrue(controller.checkAndClearRedrawRequest());
        assertFalse(controller.isRedrawRequested());
        // Home restores the default orientation and puts the origin at x = 640.
        controller.getKeyListeners()[0].keyPressed(new KeyEvent(controller, KeyEvent.KEY_PRESSED, 0, 0,
                KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
        assertEquals(Orientation3D.DEFAULT, view.getCoordinateSystem().getOrientation());
        assertEquals(640.0, view.getCoordinateSystem().getOriginX(), 0.0);
        assertTrue(controller.checkAndClearRedrawRequest());
        // A plain left-button drag of 50 pixels rotates the view.
        drag(controller, 0, 100, 100, 150, 100);
        assertNotEquals(Orientation3D.DEFAULT, view.getCoordinateSystem().getOrientation());
        assertTrue(controller.checkAndClearRedrawRequest());
        // A shift drag moves the origin by the drag: 20 right takes x from 640 to 660, and 30 down
        // takes y to 510.
        drag(controller, InputEvent.SHIFT_DOWN_MASK, 150, 100, 170, 130);
        assertEquals(660.0, view.getCoordinateSystem().getOriginX(), 0.0);
        assertEquals(510.0, view.getCoordinateSystem().getOriginY(), 0.0);
        assertTrue(controller.checkAndClearRedrawRequest());
    }

    @Test
    public void rotationAboutAnAxisOppositeToACortTurnsTheRightWay() {
        // A right-hand quarter turn about -x takes y to -z, and one about -y takes x to z.
        assertEquals(-1.0, Orientation3D.DEFAULT.rotate(-1.0, 0.0, 0.0, Math.PI / 2).getJz(), 1e-9);
        // The axis (0, -2, 0) has length 2, and the result must match a unit axis, so only its
        // direction counts.
        assertEquals(1.0, Orientation3D.DEFAULT.rotate(0.0, -2.0, 0.0, Math.PI / 2).getIz(), 1e-9);
    }

    private static void drag(MovingSpheresController controller, int modifiers, int x1, int y1, int x2, int y2) {
        // The left-button mask is added so press and drag look like left-button events; the
        // release carries no modifiers.
        modifiers |= InputEvent.BUTTON1_DOWN_MASK;
        controller.getMouseListeners()[0].mousePressed(new MouseEvent(controller, MouseEvent.MOUSE_PRESSED,
                0, modifiers, x1, y1, 1, false, MouseEvent.BUTTON1));
        controller.getMouseMotionListeners()[0].mouseDragged(new MouseEvent(controller, MouseEvent.MOUSE_DRAGGED,
                0, modifiers, x2, y2, 0, false, MouseEvent.BUTTON1));
        controller.getMouseListeners()[0].mouseReleased(new MouseEvent(controller, MouseEvent.MOUSE_RELEASED,
                0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
    }
}
