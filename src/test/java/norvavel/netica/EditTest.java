/*
 * Checks that structural edits on the chain A -> B -> C keep or reshape its tables as expected.
 * The edits are link reversal, node absorption, copying, adding and reordering states, and undo
 * and redo, along with related-node queries and refused edits. Each test starts from the chain
 * built in open(), and assertKeepsDistribution compiles a net and checks two of its probabilities
 * against the constants.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditTest extends EnvironFixture
{
   /**
    * With P(b0) = 0.3 * 0.9 + 0.7 * 0.2 = 0.41, P(c0) = 0.41 * 0.7 + 0.59 * 0.1 = 0.346, and P(a0,
    * c0) = 0.3 * (0.9 * 0.7 + 0.1 * 0.1) = 0.192.
    */
   static final double C0 = 0.346, A0_GIVEN_C0 = 0.192 / 0.346;

   Net net;
   Node a, b, c;

   @BeforeEach
   void open() throws NeticaException
   {
      net = new Net(env);
      a = new Node("A", "a0, a1", net);
      b = new Node("B", "b0, b1", net);
      c = new Node("C", "c0, c1", net);
      b.addLink(a);
      c.addLink(b);
      a.setCPTable(new float[] { 0.3f, 0.7f });
      b.setCPTable(new float[] { 0.9f, 0.1f, 0.2f, 0.8f });
      c.setCPTable(new float[] { 0.7f, 0.3f, 0.1f, 0.9f });
   }

   static void assertKeepsDistribution(Net net) throws NeticaException
   {
      net.compile();
      assertEquals(C0, net.getNode("C").getBelief("c0"), 1e-5);
      net.getNode("C").enterFinding("c0");
      assertEquals(A0_GIVEN_C0, net.getNode("A").getBelief("a0"), 1e-5);
      // Findings are retracted so that the same net can be checked again after further edits.
      net.retractFindings();
   }

   @Test
   void reversingAbsorbingAndCopyingKeepTheDistribution() throws Exception
   {
      // Reversing makes B the parent of A and leaves B without parents, and the test expects the
      // joint distribution to be unchanged.
      b.reverseLink(a);
      assertSame(b, a.getParents().get(0));
      assertEquals(0, b.getParents().size());
      assertKeepsDistribution(net);
      Net copy = new Net(net, "Copy", env, null);
      assertEquals(3, copy.getNodes().size());
      assertNotSame(a, copy.getNode("A"));
      assertKeepsDistribution(copy);
      // Absorbing B deletes it, so its old Java object fails, and links A directly to C.
      net.absorbNodes(Sprinkler.list(net, "B"));
      assertNull(net.getNode("B"));
      assertThrows(NeticaException.class, () -> b.getName());
      assertSame(a, c.getParents().get(0));
      assertKeepsDistribution(net);
   }

   @Test
   void copiedNodesKeepTheirTables() throws Exception
   {
      NodeList copies = net.copyNodes(Sprinkler.list(net, "B", "C"));
      Node b2 = (Node) copies.get(0);
      // B is taken, so the copy gets another name; it keeps the original A as its parent, and the
      // copy of C is linked to it.
      assertEquals("B1", b2.getName());
      assertSame(a, b2.getParents().get(0));
      assertSame(b2, ((Node) copies.get(1)).getParents().get(0));
      Net other = new Net(env);
      Node c2 = (Node) other.copyNodes(Sprinkler.list(net, "C")).get(0);
      assertEquals(0, c2.getParents().size());
      // Copied into a net without B, C loses its parent, and its table becomes the average of its
      // two rows: (0.7 + 0.1) / 2 = 0.4 and (0.3 + 0.9) / 2 = 0.6.
      assertArrayEquals(new float[] { 0.4f, 0.6f }, c2.getCPTable(null), 1e-6f);
   }

   @Test
   void addingAndReorderingStatesKeepsTheOtherProbabilities() throws Exception
   {
      // The new state a2 goes in at index 1 with probability 0, so the distribution over the old
      // states is kept. The test expects B's row for a2 to match its row for a1, now at index 2.
      a.addStates(1, "a2", 1, 0);
      assertEquals("a2", a.state(1).getName());
      assertArrayEquals(new float[] { 0.3f, 0f, 0.7f }, a.getCPTable(null));
      assertArrayEquals(b.getCPTable(new int[] { 2 }, null), b.getCPTable(new int[] { 1 }, null));
      b.reorderStates(new int[] { 1, 0 });
      assertEquals("b1", b.state(0).getName());
      // Reordering B swaps the columns of B's own table and the rows of its child C's table.
      assertArrayEquals(new float[] { 0.8f, 0.2f }, b.getCPTable("a2", null));
      assertArrayEquals(new float[] { 0.1f, 0.9f, 0.7f, 0.3f }, c.getCPTable(null));
      assertKeepsDistribution(net);
      assertThrows(NeticaException.class, () -> b.reorderStates(new int[] { 0, 0 }));
   }

   @Test
   void undoAndRedoALinkDeletion() throws Exception
   {
      net.setNumUndosKept(5, 0, null);
      c.deleteLink(0);
      assertEquals(0, c.getParents().size());
      assertEquals(0, net.undoLastOperation(0));
      assertSame(b, c.getParents().get(0));
      // Undo restores the link and C's original table, and redo drops the link again, leaving the
      // averaged row. Once the history is used up, undo returns a negative number.
      assertArrayEquals(new float[] { 0.7f, 0.3f, 0.1f, 0.9f }, c.getCPTable(null));
      assertEquals(0, net.redoOperation(0));
      assertEquals(0, c.getParents().size());
      assertArrayEquals(new float[] { 0.4f, 0.6f }, c.getCPTable(null), 1e-6f);
      assertEquals(0, net.undoLastOperation(0));
      assertSame(b, c.getParents().get(0));
      assertTrue(net.undoLastOperation(0) < 0);
   }

   @Test
   void relatedNodes() throws Exception
   {
      NodeList given = Sprinkler.list(net, "A");
      NodeList output = net.getNodes();
      // The descendants of A replace the three nodes that output held, and given is left as it
      // was.
      net.getRelatedNodes(given, "descendents", output);
      assertEquals(1, given.size());
      assertSame(a, given.get(0));
      assertEquals(2, output.size());
      assertSame(b, output.get(0));
      assertSame(c, output.get(1));
      b.getRelatedNodes(output, "markov_blanket");
      assertEquals(2, output.size());
      assertTrue(a.isRelated("ancestors", c));
      assertFalse(c.isRelated("ancestors", a));
      assertThrows(NeticaException.class, () -> b.getRelatedNodes(given, "cousins"));
   }

   @Test
   void structuralErrors() throws Exception
   {
      c.addLink(a);
      // With A linked to both B and C, reversing the link from A into C would close a cycle
      // through B.
      assertThrows(NeticaException.class, () -> c.reverseLink(a));
      Node d = new Node("D", "d0, d1, d2", net);
      // The test expects switching to D, which has three states where B has two, to fail.
      assertThrows(NeticaException.class, () -> c.switchParent(0, d));
      c.switchParent(1, b);
      // Making C, a child of B, the parent of B would form a cycle.
      assertThrows(NeticaException.class, () -> b.switchParent(0, c));
   }
}
