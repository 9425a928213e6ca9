/*
 * Checks the Swing belief-bar panel for a node: the title and state labels, percentage values, bar
 * lengths and the refresh after findings. It also covers the mean ± deviation label for a
 * continuous node, expected utilities for a decision node, and truncation of long state lists with
 * an ellipsis. Each test starts from a compiled one-node net, Rain, with a 0.2/0.8 prior.
 */
package norvavel.netica.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import javax.swing.JLabel;

import norvavel.netica.Environ;
import norvavel.netica.Net;
import norvavel.netica.NeticaException;
import norvavel.netica.Node;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NodePanelTest extends norvavel.netica.EnvironFixture
{
   Net net;
   Node rain;

   @BeforeEach
   void open() throws NeticaException
   {
      net = new Net(env);
      rain = new Node("Rain", "yes, no", net);
      rain.setCPTable(new float[] { 0.2f, 0.8f });
      net.compile();
   }

   static String value(NodePanel_BeliefBars panel, int row)
   {
      // Reads the value text shown in the given row of the panel's rows.
      return ((NodePanel_BeliefBarsRow) panel.rowsPanel.getComponent(row)).valueJLabel.getText();
   }

   @Test
   void barsShowBeliefsAndFollowFindings() throws Exception
   {
      rain.setTitle("Rain today");
      rain.state(1).setTitle("Dry");
      NodePanel_BeliefBars panel = new NodePanel_BeliefBars(rain);
      assertEquals("Rain today", panel.nodeTitleJLabel.getText());
      assertEquals(2, panel.rowsPanel.getComponentCount());
      NodePanel_BeliefBarsRow dry = (NodePanel_BeliefBarsRow) panel.rowsPanel.getComponent(1);
      assertEquals("Dry", dry.nameJLabel.getText());
      // A state title replaces the name only where one is set, so row 0 still shows "yes".
      assertEquals("yes", ((NodePanel_BeliefBarsRow) panel.rowsPanel.getComponent(0)).nameJLabel.getText());
      assertEquals("20.0", value(panel, 0));
      assertEquals("80.0", value(panel, 1));
      // A belief of 80% over a 50-unit full length gives a bar of 40.
      assertEquals(40, dry.getBarLength(50));
      rain.enterFinding("yes");
      // The panel doesn't follow findings until it is refreshed.
      panel.refreshDataDisplayed();
      assertEquals("100.0", value(panel, 0));
      assertEquals(0, dry.getBarLength(50));
      assertTrue(panel.getWidth() >= NodePanel_BeliefBars.minWidth);
   }

   @Test
   void continuousNodesShowMeanAndDeviation() throws Exception
   {
      Node depth = new Node("Depth", 0, net);
      // Two intervals, 0 to 2 and 2 to 4, each with 0.5: their midpoints 1 and 3 give a mean of
      // 2.0 and a deviation of 1.0; character 177 is the ± sign.
      depth.setLevels(new double[] { 0, 2, 4 });
      depth.setCPTable(new float[] { 0.5f, 0.5f });
      net.compile();
      NodePanel_BeliefBars panel = new NodePanel_BeliefBars(depth);
      assertEquals(" 2.0 " + (char) 177 + "  1.0", panel.continuousInfoJLabel.getText());
      assertEquals("s0", ((NodePanel_BeliefBarsRow) panel.rowsPanel.getComponent(0)).nameJLabel.getText());
   }

   @Test
   void decisionNodesShowExpectedUtilities() throws Exception
   {
      Node go = new Node("Go", "out, home", net);
      go.setKind(Node.DECISION_NODE);
      Node joy = new Node("Joy", 0, net);
      joy.setKind(Node.UTILITY_NODE);
      joy.addLink(go);
      joy.addLink(rain);
      joy.setRealFuncTable(new int[] { 0, 0 }, 10);
      joy.setRealFuncTable(new int[] { 0, 1 }, 50);
      // Staying home is worth 20 whatever the rain; going out is worth 10 in rain and 50 without
      // it.
      joy.setRealFuncTable(new int[] { 1, Node.EVERY_STATE }, 20);
      net.compile();
      NodePanel_BeliefBars panel = new NodePanel_BeliefBars(go);
      // Going out gives 0.2 * 10 + 0.8 * 50 = 42, shown with two decimals, unlike the one-decimal
      // percentages.
      assertEquals("42.00", value(panel, 0));
      assertEquals("20.00", value(panel, 1));
   }

   @Test
   void manyStatesShowTheFirstTenAndEllipsis() throws Exception
   {
      NodePanel_BeliefBars panel = new NodePanel_BeliefBars(new Node("Many", 12, net));
      assertEquals(NodePanel_BeliefBars.MAX_STATES_DISPLAYED, panel.rowsPanel.getComponentCount());
      // Layout must run before the ellipsis label is given a nonzero height.
      panel.doLayout();
      boolean ellipsis = false;
      for (Component c : panel.getComponents())
         ellipsis |= c instanceof JLabel && "...".equals(((JLabel) c).getText()) && c.getHeight() > 0;
      assertTrue(ellipsis);
      assertTrue(panel.rowsPanel.getHeight() > 0);
   }
}
