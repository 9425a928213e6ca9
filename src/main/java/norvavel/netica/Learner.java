package norvavel.netica;

/**
 * Creates a Learner object which is used by learnCPTs to
 * adjust the conditional probability tables of Nodes.
 */
public class Learner
{
   /**
    * These values are public and not final. Environ checks a weighted sum of them against the
    * library, so they must keep these values.
    */
   public static int COUNTING_LEARNING = 1;
   public static int EM_LEARNING = 3;
   public static int GRADIENT_DESCENT_LEARNING = 4;
   static int SEQUENTIAL_UPDATING_LEARNING = 2;

   Environ parentEnv;

   long learnerPtr;

   int method;

   /** Initializes the learner for the given algorithm method.  This 
    * should be EM_LEARNING, GRADIENT_DESCENT_LEARNING, 
    * or COUNTING_LEARNING.  It is used in the learnCPTs method.
    */
   public Learner(int method)
   throws NeticaException
   {
      // This uses null options and whichever Default Environ is current at construction.
      this(method, null, Environ.getDefaultEnviron());
   }

   /** Creates a learner for the given algorithm "method", with the
    * given options, in the given Environ.
    *
    * The options string can be null.
    */
   public Learner (int method, String options, Environ env)
   throws NeticaException
   {
      parentEnv = env;
      this.method = method;
      learnerPtr = NETICA.NewLearner_bn(method, options, parentEnv.envPtr);
      parentEnv.testForError();
   }

   /** 
    * Deletes this Learner from memory.
    * @throws NeticaException If an error occurs in the Netica library  
    * or you attempt to use an Object after having deleted it.
    */
   public void finalize()
   throws NeticaException
   {
      // A zero pointer marks a deleted learner. A second finalize throws, except on Android.
      if (learnerPtr == 0)
      {
         if (Environ.isAndroid)
            return; // on Android a repeated finalize is tolerated silently
         throw new NeticaException(6005,
            "Learner.finalize(): Object has already been deleted.");
      }
   
      NETICA.DeleteLearner_bn(learnerPtr);
      parentEnv.testForError();
      // The pointer is cleared only after the native delete reports no error.
      learnerPtr = 0;
   }

   public Environ getEnviron()
   {
      return parentEnv;
   }

  /**
   * Gets the maximum number of iterations used by this learner.
   * The value is read by setting it temporarily and then restoring it.
   */
   public int getMaxIterations()
   throws NeticaException
   {
      // The setter returns the previous value, so this sets 1, keeps the old count and restores
      // it. An error between the two calls leaves the count at 1.
      int iters = NETICA.SetLearnerMaxIters_bn(learnerPtr, 1);
      parentEnv.testForError();
      NETICA.SetLearnerMaxIters_bn(learnerPtr, iters);
      parentEnv.testForError();
      return iters;
   }
  
   /**
   * Gets the maximum acceptable tolerance used by this learner.
   * The value is read by setting it temporarily and then restoring it.
   */
   public double getMaxTolerance()
   throws NeticaException
   {
      // This uses the same set-and-restore pattern as getMaxIterations. An error in between leaves
      // the tolerance at 1.
      double tol = NETICA.SetLearnerMaxTol_bn(learnerPtr, 1);
      parentEnv.testForError();
      NETICA.SetLearnerMaxTol_bn(learnerPtr, tol);
      parentEnv.testForError();
      return tol;
   }

  /** Returns the algorithmic method of this learner: COUNTING_LEARNING,
   * GRADIENT_DESCENT_LEARNING, or EM_LEARNING.
   */
   public int getMethod()
   {
      return method;
   }

   /**
   * Uses the algorithmic method specified by this Learner to 
   * learn the Conditional Probability Tables of the given nodelist
   * from the given caseset.  The native node list pointer obtained
   * from nl is deleted afterwards.
   */
   public void learnCPTs (
      NodeList nl, 
      Caseset cs, 
      double localBurnIn)  
   throws NeticaException
   {
      long nodeListPtr = nl.getNodeListPtr();
      NETICA.LearnCPTs_bn(learnerPtr, nodeListPtr, cs.getCasesetPtr(), localBurnIn);
      parentEnv.testForError();
      // The node list pointer is deleted only when learning reports no error. An exception from
      // learning skips this step.
      NETICA.DeleteNodeList_bn(nodeListPtr);
   }

  /**
   * Sets the maximum number of iterations used by this learner.
    */
   public void setMaxIterations (int iterCount)
   throws NeticaException
   {
      NETICA.SetLearnerMaxIters_bn(learnerPtr, iterCount);
      parentEnv.testForError();
   }
   /**
   * Sets the maximum acceptable tolerance used by this learner.
   */
   public void setMaxTolerance (double maxTol)
   throws NeticaException
   {
      NETICA.SetLearnerMaxTol_bn(learnerPtr, maxTol);
      parentEnv.testForError();
   }

} // class Learner
