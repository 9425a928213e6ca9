package norvavel.netica.gui;

import java.util.EventListener;

/**
 * A container that passes a listener on to all of its components and
 * their descendents.
 */
public interface RecursingEventListener {

    /** Adds the listener to all components, recursively. */
    public void addListenerToAllComponents(EventListener listener);

    /** Removes the listener from all components, recursively. */
    public void removeListenerFromAllComponents(EventListener listener);
}
