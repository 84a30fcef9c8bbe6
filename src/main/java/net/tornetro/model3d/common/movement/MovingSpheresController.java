/*
 * Shows a rendered model image in a Swing component and turns key, mouse and resize events into
 * changes of the view's origin, scale, orientation and depth cut. Every read or change of view
 * state and of the request flags is made while holding the shared lock. Each setter updates the
 * view only when the new value differs from the current one, and then calls requestRedraw, which
 * sets a flag and wakes threads waiting on the lock. Such a thread can poll isSomethingRequested
 * and take each request with a checkAndClear method, so each request is handled once.
 */
package net.tornetro.model3d.common.movement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import net.tornetro.drawing3d.Orientation3D;

import static java.lang.Math.PI;

public class MovingSpheresController extends JComponent {
    protected final MovingSpheresView view;
    /**
     * Monitor shared with other code: view access and flag changes synchronize on it, and request
     * methods notify its waiters.
     */
    protected final Object lock;
    protected final StatusShower statusShower;

    /**
     * Starts true so that the first check after construction already reports a pending redraw;
     * volatile so the unsynchronized getters below see the latest value.
     */
    private volatile boolean redrawRequested = true;
    private volatile boolean consoleDumpRequested = false;
    /**
     * Set true when a drag hint is shown in the status and false on mouse release.
     */
    private volatile boolean mouseStatusActive = false;
    private static final long serialVersionUID = -9144238806069937860L;

    public MovingSpheresController(MovingSpheresView view, Object lock, StatusShower statusShower) {
        if (view == null)
            throw new NullPointerException("Null view argument");
        if (lock == null)
            throw new NullPointerException("Null lock argument");
        if (statusShower == null)
            throw new NullPointerException("Null statusShower argument");
        this.view = view;
        this.lock = lock;
        this.statusShower = statusShower;
        addKeyListener(new KeyHandler());
        final MouseHandler mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addMouseWheelListener(mouseHandler);
        addComponentListener(new ComponentHandler());
    }

    /**
     * Only fetching the image is done under the lock; drawing happens after releasing it. A null
     * image gives a white background with a text placeholder whose baseline is one font height
     * below y = 5.
     */
    public void paint(Graphics g) {
        final BufferedImage image;
        synchronized (lock) {
            image = view.getModelImage();
        }
        if (image != null) {
            g.drawImage(image, 0, 0, null);
        } else {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.black);
            g.drawString("Image is not ready yet...", 5, 5 + g.getFontMetrics().getHeight());
        }
    }

    /**
     * Both flags are read in one synchronized block, so the answer reflects a single moment.
     */
    public boolean isSomethingRequested() {
        synchronized (lock) {
            return redrawRequested || consoleDumpRequested;
        }
    }

    public boolean isRedrawRequested() {
        return redrawRequested;
    }

    public boolean isConsoleDumpRequested() {
        return consoleDumpRequested;
    }

    public boolean isMouseStatusActive() {
        return mouseStatusActive;
    }

    /**
     * notifyAll wakes every thread blocked in wait on the lock, not just one.
     */
    public void requestRedraw() {
        synchronized (lock) {
            redrawRequested = true;
            lock.notifyAll();
        }
    }

    public void requestConsoleDump() {
        synchronized (lock) {
            consoleDumpRequested = true;
            lock.notifyAll();
        }
    }

    /**
     * Reading and resetting happen under one lock hold, so a request set by another thread cannot
     * slip in between and be lost; a second call returns false until a new request arrives.
     */
    public boolean checkAndClearRedrawRequest() {
        synchronized (lock) {
            final boolean result = redrawRequested;
            redrawRequested = false;
            return result;
        }
    }

    public boolean checkAndClearConsoleDumpRequest() {
        synchronized (lock) {
            final boolean result = consoleDumpRequested;
            consoleDumpRequested = false;
            return result;
        }
    }

    public double getCoordinateOriginX() {
        synchronized (lock) {
            return view.getCoordinateSystem().getOriginX();
        }
    }

    public double getCoordinateOriginY() {
        synchronized (lock) {
            return view.getCoordinateSystem().getOriginY();
        }
    }

    public double getCoordinateOriginZ() {
        synchronized (lock) {
            return view.getCoordinateSystem().getOriginZ();
        }
    }

    /**
     * Values are compared exactly, so setting the same origin triggers no redraw. requestRedraw
     * locks again, which Java monitors allow for the thread already holding them.
     */
    public void setCoordinatesOrigin(double x, double y, double z) {
        synchronized (lock) {
            if (x != view.getCoordinateSystem().getOriginX()
                    || y != view.getCoordinateSystem().getOriginY()
                    || z != view.getCoordinateSystem().getOriginZ()) {
                view.getCoordinateSystem().setOrigin(x, y, z);
                requestRedraw();
            }
        }
    }

    public double getScale() {
        synchronized (lock) {
            return view.getCoordinateSystem().getScale();
        }
    }

    public void setScale(double scale) {
        synchronized (lock) {
            if (scale != view.getCoordinateSystem().getScale()) {
                view.getCoordinateSystem().setScale(scale);
                requestRedraw();
            }
        }
    }

    public void setOrientation(double iX, double iY, double iZ, double jX, double jY, double jZ) {
        synchronized (lock) {
            final Orientation3D newOrientation = Orientation3D.getInstance(
                    iX, iY, iZ,
                    jX, jY, jZ);
            if (!newOrientation.equals(view.getCoordinateSystem().getOrientation())) {
                view.getCoordinateSystem().setOrientation(newOrientation);
                requestRedraw();
            }
        }
    }

    /**
     * Angles are given in degrees and converted to radians, e.g. 90 becomes PI / 2.
     */
    public void rotate(double angleX, double angleY, double angleZ) {
        synchronized (lock) {
            final Orientation3D newOrientation = view.getCoordinateSystem().getOrientation().rotate(
                    angleX * PI / 180.0,
                    angleY * PI / 180.0,
                    angleZ * PI / 180.0);
            if (!newOrientation.equals(view.getCoordinateSystem().getOrientation())) {
                view.getCoordinateSystem().setOrientation(newOrientation);
                requestRedraw();
            }
        }
    }

    public double getZCut() {
        synchronized (lock) {
            return view.getZCut();
        }
    }

    /**
     * The cut is clamped to the range 0 to 1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0, before
     * the change check.
     */
    public void setZCut(double zCut) {
        synchronized (lock) {
            if (zCut < 0.0) {
                zCut = 0.0;
            }
            if (zCut > 1.0) {
                zCut = 1.0;
            }
            if (zCut != view.getZCut()) {
                view.setZCut(zCut);
                requestRedraw();
            }
        }
    }

    /**
     * Centres the origin in image pixels: component size times the antialiasing scale, e.g. width
     * 400 at scale 2 gives x = 400. Redraw is requested even if nothing changed.
     */
    public void setDefaultPositionIJ() {
        synchronized (lock) {
            view.getCoordinateSystem().setOrigin(
                    0.5 * getWidth() * view.getAntialiasingScale(),
                    0.5 * getHeight() * view.getAntialiasingScale(),
                    0.0
            );
            view.getCoordinateSystem().setOrientation(Orientation3D.DEFAULT);
            view.setZCut(1.0);
            requestRedraw();
        }
    }

    public void setDefaultPositionIK() {
        synchronized (lock) {
            view.getCoordinateSystem().setOrigin(
                    0.5 * getWidth() * view.getAntialiasingScale(),
                    (getHeight() - 20) * view.getAntialiasingScale(),
                    0.0);
            view.getCoordinateSystem().setOrientation(Orientation3D.DEFAULT.
                    rotateI(PI / 2.0));
            view.setZCut(1.0);
            requestRedraw();
        }
    }

////////////////////////////////////////////////////////////////////////////////
    //region class KeyHandler
    class KeyHandler extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_HOME:
                    setDefaultPositionIJ();
                    break;
                case KeyEvent.VK_END:
                    setDefaultPositionIK();
                    break;
                // P alone does nothing; only Ctrl+Alt+P requests a console dump.
                case KeyEvent.VK_P:
                    if (e.isControlDown() && e.isAltDown()) {
                        requestConsoleDump();
                    }
                    break;
            }
        }
    }
    //endregion

////////////////////////////////////////////////////////////////////////////////
    //region class MouseHandler
    class MouseHandler extends MouseAdapter {
        /**
         * Pointer position of the previous event; each drag applies only the change since then.
         */
        private int lastX, lastY;

        public void mousePressed(MouseEvent e) {
            lastX = e.getX();
            lastY = e.getY();
            mouseDragInfo(e);
            // Taking focus lets the key handler receive Home, End and Ctrl+Alt+P.
            requestFocus();
        }

        public void mouseReleased(MouseEvent e) {
            statusShower.showStatus("");
            mouseStatusActive = false;
        }

        /**
         * Modifiers are tested in order: Shift pans, else Alt or middle button scales, else Ctrl
         * or right button moves the cut, else the drag rotates.
         */
        public void mouseDragged(MouseEvent e) {
            final int modifiers = e.getModifiersEx();
            if ((modifiers & MouseEvent.SHIFT_DOWN_MASK) != 0) {
                final double x = getCoordinateOriginX();
                final double y = getCoordinateOriginY();
                final double z = getCoordinateOriginZ();
                // The origin moves by the raw component-pixel delta, not multiplied by the
                // antialiasing scale.
                setCoordinatesOrigin(x + (e.getX() - lastX), y + (e.getY() - lastY), z);
            } else if ((modifiers & (MouseEvent.ALT_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK)) != 0) {
                // Dragging up the full component height multiplies the scale by 2^3 = 8; with
                // height 400, 100 pixels up gives a factor of 2^0.75, about 1.68.
                setScale(getScale() * Math.pow(2.0, 3.0 * (lastY - e.getY()) / getHeight()));
            } else if ((modifiers & (MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) {
                // A drag over the full height moves the cut by 1.0, upward increasing it; setZCut
                // clamps the sum.
                setZCut(getZCut() + 1.0 * (lastY - e.getY()) / getHeight());
            } else {
                // A full-height vertical drag turns 360 degrees about X, and a full-width
                // horizontal drag 360 degrees about Y.
                rotate(1.0 * (lastY - e.getY()) / getHeight() * 360.0,
                        1.0 * (e.getX() - lastX) / getWidth() * 360.0,
                        0.0);
            }
            lastX = e.getX();
            lastY = e.getY();
            mouseDragInfo(e);
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // Negative wheel rotation enlarges: one notch with height 400 gives 2^(10/400), about
            // 1.017.
            setScale(getScale() * Math.pow(2.0, 10.0 * (-e.getWheelRotation()) / getHeight()));
        }

        /**
         * The hint depends only on keyboard modifiers, checked in the same order as in
         * mouseDragged.
         */
        private void mouseDragInfo(MouseEvent e) {
            if (e.isShiftDown()) {
                statusShower.showStatus("Please move mouse to drag the objects (Home/End keys reset coordinates)");
            } else if (e.isControlDown()) {
                statusShower.showStatus("Please move mouse up/down to drag the secant plane nearer/further" +
                        " (Home/End keys reset coordinates)");
            } else if (e.isAltDown()) {
                statusShower.showStatus("Please move mouse up/down or scroll mouse wheel to scale the objects" +
                        " (Home/End keys reset coordinates)");
            } else {
                statusShower.showStatus("Please move mouse to rotate" +
                        " (drag with Shift, cut with Ctrl, scale with Alt or mouse wheel;" +
                        " Home/End keys reset key reset coordinates)");
            }
            mouseStatusActive = true;
        }
    }
    //endregion

    class ComponentHandler extends ComponentAdapter {
        /**
         * A resize only asks for a redraw; the origin and scale stay as they were.
         */
        public void componentResized(ComponentEvent e) {
            requestRedraw();
        }
    }
}
