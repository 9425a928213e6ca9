package norvavel.netica.gui;

import norvavel.netica.NeticaException;

/**
 * A component that shows data of a Netica object and can read it again.
 */
public interface DataDisplayer {

    /** Reads the data shown again and refreshes the display. */
    public void refreshDataDisplayed() throws NeticaException;
}
