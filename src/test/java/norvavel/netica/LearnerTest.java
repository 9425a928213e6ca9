/*
 * Checks how a two-node net (A the parent of B) learns its conditional tables from cases by
 * counting, EM and gradient descent, and how it revises them from a case file or from entered
 * findings. Each test starts from the fresh, untrained net that open() builds. caseset() turns
 * tab-separated text into a Caseset. logLikelihood() scores the net's current tables against a
 * case list.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LearnerTest extends EnvironFixture
{
   /**
    * Ten cases: A is yes in five, and B matches A in four of those five and in four of the five
    * where A is no, which gives the 0.8 and 0.2 rows.
    */
   static final String CASES = "A\tB\nyes\tyes\nyes\tyes\nyes\tno\nno\tno\nno\tno\n"
      + "no\tyes\nyes\tyes\nno\tno\nyes\tyes\nno\tno\n";

   Net net;
   Node a, b;

   @BeforeEach
   void open() throws NeticaException
   {
      net = new Net(env);
      a = new Node("A", "yes, no", net);
      b = new Node("B", "yes, no", net);
      // Makes A the parent of B, so B's table has one row for A=yes and then one for A=no.
      b.addLink(a);
   }

   Caseset caseset(String text) throws NeticaException
   {
      Caseset cs = new Caseset("cases", env);
      cs.addCases(new Streamer(new ByteArrayInputStream(text.getBytes()), "cases", env), 1, null);
      return cs;
   }

   /**
    * A null A value leaves A unobserved, so that case scores P(B) summed over both states of A.
    */
   double logLikelihood(String[][] cases) throws NeticaException
   {
      double ll = 0;
      net.compile();
      for (String[] c : cases)
      {
         // Findings are retracted before each case so they don't carry over, and again after the
         // loop so no findings are left on the net.
         net.retractFindings();
         if (c[0] != null)
            a.enterFinding(c[0]);
         b.enterFinding(c[1]);
         ll += Math.log(net.getFindingsProbability());
      }
      net.retractFindings();
      return ll;
   }

   @Test
   void countingLearnsFrequenciesAndExperience() throws Exception
   {
      Learner learner = new Learner(Learner.COUNTING_LEARNING);
      learner.learnCPTs(net.getNodes(), caseset(CASES), 1);
      assertArrayEquals(new float[] { 0.5f, 0.5f }, a.getCPTable(null), 1e-6f);
      assertArrayEquals(new float[] { 0.8f, 0.2f, 0.2f, 0.8f }, b.getCPTable(null), 1e-6f);
      // A's single row counts all ten cases at degree 1, while B's row for A=no counts only its
      // five.
      assertEquals(10, a.getExperTable(new int[0], null)[0]);
      assertEquals(5, b.getExperTable(new int[] { 1 }, null)[0]);
      learner.finalize();
      // A second finalize of the same learner must fail.
      assertThrows(NeticaException.class, () -> learner.finalize());
   }

   @Test
   void emRaisesTheLikelihoodAndStopsAtTheIterationLimit() throws Exception
   {
      a.setCPTable(new float[] { 0.5f, 0.5f });
      b.setCPTable(new float[] { 0.6f, 0.4f, 0.4f, 0.6f });
      String[][] cases = { { "yes", "yes" }, { "yes", "yes" }, { "no", "no" }, { null, "yes" }, { null, "yes" } };
      double before = logLikelihood(cases);
      Learner learner = new Learner(Learner.EM_LEARNING);
      learner.setMaxIterations(1);
      learner.setMaxTolerance(1e-9);
      assertEquals(1, learner.getMaxIterations());
      assertEquals(1e-9, learner.getMaxTolerance());
      String text = "A\tB\nyes\tyes\nyes\tyes\nno\tno\n*\tyes\n*\tyes\n";
      // Only A is learned here, so B keeps its 0.6/0.4 rows; both the observed and the expected
      // counts are over five cases.
      learner.learnCPTs(Sprinkler.list(net, "A"), caseset(text), 1);
      // one step: the missing A of each "yes" case counts 0.6 / (0.6 + 0.4) for yes
      assertEquals((2 + 2 * 0.6) / 5, a.getCPTable(null)[0], 1e-6);
      new Learner(Learner.GRADIENT_DESCENT_LEARNING, null, env).learnCPTs(net.getNodes(), caseset(text), 1);
      // Gradient descent over both nodes must raise the log-likelihood by more than 0.1 over the
      // starting tables.
      assertTrue(logLikelihood(cases) > before + 0.1);
      assertThrows(NeticaException.class, () -> learner.setMaxIterations(0));
   }

   @Test
   void revisingByCaseFileCountsLikeLearning() throws Exception
   {
      net.reviseCPTsByCaseFile(new Streamer(new ByteArrayInputStream(CASES.getBytes()), "cases", env),
         null, 1);
      float[] revised = b.getCPTable(null);
      // With B's tables deleted, counting from scratch must reproduce the revised table exactly,
      // with no tolerance.
      b.deleteTables();
      new Learner(Learner.COUNTING_LEARNING).learnCPTs(Sprinkler.list(net, "B"), caseset(CASES), 1);
      assertArrayEquals(revised, b.getCPTable(null));
   }

   @Test
   void revisingByFindingsMovesTheRow() throws Exception
   {
      a.setCPTable(new float[] { 0.5f, 0.5f });
      a.setExperTable(new int[0], 3);
      a.enterFinding("yes");
      net.reviseCPTsByFindings(Sprinkler.list(net, "A"), 2);
      // Three prior cases at 0.5 plus one "yes" finding of degree 2 give (3 * 0.5 + 2) / 5 = 0.7,
      // and the experience grows to 3 + 2 = 5.
      assertEquals(0.5 + 0.5 * 2 / (3 + 2), a.getCPTable(null)[0], 1e-6);
      assertEquals(5, a.getExperTable(new int[0], null)[0]);
   }

   @Test
   void unknownMethodFails()
   {
      assertThrows(NeticaException.class, () -> new Learner(2));
   }
}
