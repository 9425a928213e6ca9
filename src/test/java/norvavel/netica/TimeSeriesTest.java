/*
 * Unrolls a one-node, two-state Markov chain over three time slices and checks the structure and
 * two-step beliefs of the expanded net.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimeSeriesTest extends EnvironFixture
{

   @Test
   void expandedMarkovChainGivesTwoStepBeliefs() throws Exception
   {
      Net template = new Net(env);
      Node weather = new Node("Weather", "sunny, rainy", template);
      weather.addLink(weather);
      // Rows are for the previous Weather: from sunny it stays sunny with 0.9, and from rainy it
      // turns sunny with 0.3.
      weather.setCPTable(new float[] { 0.9f, 0.1f, 0.3f, 0.7f });
      // A plain self-link is a cycle, so compiling must fail until the delay and persistence are
      // set.
      assertThrows(NeticaException.class, () -> template.compile());
      weather.setInputDelay(0, 1, "1");
      weather.setPersistance(1, "1");
      template.compile();

      Net net = template.expandTimeSeries(3, 0, 2, "unrolled");
      assertEquals(3, net.getNodes().size());
      assertEquals(2, Net.getAllNets(env).size());
      Node first = net.getNodeAtTime("Weather", null);
      Node third = net.getNodeAtTime("Weather", new double[] { 2 });
      assertEquals(0, first.getParents().size());
      assertNull(net.getNodeAtTime("Weather", new double[] { 5 }));
      net.compile();
      first.enterFinding("rainy");
      // Rainy at time 0 gives sunny at time 1 with 0.3, so sunny at time 2 is 0.3 * 0.9 + 0.7 *
      // 0.3 = 0.48.
      assertEquals(0.3 * 0.9 + 0.7 * 0.3, third.getBelief("sunny"), 1e-5);
      // The parentless first slice gets the mean of the template's rows: (0.9 + 0.3) / 2 = 0.6.
      assertArrayEquals(new float[] { 0.6f, 0.4f }, first.getCPTable(null), 1e-6f);
   }
}
