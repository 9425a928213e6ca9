package norvavel.netica.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import norvavel.netica.NeticaException;
import norvavel.netica.Node;

/**
 NodePanel is the base of the Swing panels that display a Netica Node.
 Subclasses build their contents in setupPanel(), which they call once
 their own fields exist.
 */
public class NodePanel extends JPanel implements DataDisplayer {

    // changable settings, copied by the subclasses
    static public Color defaultForegroundColor = Color.black;
    static public Color defaultBorderColor = Color.gray;
    static public Font defaultTitleFont = new Font("Dialog", Font.BOLD, 12);
    static public Border defaultTitleBorder =
	BorderFactory.createEmptyBorder(2, 4, 2, 4);

    Node parentNode;
    int nodeKind;
    int style = 0;
    JLabel nodeTitleJLabel;

    /**
     * Constructs the panel for the node; it does not call setupPanel().
     */
    public NodePanel(Node node) {
        parentNode = node;
    }

    /** Returns the node displayed. */
    public Node getNode() {
        return parentNode;
    }

    /**
     * Reads the node's kind and sets the colours and border of the panel.
     */
    protected void setupPanel() throws Exception {
        nodeKind = parentNode.getKind();
        this.setForeground(defaultForegroundColor);
        this.setBorder(BorderFactory.createLineBorder(defaultBorderColor));
    }

    /**
     * Reads the node's kind again.
     * @see DataDisplayer
     */
    public void refreshDataDisplayed() throws NeticaException {
        nodeKind = parentNode.getKind();
    }
}
