/*
 * Checks inference on the net that Sprinkler.build makes, with nodes Cloudy, Sprinkler, Rain and
 * WetGrass. The tests cover beliefs under hard, negative and likelihood findings, auto-update,
 * table editing, continuous levels, a decision with a utility node, equations and error cases.
 * Each test gets a fresh net in a fresh Environ, so findings and edits never carry over between
 * tests. Most expected beliefs are rounded to four places, hence the tolerances of 1e-4.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BeliefTest extends EnvironFixture
{
   Net net;

   @BeforeEach
   void open() throws NeticaException
   {
      net = Sprinkler.build(env);
   }

   /**
    * Returns the named node's belief in its state "yes", so every node it is used on must have a
    * state of that name.
    */
   float belief(String node) throws NeticaException
   {
      return net.getNode(node).getBelief("yes");
   }

   @Test
   void beliefsFollowFindings() throws Exception
   {
      net.compile();
      assertEquals(0.5, belief("Cloudy"), 1e-6);
      assertEquals(0.6471, belief("WetGrass"), 1e-4);
      net.getNode("WetGrass").enterFinding("yes");
      assertEquals(0.5758, belief("Cloudy"), 1e-4);
      assertEquals(0.4298, belief("Sprinkler"), 1e-4);
      assertEquals(0.7079, belief("Rain"), 1e-4);
      // The probability of the findings equals the prior belief 0.6471 of WetGrass yes checked
      // above, since that is the only finding entered.
      assertEquals(0.6471, net.getFindingsProbability(), 1e-4);
      assertEquals(0, net.getNode("WetGrass").getFinding());
      // The most probable configuration holds one state index per node, in the order getNodes
      // returns the nodes.
      assertArrayEquals(new int[] { 0, 1, 0, 0 }, net.getMostProbableConfig(net.getNodes()));
      // With the finding still entered, the joint probability of Cloudy in state 0 alone equals
      // its posterior belief 0.5758.
      assertEquals(0.5758, net.getJointProbability(Sprinkler.list(net, "Cloudy"), new int[] { 0 }), 1e-4);

      net.retractFindings();
      assertEquals(Node.NO_FINDING, net.getNode("WetGrass").getFinding());
      // With no findings, 0.4 for Cloudy and Rain both in state 0, with Cloudy at 0.5, means Rain
      // is in state 0 with probability 0.8 when Cloudy is.
      assertEquals(0.4, net.getJointProbability(Sprinkler.list(net, "Cloudy", "Rain"), new int[] { 0, 0 }), 1e-6);
      // A likelihood of 0.8 to 0.2 on WetGrass is softer evidence than the hard finding, so Rain's
      // belief rises only to 0.6372 rather than 0.7079.
      net.getNode("WetGrass").enterLikelihood(new float[] { 0.8f, 0.2f });
      assertEquals(Node.LIKELIHOOD_FINDING, net.getNode("WetGrass").getFinding());
      assertEquals(0.6372, belief("Rain"), 1e-4);
      // WetGrass is cleared first, so that Rain's belief depends only on the negative finding that
      // rules out Sprinkler state 0.
      net.getNode("WetGrass").retractFindings();
      net.getNode("Sprinkler").enterFindingNot(0);
      assertEquals(Node.NEGATIVE_FINDING, net.getNode("Sprinkler").getFinding());
      assertEquals(0.5857, belief("Rain"), 1e-4);
   }

   @Test
   void autoUpdateModeDecidesWhetherBeliefsAreCurrent() throws Exception
   {
      net.compile();
      Node rain = net.getNode("Rain");
      assertTrue(rain.isBeliefUpdated());
      // With auto-update 0, entering a finding leaves beliefs stale, reading them with getBeliefs
      // brings them up to date, and uncompiling makes them stale again.
      net.setAutoUpdate(0);
      rain.enterFinding(0);
      assertFalse(rain.isBeliefUpdated());
      rain.getBeliefs();
      assertTrue(rain.isBeliefUpdated());
      net.uncompile();
      assertFalse(rain.isBeliefUpdated());
   }

   @Test
   void tablesLevelsAndExperience() throws Exception
   {
      Node wet = net.getNode("WetGrass");
      // The string gives one state per parent of WetGrass and picks the row that the test expects
      // to hold 0.9 and 0.1.
      assertArrayEquals(new float[] { 0.9f, 0.1f }, wet.getCPTable("no, yes", null));
      // EVERY_STATE in the first place sets the row for each state of that parent with the second
      // parent at 1, so the row {0, 1} read next holds the new values.
      wet.setCPTable(new int[] { Node.EVERY_STATE, 1 }, new float[] { 0.3f, 0.7f });
      assertArrayEquals(new float[] { 0.3f, 0.7f }, wet.getCPTable(new int[] { 0, 1 }, new float[2]));
      // The full table holds 8 numbers: two states of one parent, times two of the other, times
      // two states of WetGrass.
      assertEquals(8, wet.getCPTable(null).length);
      assertFalse(wet.isDeterministic());
      // A state function table that gives state 1 for every parent combination makes the node
      // deterministic.
      wet.setStateFuncTable(new int[] { Node.EVERY_STATE, Node.EVERY_STATE }, 1);
      assertTrue(wet.isDeterministic());
      assertEquals(1, wet.getStateFuncTable(new int[] { 0, 0 }, null)[0]);

      Node c = new Node("C", "a, b", net);
      // hasTable writes into complete whether every row is set, and here only the row for Cloudy
      // state 0 is.
      boolean[] complete = new boolean[1];
      assertFalse(c.hasTable(complete));
      c.addLink(net.getNode("Cloudy"));
      c.setCPTable(new int[] { 0 }, new float[] { 0.2f, 0.8f });
      assertTrue(c.hasTable(complete));
      assertFalse(complete[0]);
      // C is not deterministic, so reading a state function table from it fails.
      assertThrows(NeticaException.class, () -> c.getStateFuncTable(new int[] { 0 }, null));
      c.setExperTable(new int[] { 0 }, 10);
      // Fading by 0.5 moves the row {0.2, 0.8} halfway towards uniform, giving {0.35, 0.65}, and
      // halves its experience from 10 to 5.
      c.fadeCPTable(0.5);
      assertArrayEquals(new float[] { 0.35f, 0.65f }, c.getCPTable(new int[] { 0 }, null), 1e-6f);
      assertEquals(5, c.getExperTable(new int[] { 0 }, null)[0], 1e-9);
      c.deleteTables();
      assertFalse(c.hasTable(null));

      Node level = new Node("Level", "low, mid, high", net);
      level.setLevels(new double[] { 1, 2, 3 });
      level.setCPTable(new float[] { 0.2f, 0.5f, 0.3f });
      assertArrayEquals(new double[] { 1, 2, 3 }, level.getLevels());
      // Given 0 states, Temp is continuous, and four levels make three intervals: 0 to 10, 10 to
      // 20 and 20 to 40.
      Node temp = new Node("Temp", 0, net);
      assertEquals(Node.CONTINUOUS_TYPE, temp.getType());
      temp.setLevels(new double[] { 0, 10, 20, 40 });
      assertEquals(3, temp.getNumStates());
      temp.setCPTable(new float[] { 0.5f, 0.25f, 0.25f });
      net.compile();
      double[] meanSd = new double[2];
      // The mean weights the interval midpoints 5, 15 and 30 by 0.5, 0.25 and 0.25, so 2.5 + 3.75
      // + 7.5 = 13.75. The standard deviation uses the deviations 8.75, 1.25 and 16.25 from that
      // mean.
      assertEquals(13.75, temp.getExpectedValue(meanSd), 1e-6);
      assertEquals(13.75, meanSd[0], 1e-6);
      assertEquals(Math.sqrt(0.5 * 8.75 * 8.75 + 0.25 * 1.25 * 1.25 + 0.25 * 16.25 * 16.25), meanSd[1], 1e-6);
      // 25 lies in the interval 20 to 40, so the finding is state 2, while the real value 25 is
      // kept as entered.
      temp.enterValue(25);
      assertEquals(2, temp.getFinding());
      assertEquals(25, temp.getValueEntered());
      assertEquals(25, temp.calcValue());
      // For Rain the test expects no expected value, which is marked by Environ.UNDEF_DBL.
      assertEquals(Environ.UNDEF_DBL, net.getNode("Rain").getExpectedValue(null));
   }

   @Test
   void decisionsGetExpectedUtilities() throws Exception
   {
      Node umbrella = new Node("Umbrella", "take, leave", net);
      umbrella.setKind(Node.DECISION_NODE);
      Node happy = new Node("Happiness", 0, net);
      happy.setKind(Node.UTILITY_NODE);
      happy.addLink(umbrella);
      happy.addLink(net.getNode("Rain"));
      // The utility table is indexed by Umbrella, then Rain: take gives 70 with Rain state 0 and
      // 20 with state 1, while leave gives 0 and 100.
      happy.setRealFuncTable(new int[] { 0, 0 }, 70);
      happy.setRealFuncTable(new int[] { 0, 1 }, 20);
      happy.setRealFuncTable(new int[] { 1, 0 }, 0);
      happy.setRealFuncTable(new int[] { 1, 1 }, 100);
      assertEquals(20, happy.getRealFuncTable(new int[] { 0, 1 }, null)[0]);
      net.compile();
      net.getNode("WetGrass").enterFinding("yes");
      float[] utils = umbrella.getExpectedUtils();
      // Each expected utility weights a row by Rain's posterior after WetGrass = yes. Take is
      // 0.7079 * 70 + 0.2921 * 20, about 55.40, and leave is 0.2921 * 100, about 29.21.
      assertEquals(0.7079 * 70 + 0.2921 * 20, utils[0], 1e-2);
      assertEquals(0.2921 * 100, utils[1], 1e-2);
   }

   @Test
   void equationsFillTables() throws Exception
   {
      Node rain = net.getNode("Rain");
      rain.setEquation("P (Rain | Cloudy) = Cloudy == yes ? (Rain == yes ? 0.6 : 0.4) : 1");
      // When Cloudy is not yes, the equation gives 1 to both Rain states, which the table holds
      // normalised as 0.5 and 0.5.
      rain.equationToTable(1, false, false);
      assertArrayEquals(new float[] { 0.6f, 0.4f, 0.5f, 0.5f }, rain.getCPTable(null), 1e-6f);
      Node sum = new Node("Sum", "zero, one, two", net);
      sum.addLink(net.getNode("Sprinkler"));
      sum.addLink(rain);
      // State index 0 maps to abs(0 - 1) = 1, so both parents in state 0 give Sum state 2, and
      // both in state 1 give state 0.
      sum.setEquation("Sum (Sprinkler, Rain) = abs(Sprinkler - 1) + abs(Rain - 1)");
      sum.equationToTable(1, false, false);
      assertEquals(2, sum.getStateFuncTable(new int[] { 0, 0 }, null)[0]);
      assertEquals(0, sum.getStateFuncTable(new int[] { 1, 1 }, null)[0]);
      sprinklerOn();
      // With Sprinkler at state 0 and Rain at state 1, the sum is 1 + 0 = 1.
      assertEquals(1, sum.calcState());
      assertEquals("Sum (Sprinkler, Rain) = abs(Sprinkler - 1) + abs(Rain - 1)", sum.getEquation());
      // A malformed equation fails as soon as it is set, while this one, which setEquation
      // accepts, fails only at equationToTable.
      assertThrows(NeticaException.class, () -> sum.setEquation("Sum (Rain = "));
      sum.setEquation("Sum (Sprinkler, Rain) = Sprinkler +");
      assertThrows(NeticaException.class, () -> sum.equationToTable(1, false, false));
   }

   void sprinklerOn() throws NeticaException
   {
      net.getNode("Sprinkler").enterFinding(0);
      net.getNode("Rain").enterFinding(1);
   }

   @Test
   void inferenceErrors() throws Exception
   {
      Node rain = net.getNode("Rain");
      // Beliefs cannot be read before compiling, and state 2 is out of range for a two-state node.
      assertThrows(NeticaException.class, () -> rain.getBeliefs());
      net.compile();
      assertThrows(NeticaException.class, () -> rain.enterFinding(2));
      // The test expects these three findings together to have probability 0, so reading beliefs
      // fails and the findings probability is 0.
      net.getNode("Sprinkler").enterFinding("no");
      rain.enterFinding("no");
      net.getNode("WetGrass").enterFinding("yes");
      assertThrows(NeticaException.class, () -> rain.getBeliefs());
      assertEquals(0, net.getFindingsProbability());
      // A memory limit of 100 leaves too little to compile once a 20-state node is added.
      env.setMemoryUsageLimit(100);
      new Node("Big", 20, net);
      assertThrows(NeticaException.class, () -> net.compile());
   }
}
