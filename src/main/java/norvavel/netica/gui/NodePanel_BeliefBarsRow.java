package norvavel.netica.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

import norvavel.netica.NeticaException;
import norvavel.netica.Node;
import norvavel.netica.State;

/**
 One row of a NodePanel_BeliefBars: the state's title (else its name),
 its value (a percentage for a nature node, the expected utility for a
 decision node) and a bar whose length is the row's normalised value.
 */
public class NodePanel_BeliefBarsRow extends JPanel implements DataDisplayer {

    NodePanel_BeliefBars panel;
    State state;
    JLabel nameJLabel;
    JLabel valueJLabel;
    JPanel bar;

    public NodePanel_BeliefBarsRow(NodePanel_BeliefBars panel, State state)
	throws NeticaException {
        this.panel = panel;
        this.state = state;
        this.setLayout(new BorderLayout(4, 0));
        this.setOpaque(false);

        String title = state.getTitle();
        // A null or empty title falls back to the state's name, so the label shows the name
        // whenever no title is set.
        if (title == null || title.equals("")) title = state.getName();
        nameJLabel = new JLabel(title);
        valueJLabel = new JLabel("", JLabel.RIGHT);
        bar = new JPanel() {
            public void paintComponent(Graphics g) {
                // This centres the bar vertically. For example, a row 20 pixels high with a bar 10
                // high starts the bar at y = 5.
                int y = (getHeight() - NodePanel_BeliefBarsRow.this.panel.bbBarHeight) / 2;
                g.setColor(NodePanel_BeliefBarsRow.this.panel.bbBarsAreaColor);
                // The whole area is filled first, so a shorter bar covers up a longer one drawn
                // before it.
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(NodePanel_BeliefBarsRow.this.panel.bbBarsColor);
                g.fillRect(0, y, getBarLength(getWidth()),
                    NodePanel_BeliefBarsRow.this.panel.bbBarHeight);
            }
        };
        bar.setPreferredSize(new Dimension(panel.bbBarsAreaWidth, panel.bbItemHeight));
        this.add(nameJLabel, BorderLayout.WEST);
        this.add(valueJLabel, BorderLayout.CENTER);
        this.add(bar, BorderLayout.EAST);
        // The constructor reads the values at once, so panel.floats and norm_floats must already
        // be set, or be null, when rows are built.
        refreshDataDisplayed();
    }

    /** The length of the bar in a bars area of the given width. */
    int getBarLength(int areaWidth) {
        float[] norm = panel.norm_floats;
        // When there are no normalised values yet, no bar is drawn.
        if (norm == null) return 0;
        // Rounded share of the width. For example, 0.25 of a 120-pixel area gives 30.
        return Math.round(norm[state.getIndex()] * areaWidth);
    }

    /**
     * Reads the panel's values again.
     * @see DataDisplayer
     */
    public void refreshDataDisplayed() throws NeticaException {
        float[] floats = panel.floats;
        // With no values the label is blank. A decision node shows its expected utility to four
        // significant digits. Any other node shows a percentage with one decimal, so 0.6471
        // becomes " 64.7".
        if (floats == null)
            valueJLabel.setText("");
        else if (panel.nodeKind == Node.DECISION_NODE)
            valueJLabel.setText(String.format("%.4g", floats[state.getIndex()]));
        else
            valueJLabel.setText(String.format("%4.1f", 100 * floats[state.getIndex()]));
        this.repaint();
    }
}
