package norvavel.netica;

/**
 * A value of a Node: its finding (kind 1) or its action (kind 2).
 */
public class Value
{
   Node node;
   int kind;

   Value(Node node, int kind)
   {
      this.node = node;
      this.kind = kind;
   }

   /** Enters the state with this index. */
   public void enterState(int state)
   throws NeticaException
   {
      NETICA.EnterFinding_bn(node.nodePtr, state);
      node.parentEnv.testForError();
   }

   /** Enters the state with this name. */
   public void enterState(String stateName)
   throws NeticaException
   {
      enterState(node.state(stateName).getIndex());
   }

   /** Enters that the node is not in the state with this index. */
   public void enterStateNot(int state)
   throws NeticaException
   {
      NETICA.EnterFindingNot_bn(node.nodePtr, state);
      node.parentEnv.testForError();
   }

   /** Enters a real value. */
   public void enterReal(double value)
   throws NeticaException
   {
      NETICA.EnterNodeValue_bn(node.nodePtr, value);
      node.parentEnv.testForError();
   }

   /** Enters a likelihood vector, one number per state. */
   public void enterLikelihood(float[] likelihood)
   throws NeticaException
   {
      NETICA.EnterNodeLikelihood_bn(node.nodePtr, likelihood);
      node.parentEnv.testForError();
   }

   /** Returns the state entered, or NO_FINDING, NEGATIVE_FINDING or
    * LIKELIHOOD_FINDING.
    */
   public int getState()
   throws NeticaException
   {
      int state = NETICA.GetNodeFinding_bn(node.nodePtr);
      node.parentEnv.testForError();
      return state;
   }

   /** Returns the likelihood vector entered, in the array given if
    * it is not null.
    */
   public float[] getLikelihood(float[] likelihood)
   throws NeticaException
   {
      float[] entered = NETICA.GetNodeLikelihood_bn(node.nodePtr);
      node.parentEnv.testForError();
      if (likelihood == null)
         return entered;
      System.arraycopy(entered, 0, likelihood, 0, entered.length);
      return likelihood;
   }

   /** Returns the real value entered. */
   public double getReal()
   throws NeticaException
   {
      double value = NETICA.GetNodeValueEntered_bn(node.nodePtr);
      node.parentEnv.testForError();
      return value;
   }

   /** Removes what was entered. */
   public void clear()
   throws NeticaException
   {
      NETICA.RetractNodeFindings_bn(node.nodePtr);
      node.parentEnv.testForError();
   }
} // class Value
