package net.tornetro.model3d.common.movement;

/**
 * Receiver of one-line status messages; the applet answers with its own showStatus.
 */
public interface StatusShower {
    void showStatus(String status);
}
