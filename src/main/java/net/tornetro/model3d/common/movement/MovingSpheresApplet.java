/*
 * Runs a bouncing-ball simulation on a background thread and draws it in an applet, while
 * script-callable methods read and change the simulation. init reads the "refresh-time" and
 * "moving-active" parameters, creates the model, then builds the view and controller on the event
 * dispatch thread. start launches a RunThread that loops in doRun: it advances the model when
 * movement is active and rebuilds the image when the controller asks for a redraw. The run loop
 * and the model-changing setters take turns through this applet's monitor and the
 * wantToChangeModel and safeModeForChangingModel flags. stop and tryStop set stopRequested, and
 * indicateStop resets the state so that start can be called again.
 */
package net.tornetro.model3d.common.movement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import net.tornetro.model3d.common.movement.model.ElasticBall;

/**
 * The applet passes itself to the model and to the controller, and its monitor is the one lock
 * that the run thread, the setters and initGUI all synchronize and wait on.
 */
public class MovingSpheresApplet extends JApplet implements ParameterGetter, StatusShower {
    /**
     * Milliseconds a model change may wait in waitForSafeModeForChangingModel before it gives up
     * with IllegalStateException; the limit is counted from the first check, not per wake-up.
     */
    private static final int CORRECTING_MODEL_TIMEOUT = 3000;
    @SuppressWarnings({"FieldCanBeLocal"})
    public final boolean appletReady = true;
    protected MovingSpheresModel model = null;
    protected MovingSpheresView view = null;
    protected MovingSpheresController controller = null;

    /**
     * Minimal interval in seconds between redraws while the balls move; a value of zero or below
     * redraws after every integration step.
     */
    private volatile double refreshTime = 0.25;
    /**
     * Non-null from start until indicateStop runs at the end of the thread, so start throws
     * "Already started" even after stop until the loop has really finished.
     */
    private RunThread runThread = null;
    /**
     * When false, the run loop only serves controller requests and otherwise sleeps in wait().
     */
    private volatile boolean movingActive = false;
    /**
     * True while the run loop is parked inside the monitor or not running, which means the model
     * is not in use; doRun sets it to false just before it works on the model outside the lock.
     */
    private volatile boolean safeModeForChangingModel = true;
    /**
     * Set by a modifier before it waits, so that the run loop stays in its wait and does not start
     * a new step until the change is done.
     */
    private volatile boolean wantToChangeModel = false;
    /**
     * Read by the loop at the head of each iteration, so a stop takes effect only after the
     * current step and redraw finish; indicateStop clears it again.
     */
    private volatile boolean stopRequested = false;
    private static final long serialVersionUID = -3076441013858415706L;

    /**
     * Double.parseDouble throws NumberFormatException on a malformed "refresh-time";
     * Boolean.parseBoolean yields false for any text other than "true" in any letter case.
     */
    public void init() {
        String s;
        if ((s = getParameter("refresh-time")) != null) {
            this.refreshTime = Double.parseDouble(s);
        }
        if ((s = getParameter("moving-active")) != null) {
            this.movingActive = Boolean.parseBoolean(s);
        }
        // The model is created before the GUI because createView and createController do not build
        // it, and the run loop uses it as soon as the controller exists.
        this.model = createModel();
        if (SwingUtilities.isEventDispatchThread()) {
            // The host may call init on the event dispatch thread, where invokeAndWait throws.
            initGUI();
            return;
        }
        try {
            // invokeAndWait blocks until initGUI has run, so view and controller are set when init
            // returns; start depends on this through its view check.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    initGUI();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot initialize GUI normally: " + e);
        }
    }

    public synchronized void start() {
        if (view == null)
            throw new AssertionError("INTERNAL ERROR: Applet is not initialized yet");
        if (runThread != null)
            throw new IllegalStateException("Already started");
        // A fresh thread is made on each start because a Java Thread cannot be started twice.
        runThread = new RunThread();
        runThread.start();
    }

    /**
     * Stop without waiting the actual stopping.
     */
    public synchronized void stop() {
        // Only sets the flag and wakes the loop if it is waiting; runThread stays set until the
        // thread itself calls indicateStop.
        if (runThread != null) {
            stopRequested = true;
            notifyAll();
        }
    }

    /**
     * Try to stop during specified time; return true if applet was really stopped
     * (i.e. run() method has finished normally or with an exception).
     *
     * @param timeout the maximal time to wait stopping (millis).
     * @return true if the applet was really stopped.
     */
    public synchronized boolean tryStop(long timeout) {
        if (runThread == null) {
            return true; // already stopped
        }
        // wait releases the monitor, which lets the run thread enter indicateStop; its notifyAll
        // then wakes this loop to see runThread == null.
        stopRequested = true;
        notifyAll();
        final long t1 = System.currentTimeMillis();
        for (; ; ) {
            long delta = System.currentTimeMillis() - t1;
            if (delta >= timeout) {
                return false; // still not stopped
            }
            try {
                // Other notifyAll calls can wake this early, so the wait is repeated with the
                // remaining time: with timeout 1000 and a wake-up after 300 ms, the next wait is
                // for 700 ms.
                wait(timeout - delta);
            } catch (InterruptedException e) {
                return false; // someone interrupted this thread
            }
            if (runThread == null)
                return true; // now stopped
        }
    }

    public synchronized void startMovement() {
        this.movingActive = true;
        // Wakes the run loop if it is waiting because nothing was requested and movement was off.
        notifyAll();
    }

    public synchronized void stopMovement() {
        this.movingActive = false;
        // Asks for one more redraw so that the final positions are drawn after movement stops.
        controller.requestRedraw();
        notifyAll();
    }

    public synchronized void resetRandSeed() {
        model.resetRandSeed();
    }

    public synchronized void setRandSeed(long randSeed) {
        model.setRandSeed(randSeed);
    }

    // Warning!!!
    //
    // The result of calling these methods while movement is activated
    // (movingActive==true) is unpredictable.

    public synchronized double getBunkerMinX() {
        return model.getBunkerMinX();
    }

    public synchronized void setBunkerMinX(double bunkerMinX) {
        model.setBunkerMinX(bunkerMinX);
    }

    public synchronized double getBunkerMaxX() {
        return model.getBunkerMaxX();
    }

    public synchronized void setBunkerMaxX(double bunkerMaxX) {
        model.setBunkerMaxX(bunkerMaxX);
    }

    public synchronized double getBunkerMinY() {
        return model.getBunkerMinY();
    }

    public synchronized void setBunkerMinY(double bunkerMinY) {
        model.setBunkerMinY(bunkerMinY);
    }

    public synchronized double getBunkerMaxY() {
        return model.getBunkerMaxY();
    }

    public synchronized void setBunkerMaxY(double bunkerMaxY) {
        model.setBunkerMaxY(bunkerMaxY);
    }

    public synchronized double getBunkerMinZ() {
        return model.getBunkerMinZ();
    }

    public synchronized void setBunkerMinZ(double bunkerMinZ) {
        model.setBunkerMinZ(bunkerMinZ);
    }

    public synchronized double getBunkerMaxZ() {
        return model.getBunkerMaxZ();
    }

    public synchronized void setBunkerMaxZ(double bunkerMaxZ) {
        model.setBunkerMaxZ(bunkerMaxZ);
    }

    public synchronized double getEarthGravity() {
        return model.getEarth().getGravity();
    }

    public synchronized void setEarthGravity(double g) {
        model.getEarth().setGravity(g);
    }

    public synchronized double getBallDensity() {
        return model.getBallDensity();
    }

    public synchronized void setBallDensity(double ballDensity) {
        model.setBallDensity(ballDensity);
    }

    public synchronized double getBallElasticityModulus() {
        return model.getBallElasticityModulus();
    }

    public synchronized void setBallElasticityModulus(double newBallElasticityModulus) {
        model.setBallElasticityModulus(newBallElasticityModulus);
    }

    public synchronized double getBallFrictionCoefficient() {
        return model.getBallFrictionCoefficient();
    }

    public synchronized void setBallFrictionCoefficient(double newBallFrictionCoefficient) {
        model.setBallFrictionCoefficient(newBallFrictionCoefficient);
    }

    public synchronized double getMediumResistanceCoefficient() {
        return model.getPhysicalMedium().getResistanceCoefficient();
    }

    public synchronized void setMediumResistanceCoefficient(double resistanceCoefficient) {
        model.getPhysicalMedium().setResistanceCoefficient(resistanceCoefficient);
    }

    public synchronized boolean getViscousForces() {
        return model.movementIntegrator.getViscousForces();
    }

    public synchronized void setViscousForces(boolean viscousForces) {
        // Same protocol in each method below that sets this flag: raise the flag, wait until the
        // loop is parked, change the model, then clear the flag. The whole method holds the
        // monitor, so the loop cannot recheck the flag before the method returns, and the order of
        // notifyAll and the flag reset in the finally block does not matter. If the wait times
        // out, the exception propagates and the flag is still cleared.
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.movementIntegrator.setViscousForces(viscousForces);
        } finally {
            notifyAll(); // wakes up the waiting "run" loop
            wantToChangeModel = false;
        }
    }

    public synchronized double getAccelerationLimit() {
        return model.movementIntegrator.getAccelerationLimit();
    }

    public synchronized void setAccelerationLimit(double accelerationLimit) {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.movementIntegrator.setAccelerationLimit(accelerationLimit);
        } finally {
            notifyAll(); // wakes up the waiting "run" loop
            wantToChangeModel = false;
        }
    }

    public synchronized double getVelocityLimit() {
        return model.movementIntegrator.getVelocityLimit();
    }

    public synchronized void setVelocityLimit(double velocityLimit) {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.movementIntegrator.setVelocityLimit(velocityLimit);
        } finally {
            notifyAll(); // wakes up the waiting "run" loop
            wantToChangeModel = false;
        }
    }

    public synchronized double getT() {
        return model.movementIntegrator.getT();
    }

    public synchronized void setT(double t) {
        model.movementIntegrator.setT(t);
    }

    public synchronized double getDeltaT() {
        return model.movementIntegrator.getDeltaT();
    }

    public synchronized void setDeltaT(double deltaT) {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.movementIntegrator.setDeltaT(deltaT);
        } finally {
            notifyAll(); // wakes up the waiting "run" loop
            wantToChangeModel = false;
        }
    }

    public synchronized void removeAll() {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.removeAll();
        } finally {
            // Instead of notifyAll, this finally block requests a redraw, so the emptied item set
            // is drawn.
            controller.requestRedraw();
            wantToChangeModel = false;
        }
    }

    public synchronized void addInitialItems() {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.addInitialItems();
        } finally {
            controller.requestRedraw();
            wantToChangeModel = false;
        }
    }

    public synchronized void addElasticBall(
            double x, double y, double z, double radius,
            double vx, double vy, double vz)
    {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            // A new ball takes the model's current density, elasticity modulus and friction
            // coefficient, so these have to be set before adding balls that should use them.
            ElasticBall ball = new ElasticBall(x, y, z, radius,
                    model.getBallDensity(),
                    model.getBallElasticityModulus(),
                    model.getBallFrictionCoefficient());
            ball.setVelocity(vx, vy, vz);
            model.getItemSet().add(ball);
        } finally {
            controller.requestRedraw();
            wantToChangeModel = false;
        }
    }

    public synchronized void addNonintersectingRandomElasticBallsInBunker(
            int numberOfBalls,
            double minRadius,
            double maxRadius,
            double minVelocity,
            double maxVelocity)
    {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.addNonintersectingRandomElasticBallsInBunker(
                    numberOfBalls, minRadius, maxRadius, minVelocity, maxVelocity);
        } finally {
            controller.requestRedraw();
            wantToChangeModel = false;
        }
    }

    public synchronized double getNumberOfParallelTasks() {
        return model.movementIntegrator.getNumberOfParallelTasks();
    }

    public synchronized void setNumberOfParallelTasks(int numberOfParallelTasks) {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.movementIntegrator.setNumberOfParallelTasks(numberOfParallelTasks);
        } finally {
            controller.requestRedraw();
            wantToChangeModel = false;
        }
    }

    public synchronized int getMovementIntegratorCode() {
        return model.getMovementIntegratorCode();
    }

    public synchronized void setMovementIntegrator(int movementIntegratorCode) {
        wantToChangeModel = true;
        try {
            waitForSafeModeForChangingModel();
            model.setMovementIntegrator(movementIntegratorCode);
        } finally {
            controller.requestRedraw();
            wantToChangeModel = false;
        }
    }

    public synchronized String getItemColor() {
        Color color = view.getItemColoringRule().getColor();
        // Writes the color as "#AARRGGBB" in uppercase hex, alpha first: opaque pure red gives
        // "#FFFF0000".
        return String.format("#%02X%02X%02X%02X",
                color.getAlpha(),
                color.getRed(),
                color.getGreen(),
                color.getBlue());
    }

    public synchronized void setItemColor(String color) {
        view.getItemColoringRule().setColor(MovingSpheresView.decodeColorWithAlpha(color));
        // The redraw request shows the new color even while movement is stopped.
        controller.requestRedraw();
    }

    public synchronized String getBunkerWallColor() {
        Color color = view.getBunkerWallColoringRule().getColor();
        return String.format("#%02X%02X%02X%02X",
                color.getAlpha(),
                color.getRed(),
                color.getGreen(),
                color.getBlue());
    }

    public synchronized void setBunkerWallColor(String color) {
        view.getBunkerWallColoringRule().setColor(MovingSpheresView.decodeColorWithAlpha(color));
        controller.requestRedraw();
    }

    /**
     * These view settings go straight to the controller and do not take this applet's lock.
     */
    public double getCoordinateOriginX() {
        return controller.getCoordinateOriginX();
    }

    public double getCoordinateOriginY() {
        return controller.getCoordinateOriginY();
    }

    public double getCoordinateOriginZ() {
        return controller.getCoordinateOriginZ();
    }

    public void setCoordinatesOrigin(double xOrigin, double yOrigin, double zOrigin) {
        controller.setCoordinatesOrigin(xOrigin, yOrigin, zOrigin);
    }

    public double getScale() {
        return controller.getScale();
    }

    public void setScale(double scale) {
        controller.setScale(scale);
    }

    public void setOrientation(
            double Ix, double Iy, double Iz,
            double Jx, double Jy, double Jz)
    {
        controller.setOrientation(Ix, Iy, Iz, Jx, Jy, Jz);
    }

    public void rotate(double xAngle, double yAngle, double zAngle) {
        controller.rotate(xAngle, yAngle, zAngle);
    }

    public double getZCut() {
        return controller.getZCut();
    }

    public void setZCut(double zCut) {
        controller.setZCut(zCut);
    }

    public void setDefaultPositionIJ() {
        controller.setDefaultPositionIJ();
    }

    public synchronized void setDefaultPositionIK() {
        controller.setDefaultPositionIK();
    }

    public synchronized double getRefreshTime() {
        return refreshTime;
    }

    public synchronized void setRefreshTime(double refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getAppletInfo() {
        return "Name: MovingSpheres\n" +
                "Author: Jane Example\n" +
                "Version: 1.0\n";
    }

    public String toString() {
        return "Successfully loaded Java applet \"Moving Spheres, Common Model\"\n" +
                getAppletInfo();
    }

    /**
     * The three factory methods can be overridden to supply other parts; createController uses
     * this.view, so createView has to run before it, as initGUI does.
     */
    protected MovingSpheresModel createModel() {
        return new MovingSpheresModel(this);
    }

    protected MovingSpheresView createView() {
        return new MovingSpheresView(this, getWidth(), getHeight());
    }

    protected MovingSpheresController createController() {
        return new MovingSpheresController(this.view, this, this);
    }

    /**
     * Must be called while holding this monitor, because wait and notifyAll throw
     * IllegalMonitorStateException otherwise. Each wait releases the lock so that the run loop can
     * finish its step and set the flag. The deadline is measured from t1: after a wake-up at 1200
     * ms the next wait is at most 1800 ms, and at 3000 ms or more the method throws.
     */
    protected void waitForSafeModeForChangingModel() {
        // typically called from synchronized method
        final long t1 = System.currentTimeMillis();
        while (!safeModeForChangingModel) {
            notifyAll();
            // - necessary to wake up "run" method, if it is waiting
            final long delta = System.currentTimeMillis() - t1;
            if (delta >= CORRECTING_MODEL_TIMEOUT) {
                throw new IllegalStateException("Cannot modify model "
                        + "because it is in progress during " + delta + " milliseconds");
            }
            try {
                wait(CORRECTING_MODEL_TIMEOUT - delta);
            } catch (InterruptedException e) {
                throw new IllegalStateException("Cannot modify model: " + e);
            }
        }
    }

    private synchronized void initGUI() {
        this.view = createView();
        this.controller = createController();
        // The controller is the component placed in the center of the applet.
        this.add(this.controller, BorderLayout.CENTER);
        this.invalidate();
        // Wakes the run loop if it started before the GUI existed and is waiting on controller ==
        // null.
        notifyAll();
    }

    private synchronized void indicateStop() {
        // Clearing runThread lets start run again and makes a waiting tryStop return true.
        runThread = null;
        stopRequested = false;
        // ensure viewing code (js, for example) that it is possible to correct a model
        safeModeForChangingModel = true;
        notifyAll(); // informs viewing code about stopping
    }

    private void doRun() throws InterruptedException {
        long lastTime = System.nanoTime();
        long lastStepsCounter = -1;
        long stepsCounter = 0;
        while (!stopRequested) {
            synchronized (this) {
                // Inside this block the loop is either waiting or about to work, and modifiers
                // that hold the monitor see the model as free to change.
                safeModeForChangingModel = true;
                notifyAll(); // informs waiting modifiers that the model may be changed now
                // Waits while a modifier is active, while the GUI is not built yet, or while there
                // is no request, no stop and no movement; a stop request ends the wait so the
                // outer loop can exit.
                while (wantToChangeModel
                        || controller == null
                        || (!controller.isSomethingRequested() && !stopRequested && !movingActive))
                {
                    // safeModeForChangingModel==true here
                    wait();
                }
                // From here until the next pass through the synchronized block the model is used
                // without the lock, so modifiers have to wait in waitForSafeModeForChangingModel.
                safeModeForChangingModel = false;
            }
            if (controller.checkAndClearConsoleDumpRequest()) {
                view.printAllItemsDump(model, System.out);
            }
            if (movingActive) {
                model.movementIntegrator.resetCounters();
                model.movementIntegrator.performIteration();
                // the next condition is true, if more than this.refreshTime seconds from last repainting
                long endTime = System.nanoTime();
                // Compares nanoseconds: with refreshTime 0.25, a redraw is requested once more
                // than 250000000 ns have passed since the last image was built.
                if (refreshTime <= 0.0 || endTime - lastTime > refreshTime * 1.0e9) {
                    controller.requestRedraw();
                    // The step count is the number of loop iterations since the last redraw,
                    // including the current one: on the first iteration 0 - (-1) gives 1.
                    showStatus(view.movementStatusLine(model,
                            endTime - lastTime,
                            stepsCounter - lastStepsCounter));
                }
            }
            if (controller.checkAndClearRedrawRequest()) {
                final long startTime = System.nanoTime();
                // The image is built on this thread, and repaint only schedules the painting on
                // the event dispatch thread.
                view.buildModelImage(this, model, getWidth(), getHeight());
                final long midTime = System.nanoTime();
                repaint();
                // This status is shown only when movement and mouse interaction do not already own
                // the status line.
                if (!controller.isMouseStatusActive() && !movingActive) {
                    showStatus(String.format(Locale.US,
                            "Model image (%d items) rebuilt in %.3f ms",
                            model.getItemSet().size(),
                            (midTime - startTime) * 1.0e-6));
                }
                lastStepsCounter = stepsCounter;
                lastTime = System.nanoTime();
                // the time of image rebuilding is not taken into account
            }
            // Counts every iteration, including those that only served a request while movement
            // was off.
            stepsCounter++;
        }
    }

    /**
     * Catches every Throwable, including the InterruptedException that doRun can throw from wait,
     * and reports it in the status line. The finally block always calls indicateStop, so the
     * applet can be restarted after a failure.
     */
    class RunThread extends Thread {
        public void run() {
            System.out.println("MovingSpheresApplet started");
            try {
                doRun();
            } catch (Throwable exception) {
                showStatus("Applet interrupted by exception: " + exception);
                exception.printStackTrace();
            } finally {
                System.out.println("MovingSpheresApplet stopped");
                indicateStop();
            }
        }
    }

}
