package net.tornetro.model3d.common.movement;

/**
 * Source of the named start parameters; the applet answers with its own getParameter.
 */
public interface ParameterGetter {
    /**
     * @return the value of the parameter, or null if it is absent.
     */
    String getParameter(String name);
}
