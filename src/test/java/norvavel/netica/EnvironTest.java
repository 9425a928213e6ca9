/*
 * Checks the Environ settings and the names, titles, user fields, nodesets and navigation of a
 * small two-node net. It then checks that deleting a node, a net and the Environ makes their Java
 * objects fail. Further tests cover refused names and links, and the deletion event sent to a
 * listener.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EnvironTest extends EnvironFixture
{

   @Test
   void environmentNetsNodesFieldsAndNodesets() throws Exception
   {
      assertTrue(env.getVersionString().contains("5.20"));
      assertTrue(env.getVersionString().contains("Netica-J"));
      env.setCaseFileDelimChar(',');
      env.setMissingDataChar('?');
      env.setArgumentChecking(Environ.COMPLETE_CHECK);
      env.setMemoryUsageLimit(5e6);
      // Each setting is read back unchanged.
      assertEquals(',', env.getCaseFileDelimChar());
      assertEquals('?', env.getMissingDataChar());
      assertEquals(Environ.COMPLETE_CHECK, env.getArgumentChecking());
      assertEquals(5e6, env.getMemoryUsageLimit());
      assertEquals("4", env.controlConcurrency("Threads", "4"));

      Net net = new Net(env);
      net.setName("Garden");
      Node rain = new Node("Rain", "yes, no", net);
      Node grass = new Node("Grass", "wet, dry", net);
      // addLink returns the index of the new parent, 0 for Grass's first.
      assertEquals(0, grass.addLink(rain));
      rain.setTitle("Is it raining?");
      rain.state(1).setTitle("Dry day");
      assertEquals("Garden", net.getName());
      assertEquals("Is it raining?", rain.getTitle());
      assertEquals("Dry day", rain.state("no").getTitle());
      assertEquals("dry", grass.state(1).getName());
      assertEquals(2, grass.getNumStates());
      assertEquals(Node.NATURE_NODE, rain.getKind());
      assertEquals(Node.DISCRETE_TYPE, rain.getType());

      net.user().setString("owner", "Ann");
      rain.user().setNumber("weight", 2.5);
      assertEquals("Ann", net.user().getString("owner"));
      assertEquals("owner", net.user().getNthFieldName(0));
      // Only one field exists, so asking for the name of the second gives null.
      assertNull(net.user().getNthFieldName(1));
      assertEquals(2.5, rain.user().getNumber("weight"));
      net.user().setObject("spot", new java.awt.Point(3, 4));
      // The test expects getObject on a field stored with setObject to throw.
      assertThrows(NeticaException.class, () -> net.user().getObject("spot"));
      net.user().removeField("spot");
      net.user().removeField("owner");
      assertNull(net.user().getString("owner"));

      rain.addToNodeset("Weather");
      grass.addToNodeset("Ground");
      rain.addToNodeset("Ground");
      net.setNodesetColor("Ground", new java.awt.Color(10, 20, 30));
      assertTrue(rain.isInNodeset("Ground"));
      assertEquals(new java.awt.Color(10, 20, 30), net.getNodesetColor("Ground"));
      // Moving Ground to the front puts it before Weather, and with true each nodeset is followed
      // by its nodes.
      net.reorderNodesets("Ground");
      assertEquals("Ground,Weather", net.getAllNodesets(false));
      assertEquals("Ground Rain Grass,Weather Rain", net.getAllNodesets(true));
      assertEquals(2, net.getNodes("Ground").size());
      grass.removeFromNodeset("Ground");
      assertFalse(grass.isInNodeset("Ground"));

      assertEquals(2, net.getNodes().size());
      assertSame(rain, grass.getParents().get(0));
      assertSame(grass, rain.getChildren().get(0));
      assertSame(grass, net.getNode("Grass"));
      assertNull(net.getNode("Sun"));

      // Deleting a node removes it from its parent's children. Deleting the net then deletes its
      // remaining node, and deleting the Environ makes the Environ itself unusable.
      grass.delete();
      assertEquals(0, rain.getChildren().size());
      assertThrows(NeticaException.class, () -> grass.getName());
      net.finalize();
      assertThrows(NeticaException.class, () -> rain.getName());
      env.finalize();
      assertThrows(NeticaException.class, () -> env.getVersion());
   }

   @Test
   void badEnvironsNamesAndLinksFail() throws Exception
   {
      // A second Environ fails while the fixture's Environ is open.
      assertThrows(NeticaException.class, () -> new Environ(null));
      Net net = new Net(env);
      Node a = new Node("A", "x, y", net);
      Node b = new Node("B", 2, net);
      b.addLink(a);
      // A name starting with a digit, a duplicate name, too few state names, a cycle and a
      // repeated link are each refused. Node C is still created before setStateNames fails, so the
      // net ends with three nodes.
      assertThrows(NeticaException.class, () -> new Node("2bad", 2, net));
      assertThrows(NeticaException.class, () -> new Node("A", 2, net));
      assertThrows(NeticaException.class, () -> new Node("C", "x, y, z", net).setStateNames("p, q"));
      assertThrows(NeticaException.class, () -> a.addLink(b));
      assertThrows(NeticaException.class, () -> b.addLink(a));
      assertThrows(NeticaException.class, () -> a.state("none"));
      assertEquals(3, net.getNodes().size());
   }

   @Test
   void deletionEventsReachListeners() throws Exception
   {
      Net net = new Net(env);
      Node a = new Node("A", 2, net);
      int[] kinds = new int[1];
      // The listener records the kind of the last event it receives, and deleting the net deletes
      // A, which sends kind 4.
      a.addListener(event -> kinds[0] = event.getKind());
      net.finalize();
      assertEquals(4, kinds[0]);
      assertThrows(NeticaException.class, () -> a.getNumStates());
      // Deleting the net a second time fails.
      assertThrows(NeticaException.class, () -> net.finalize());
   }
}
