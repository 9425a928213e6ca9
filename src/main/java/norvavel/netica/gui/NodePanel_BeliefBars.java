package norvavel.netica.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import norvavel.netica.Environ;
import norvavel.netica.NeticaException;
import norvavel.netica.Node;

/**
 NodePanelBeliefBars provides a visual display for a Netica Node that
 shows the node's title name and displays bar charts that show the current
 beliefs for each state. For nodes with large numbers of states, only
 the first MAX_STATES_DISPLAYED states will be shown. For continuous
 nodes the expected value and standard deviation are shown below the bars.
 */

public class NodePanel_BeliefBars extends NodePanel {

    // changable settings
    static public Color defaultBackgroundColor = null;
    static public Color defaultForegroundColor =
	NodePanel.defaultForegroundColor;
    static public  Color defaultBorderColor = NodePanel.defaultBorderColor;
    static public Font defaultTitleFont = NodePanel.defaultTitleFont;
    static public Border defaultTitleBorder = NodePanel.defaultTitleBorder;
    static public int minWidth = 180;
    static public int maxWidth = 500;

    // not so changable settings
    static public Color defaultBbBarsAreaColor = new Color(192, 220, 192);
    static public Color defaultBbBarsColor = Color.black;
    static public int defaultBbItemHeight = 13;
    static public int defaultBbBarsAreaWidth = 50;
    static public int defaultBbBarHeight = 8;

  
    // maximum number of states that can be displayed.
    // This could be made variable if you want.
    static public int MAX_STATES_DISPLAYED = 10;

    // Layout panel
    public BBRowsPanel rowsPanel = new BBRowsPanel();
    public JLabel continuousInfoJLabel;

    // package data
    Color borderColor =  defaultBorderColor;
    Color bbBarsAreaColor = defaultBbBarsAreaColor;
    Color bbBarsColor = defaultBbBarsColor;
    int bbBarHeight = defaultBbBarHeight;
    int bbItemHeight = defaultBbItemHeight;
    int bbBarsAreaWidth = defaultBbBarsAreaWidth;
    int nStates;
    int nRows = 0;

    boolean floatsAvailable = true;
    float[] floats = null;
    float[] norm_floats = null;

    /**
     * Constructor simply calls setupPanel().
     * @see setupPanel
     */
    public NodePanel_BeliefBars(Node node) throws Exception {
        super(node);
        style = 4; // belief bars style
	setupPanel();
	}

    
    /**
     * Sets up the panel based upon which node this panel is associated
     * with.
     */
    protected void setupPanel()
	throws Exception {

	java.lang.String title;

	// call the superclass method
        super.setupPanel();

        nStates = parentNode.getNumStates();
	// Rows are capped at MAX_STATES_DISPLAYED, so a node with 25 states gets 10 rows and a "..."
	// label.
	nRows = Math.min(nStates, MAX_STATES_DISPLAYED);
	if (nRows < 0) nRows = 0;

        if (defaultBackgroundColor != null) this.setBackground(defaultBackgroundColor);

	this.setLayout(new BorderLayout());

	// set up title
        title = parentNode.getTitle();
        if (title.equals("")) title = parentNode.getName();
        nodeTitleJLabel = new JLabel(title, JLabel.CENTER);
        nodeTitleJLabel.setBackground(null);
        nodeTitleJLabel.setForeground(null);
        nodeTitleJLabel.setFont(defaultTitleFont);
        nodeTitleJLabel.setBorder(defaultTitleBorder);
        this.add(nodeTitleJLabel, BorderLayout.NORTH);

	if (nStates == 0) {
	    nRows = 3;
	    rowsPanel.setLayout(new GridLayout(nRows, 1));
	}  else {
            // get belief floats and normalize them
	    floats = getFloats();
	    // Only nature nodes are normalized to sum to 1; decision-node expected utilities are
	    // spread between 0.2 and 0.8.
	    norm_floats = normalize(floats, (nodeKind == Node.NATURE_NODE) );

	    // set up the panel for the rows.
	    rowsPanel.setLayout(new GridLayout(nRows, 1));

	    // fill in the rows
	    int i;
	    for (i = 0; i < nRows; i++) {
		NodePanel_BeliefBarsRow row =
		    new NodePanel_BeliefBarsRow(this,parentNode.state(i));
		rowsPanel.add(row);
	    }
	    rowsPanel.setBorder(null);

            // put in the rows panel
            this.add(rowsPanel, BorderLayout.CENTER);

	    // Put in a "..." row if number of states was reduced
	    if (nRows < nStates) {
		JLabel cLabel = new JLabel("...");
		this.add(cLabel, BorderLayout.SOUTH);
	    }
	}
        if (parentNode.getType() == Node.CONTINUOUS_TYPE) {
            // Show expected value and standard deviation, but only
            // if the expected value is defined

            double[] expValAndStdDev = new double[2];
            double expVal = parentNode.getExpectedValue(expValAndStdDev);
            if (expVal != Environ.UNDEF_DBL) {
                // (char)177 is the plus-minus sign. Mean 12.345 with deviation 0.5 prints as "12.3
                // ±  0.5", because %4.1f pads 0.5 to four characters.
                java.lang.String infoText = String.format("%4.1f ", expValAndStdDev[0]) + 
                    (char)177 + String.format(" %4.1f", expValAndStdDev[1]);
                continuousInfoJLabel = new JLabel(infoText, JLabel.CENTER );
                this.add(continuousInfoJLabel, BorderLayout.SOUTH);
            }
        }
        this.doLayout();
	// The checks below test the preferred width but change the actual size, which the first
	// setSize has just set to the preferred size.
	this.setSize(this.getPreferredSize());

	// adjust width to be within min/max width range
	// if necessary
	if (this.getPreferredSize().width < minWidth)
	    this.setSize(minWidth, this.getHeight());
	if (this.getPreferredSize().width > maxWidth)
	    this.setSize(maxWidth, this.getHeight());
    }

    /**
     * Normalize the float values provided.  If the flag is on, then
     * the values will sum to 1.0, otherwise they will be spread out
     * so that the minimum and maximum values will be 0.2 and 0.8.
     */
    float[] normalize(float[] floats, boolean discreteNode_p) {
	float that[] = null;
	// A null input comes back as null; getFloats returns null for kinds other than decision and
	// nature.
	if (floats == null) return that;
	that = new float[floats.length];

	if (discreteNode_p) {
	    // discrete values tend to sum to 1.0
	    // make them sum to 1.0
	    float sum = 0f;
	    int i;
	    for (i = 0; i < floats.length; i++) sum += floats[i];

	    // An all-zero sum would divide by zero, so each value becomes 1/n. Otherwise [1,1,2]
	    // becomes [0.25,0.25,0.5].
	    if (sum == 0f) {
		for (i = 0; i < floats.length; i++) that[i] = 1f / floats.length;
	    } else {
		for (i = 0; i < floats.length; i++) that[i] = floats[i] / sum;
	    }
	} else {
	    // value could be anything
	    // normalize between 0.2 and 0.8
	    float min = Float.MAX_VALUE;
	    // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float and
	    // would fail for all-negative inputs.
	    float max = -Float.MAX_VALUE;
	    int i;
	    for (i = 0; i < floats.length; i++) {
		if (floats[i] < min) min = floats[i];
		if (floats[i] > max) max = floats[i];
	    }
	    float range = max - min;
	    // All-equal values leave no range to scale, so each becomes 1/n; four equal values give
	    // 0.25 each.
	    if (range == 0f) {
		for (i = 0; i < floats.length; i++) that[i] = 1f / floats.length;
	    } else {
		// Linear map of min..max onto 0.2..0.8; [2,5,8] has min 2 and range 6, giving
		// [0.2,0.5,0.8].
		for (i = 0; i < floats.length; i++) that[i] =
		    (0.6f * (( floats[i] - min)/ range)) + 0.2f;
	    }
	}
	return that;
    }


    /**
     * Get float values related to the belief bars.
     */
    float[] getFloats() {
	float floats[] = null;

	// Reset on every call so that one earlier failure does not stick.
	floatsAvailable = true;
	try {
	    if (nodeKind == Node.DECISION_NODE) floats = parentNode.getExpectedUtils();
	    else if (nodeKind == Node.NATURE_NODE)floats = parentNode.getBeliefs();
	} catch (NeticaException f) {
	    // if we got an exception, put in 1/n type values instead.
	    floatsAvailable = false;
	    // The uniform fallback is built only for nature nodes; a decision node that throws leaves
	    // floats null.
	    if (nodeKind == Node.NATURE_NODE) {
		floats = new float[nStates];
		int i;
		for (i = 0; i < nStates; i++) floats[i] = 1f / nStates;
	    }
	}
	return floats;
    }

    /**
     * Refresh the data in this NodePanel_BeliefBars.
     * @see DataDisplayer
     */
    public void refreshDataDisplayed () throws NeticaException {
	super.refreshDataDisplayed();

	if (getNode() == null) return;

	// get floats and normalize them
	floats = getFloats();
	// Both arrays are replaced before the rows below are refreshed.
	norm_floats = normalize(floats, (nodeKind == Node.NATURE_NODE) );

        // update the contents of this panel
        Component[] components = rowsPanel.getComponents();
        int i;
	for (i = 0; i < components.length; i++) {
	    if (components[i] instanceof DataDisplayer)
		((DataDisplayer)components[i]).refreshDataDisplayed();
	}
    }

    public void paintComponent(Graphics g) {
        // bail if no data
        try {
            // With no node nothing is painted; an exception from getNode is ignored and painting
            // continues.
            if (this.getNode() == null) return;
        } catch (Exception e) {}

        super.paintComponent(g);
        g.setColor(this.defaultBorderColor);
        // draw a separator at the bottom of the title label.
        int y = this.nodeTitleJLabel.getHeight();
        g.drawLine(0, y, getWidth(), y);
        
        // If continuous, draw separator above expected value label.
        if (continuousInfoJLabel != null) {
            // The -1 draws the separator one pixel above the expected-value label.
            y = getHeight() - continuousInfoJLabel.getHeight() - 1;
            g.drawLine(0, y, getWidth(), y);
        }
    }
    
    
    /**
     * Custom panel whose container should implement RecursingEventListener
     * this panel recursively passes addListenerToAllComponents and
     * removeListenerFromAllComponents to descendent components.
     */
    class BBRowsPanel extends JPanel implements RecursingEventListener {
	/**
	 * Adds the listener to all components of the panel and its subcomponents
	 * recursively.  Adds both mouseListeners and mouseMotionListeners.
	 */
	public void addListenerToAllComponents(EventListener listener) {
	    Component m = null;
	    Component [] components = this.getComponents();
	    int i;
	    
	    for (i = 0; i < components.length; i++) {
		m = components[i];
		// A listener can implement both interfaces and is then registered for both; children that
		// are RecursingEventListeners pass it further down.
		if (listener instanceof MouseMotionListener)
		    m.addMouseMotionListener((MouseMotionListener)listener);
		if (listener instanceof MouseListener)
		    m.addMouseListener((MouseListener)listener);
		if (m instanceof RecursingEventListener) {
		    ((RecursingEventListener)m).addListenerToAllComponents(listener);
		}
	    }
	    return;
	}
	
	/**
	 * Removes the listener from all components of the panel and its
	 * subcomponents recursively.  Removes both mouseListeners and
	 * mouseMotionListeners.
	 */
	public void removeListenerFromAllComponents(EventListener listener) {
	    Component m = null;
	    Component [] components = this.getComponents();
	    int i;
	    
	    for (i = 0; i < components.length; i++) {
		m = components[i];
		if (listener instanceof MouseMotionListener)
		    m.removeMouseMotionListener((MouseMotionListener)listener);
		if (listener instanceof MouseListener)
		    m.removeMouseListener((MouseListener)listener);
		if (m instanceof RecursingEventListener) {
		    ((RecursingEventListener)m).removeListenerFromAllComponents(listener);
		}

	    }
	    return;
	}	


    }
}
