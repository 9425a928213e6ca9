/*
 * Checks sensitivity measures of Cloudy on the sprinkler net, seeded random number generators, and
 * sampling of random cases that agree with the net's tables and its findings. open() rebuilds and
 * compiles the net before each test, so findings and generators set in one test don't reach
 * another.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SensitivityTest extends EnvironFixture
{
   Net net;

   @BeforeEach
   void open() throws NeticaException
   {
      net = Sprinkler.build(env);
      net.compile();
   }

   @Test
   void mutualInformationAndVarianceReduction() throws Exception
   {
      Node cloudy = net.getNode("Cloudy");
      // Levels 1 and 0 give Cloudy's states real values, which the variance measure needs.
      cloudy.setLevels(new double[] { 1, 0 });
      Sensitivity s = new Sensitivity(cloudy, Sprinkler.list(net, "WetGrass", "Rain"),
         Sensitivity.VARIANCE_OF_REAL_SENSV);
      assertEquals(0.0307020, s.getMutualInfo(net.getNode("WetGrass")), 1e-6);
      assertEquals(0.0105355, s.getVarianceOfReal(net.getNode("WetGrass")), 1e-6);
      // Sprinkler was not in the list the Sensitivity was built for, so asking about it fails.
      assertThrows(NeticaException.class, () -> s.getMutualInfo(net.getNode("Sprinkler")));
      Sensitivity entropy = new Sensitivity(cloudy, Sprinkler.list(net, "Rain"), Sensitivity.ENTROPY_SENSV);
      // A Sensitivity built for entropy alone can't give variance of real.
      assertThrows(NeticaException.class, () -> entropy.getVarianceOfReal(net.getNode("Rain")));
      s.finalize();
   }

   @Test
   void seededGeneratorsRepeatAndResume() throws Exception
   {
      RandomGenerator one = new RandomGenerator("42", env, null);
      RandomGenerator two = new RandomGenerator("42", env, null);
      double[] x = new double[5], y = new double[5];
      double mean = one.generateRandomNumbers(x, 5, null);
      // A null and an empty distribution give the same sequence from the same seed.
      two.generateRandomNumbers(y, 5, "");
      assertArrayEquals(x, y);
      assertEquals((x[0] + x[1] + x[2] + x[3] + x[4]) / 5, mean, 1e-12);
      // The saved state lets a new generator continue from exactly where one left off.
      RandomGenerator resumed = new RandomGenerator(one.getState("seed"), env, null);
      one.generateRandomNumbers(x, 5, "NormalDist(10, 2)");
      resumed.generateRandomNumbers(y, 5, "NormalDist(10, 2)");
      assertArrayEquals(x, y);
      assertThrows(NeticaException.class, () -> one.generateRandomNumbers(x, 5, "Poisson(3)"));
   }

   @Test
   void randomCasesFollowTheNet() throws Exception
   {
      net.setRandomGenerator(new RandomGenerator("7", env, null), false);
      Node wet = net.getNode("WetGrass");
      Node rain = net.getNode("Rain");
      net.getNode("Cloudy").enterFinding("yes");
      int wetCount = 0, rainCount = 0;
      for (int i = 0; i < 2000; i++)
      {
         // The sampled values are entered as findings, so they are retracted after each case;
         // otherwise they would condition the next case.
         assertEquals(0, net.generateRandomCase(Sprinkler.list(net, "Rain", "WetGrass"), 0, 0, null));
         wetCount += (wet.getFinding() == 0) ? 1 : 0;
         rainCount += (rain.getFinding() == 0) ? 1 : 0;
         wet.retractFindings();
         rain.retractFindings();
      }
      assertEquals(0.8, rainCount / 2000.0, 0.03);
      // With Cloudy=yes, P(WetGrass=yes) = 0.0792 + 0.018 + 0.648 = 0.7452; the Sprinkler=no,
      // Rain=no term is zero.
      assertEquals(0.1 * 0.8 * 0.99 + 0.1 * 0.2 * 0.9 + 0.9 * 0.8 * 0.9, wetCount / 2000.0, 0.03);
      net.getNode("Sprinkler").enterFinding("no");
      rain.enterFinding("no");
      wet.enterFinding("yes");
      // WetGrass=yes has probability 0 when Sprinkler and Rain are both no, so these findings
      // can't be sampled and a negative result is expected.
      assertTrue(net.generateRandomCase(null, 0, 0, new RandomGenerator("1", env, null)) < 0);
   }
}
