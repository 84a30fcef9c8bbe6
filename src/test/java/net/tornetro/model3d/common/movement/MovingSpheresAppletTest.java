/*
 * Runs the applet end to end in a real Swing frame with its host replaced by dynamic proxies. The
 * stub answers parameter lookups from a map and hands out the context proxy, which records every
 * status string. The test waits until simulated time has advanced, an image has been built and a
 * status shown, then adds one ball, checks it, and stops the applet.
 */
package net.tornetro.model3d.common.movement;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.tornetro.model3d.common.movement.model.ElasticBall;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MovingSpheresAppletTest {
    @Test
    public void appletStartsInAFrameMovesDrawsAndStops() throws Exception {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("moving-active", "true");
        parameters.put("number-of-balls", "5");
        parameters.put("refresh-time", "0.05");
        // Wrapped as a synchronized list, since the test thread polls it while the context proxy
        // adds to it.
        final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
        final AppletContext context = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppletContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showStatus")) {
                        statuses.add((String)args[0]);
                    }
                    // Every context method other than showStatus returns null, void ones included.
                    return null;
                });
        final AppletStub stub = (AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppletStub.class}, (proxy, method, args) -> {
                    // The stub answers only these three methods; any other returns null.
                    switch (method.getName()) {
                        case "getParameter":
                            return parameters.get((String)args[0]);
                        case "getAppletContext":
                            return context;
                        case "isActive":
                            return true;
                        default:
                            return null;
                    }
                });
        final MovingSpheresApplet applet = new MovingSpheresApplet();
        applet.setStub(stub);
        final JFrame frame = new JFrame("Moving Spheres");
        try {
            // invokeAndWait blocks until the frame is shown and init has run on the event dispatch
            // thread, so start comes strictly after init.
            SwingUtilities.invokeAndWait(() -> {
                frame.add(applet);
                frame.setSize(640, 480);
                frame.setVisible(true);
                frame.validate();
                // The host calls init on the event dispatch thread.
                applet.init();
            });
            applet.start();
            // Polls every 20 ms until all three conditions hold or 20 seconds pass; the assertions
            // after the loop then name whichever condition failed.
            final long deadline = System.currentTimeMillis() + 20000;
            while ((applet.getT() == 0.0 || applet.view.getModelImage() == null || statuses.isEmpty())
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertTrue("time does not advance", applet.getT() > 0.0);
            assertNotNull("no image", applet.view.getModelImage());
            assertFalse("no status", statuses.isEmpty());
            // Five balls come from the parameters and this one is appended, so six are expected
            // with the new one, radius 10.0, last at index 5.
            applet.addElasticBall(0.0, 0.0, 200.0, 10.0, 1.0, 2.0, 3.0);
            final List<ElasticBall> balls = applet.model.getItemSet().getAll(ElasticBall.class);
            assertEquals(6, balls.size());
            assertEquals(10.0, balls.get(5).getRadius(), 0.0);
            // The applet is expected to report success from tryStop when given 5000.
            assertTrue(applet.tryStop(5000));
        } finally {
            // The frame is disposed in finally, so a failed assertion still closes the window.
            frame.dispose();
        }
    }
}
