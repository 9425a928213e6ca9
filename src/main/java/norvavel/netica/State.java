package norvavel.netica;

/**
 * One state of a discrete Node.  Its names, titles and comments are those
 * of the node's state at stateIndex.
 */
public class State extends General
{
   Node parent;
   int stateIndex;

   State(Node parent, int stateIndex)
   throws NeticaException
   {
      this.parent = parent;
      this.stateIndex = stateIndex;
      this.parentEnv = parent.parentEnv;
   }

   /** Returns the index of this state in its node. */
   public int getIndex()
   {
      return stateIndex;
   }
} // class State
