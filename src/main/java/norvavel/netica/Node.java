package norvavel.netica;

import java.util.Hashtable;

/**
   Node represents a class for nodes of type Chance (AKA nature), Decision, Utility, or Constant. 
*/

public class Node extends General

{
    //PUBLIC FINAL STATIC FIELDS
    //Node  Type
    /** Constant defining one of the possible types of a Node.  */
	public static final int CONTINUOUS_TYPE = 101;

    /** Constant defining one of the possible types of a Node.  */
	public static final int DISCRETE_TYPE   = 102;

    /** Constant defining one of the possible types of a Node.  */
	public static final int TEXT_TYPE       = 103;



//   NODE  Kinds
    /** Constant defining one of the possible kinds of Node. */
	public static final int CONSTANT_NODE   = 202;

	/** Constant defining one of the possible kinds of Node. */
	public static final int DECISION_NODE   = 203;

	/** Constant defining one of the possible kinds of Node. */
	public static final int DISCONNECTED_NODE = 205;

	/** Constant defining one of the possible kinds of Node. */
	public static final int NATURE_NODE     = 201;
	/** Constant defining one of the possible kinds of Node. */
	public static final int UTILITY_NODE    = 204;


    //PUBLIC FINAL STATIC FIELDS
//  Possible virtual states to be used when get or
//  set tables

/** integer constant */
public static final int     EVERY_STATE       =     -5;
/** integer constant */
public static final int     IMPOSS_STATE      =     -4;
/** integer constant */
public static final int     UNDEF_STATE       =     -3;



//---------------------------------------    [Getting findings]

    /** integer constant */
    public static final int LIKELIHOOD_FINDING =     -6;
    /** integer constant */
    public static final int NEGATIVE_FINDING =     -7;
   /**
    * NO_FINDING is the same value as UNDEF_STATE (-3), so a node with no finding reports the
    * undefined state.
    */
   public static final int NO_FINDING = UNDEF_STATE;


    //------------------------------------------------------

    //PRIVATE FIELDS
    Value finding=null;
    Value belief=null;
    Value calculated=null;
    Value action=null;

    
	/** Pointer to the native object.**/
	long  nodePtr;

	/** Reference to the parent net. **/
	Net parentNet;

	
	//PRIVATE FIELDS
	private  Object userData;
	
	/**
	 * Created on first call to visual() and reused after that, so each node has at most one
	 * VisualNode.
	 */
	private  VisualNode visual; 


	/**
	 * Per-node listener table; hookupToNative adds this node to it only when callbacks are enabled
	 * and the node is not disconnected.
	 */
	private Hashtable listeners = new Hashtable();
	private static String constructorClass = "norvavel.netica.Node";
	private static boolean constructorClassHasBeenSet = false;
	/**
	 * Cache of State objects keyed by state index. It is built lazily in state(int) and dropped
	 * whenever state indexes can shift.
	 */
	private Hashtable states = null;


//CONSTRUCTORS
    /** Constructs a new node with states dynamically assigned.  */
    public Node(String nodeName, int numStates, Net net)
        throws NeticaException {

			// The native node must exist and any native error must be raised before this Java
			// object is bound to it.
			long nodePtr = NETICA.NewNode_bn (nodeName, numStates, net.netPtr);
		    net.parentEnv.testForError();
			hookupToNative(nodePtr, net);
    }


//  A second way   of   creating   a   node   is   with   a   list   of   state
//  names.  The states are any names separated by the delimeters
//             ,<spaces><tabs>;:.(){}[]>

   
    /** Constructs a new node with states manually assigned.  */
    public Node(String nodeName, String stateNames, Net net)
        throws NeticaException {
			// The state count comes from the same delimiters setStateNames accepts. For example,
			// "low, medium high" gives 3 tokens, so the node gets 3 states.
			int num_states = ( new java.util.StringTokenizer(stateNames, ",< \t;:.(){}[]>")).countTokens ();
			long nodePtr = NETICA.NewNode_bn (nodeName, num_states, net.netPtr);
		    net.parentEnv.testForError();
		    hookupToNative(nodePtr, net);
		    // Naming has to wait until hookupToNative has set nodePtr and parentEnv; before that
		    // the native call would get a zero pointer.
		    setStateNames(stateNames);
	}


	/**
	 * getNodeFromPtr and setConstructorClass call this through newInstance. The node is unusable
	 * until hookupToNative gives it a pointer.
	 */
	public Node()
	throws NeticaException{}


	/**
	 * Binds this object to an existing native node. parentEnv has to be set before getKind and
	 * testForError run, because both use it.
	 */
	void hookupToNative(long nodePtr,Net net)
	throws NeticaException{ 
			parentNet = net;
			parentEnv=parentNet.parentEnv;
			this.nodePtr=nodePtr;
			// Once registered, getNodeFromPtr returns this same object for the pointer instead of
			// creating another wrapper.
			NETICA.SetJavaApiNode_bn(nodePtr, this);

			// Disconnected nodes never get this node as a listener, so they receive no delete
			// callback through it.
			if(getKind() != DISCONNECTED_NODE)
			{
			  parentEnv.testForError();
			  if(useCallbacks)
				addListener(this);
			}
	
      		   parentEnv.testForError();

		   Util.log("NETICA: created Node: " + getName());				
	}


    /**
     * The native side calls this when a node is deleted. Only events on this node are acted on;
     * events on other objects are reported in devel mode and ignored.
     */
    void onDeleteCallback(NeticaEvent nev)
		throws NeticaException{
			Util.log("Node.onDeleteCallback() called.\n");

			//only events on this node itself are handled
								if(nev.getObject()!=this){

									if (Util.devel){
									   System.out.println(" *** WARNING *** NETICA_J. Node.onDeleteCallback().  Notified of event on object I'm not listening to:  " +
											   " event.id="+nev.getKind() +
										    "    Event was on object" +
										    nev.getObject());
								    }
								    return;
								} else {
									removeListener(this);
									Util.log(" *** Node:onDeleteCallback SUCCESS!!");
									// A zero pointer marks the node as deleted; delete() and
									// finalize() both test for it.
									this.nodePtr = 0;
								}
		}

	void assertNodeIsViable()
		throws NeticaException{
			assertIsViable();
		 }

    //Reuses the Java node attached to the native node, or creates one of the configured class
    static Node getNodeFromPtr(long nodePtr, Net net)
        throws NeticaException {
			// If a Java node is already bound to the pointer, it is returned, so repeated lookups
			// give the identical object.
			Node node = NETICA.GetJavaApiNode_bn(nodePtr);
		    if (node==null) {
		    	try {
			        Class c;
			        // Precedence: an Environ-level override wins, then a class set through
			        // setConstructorClass, then the Environ's default node class.
			        if(net.getEnviron().isNodeClassOverridden())
			        	c=net.getEnviron().getNodeClass();
			        else
			        if(constructorClassHasBeenSet)
			        	c = Class.forName(Node.getConstructorClass());
			        else
			        	c=net.getEnviron().getNodeClass();	
		            // The chosen class must have a no-argument constructor. Every reflection
		            // failure is reported as error 6000.
		            node = (Node) c.newInstance(); 
                } catch (Exception e) {
                	throw new NeticaException(6000, "Internal error during Node construction.");
                }
               // A node built by reflection is not usable until hookupToNative runs.
               node.hookupToNative(nodePtr,net);
		    } else if (Util.devel){
                System.out.println ("**** SUCCESSFULLY reusing a Node, YIPPEE!!!");
		    }
           return node;
    }


    /** Return action set for this node */
    public Value action(){
		// A new Value is built on every call and replaces the field.
		action=new Value(this,2);
		return action;
    }


    /** Add parent node */
    public int addLink(Node parent)
        throws NeticaException
    {
          int retval;
        // A null parent is rejected before its pointer is read.
        if(parent==null)
            throw new NeticaException("PARENT NODE is NULL!");
    	retval = NETICA.AddLink_bn(parent.nodePtr, nodePtr);
    	if(parentEnv==null)
    	   throw new NeticaException("PARENT ENVIRON is NULL!");
    	parentEnv.testForError();
    	return retval;
    }
    

    public void addToNodeset(String nset)
		throws NeticaException{
       	    NETICA.AddNodeToNodeset_bn(nodePtr, nset);
    	    parentEnv.testForError();

	}


	/**
	 * Add states to the specified Node.
	 * 
	 * @param firstState Index where the new states are inserted.
	 * @param stateNames Names for the new states.
	 * @param numStates Number of states to add.
	 * @param value Value passed for the new states.
	 * @throws NeticaException If there is an error from the native engine.
	 */
	public void addStates(int firstState, String stateNames, int numStates, double value)
  		throws NeticaException{
	    	NETICA.AddNodeStates_bn(nodePtr, firstState, stateNames, numStates, value);
	    	parentEnv.testForError();
		}

	 
	/**
	 * Calculate the state of the node.
	 * 
	 * @return int The calculated state
	 * @throws NeticaException If there is an error from the native engine.
	 */
	public int calcState()
			throws NeticaException {
		int state = NETICA.CalcNodeState_bn(nodePtr);
		parentEnv.testForError();
		return state;
	}
	 
	/**
	 * Calculate the value of the node.
	 * 
	 * @return double The calculated value
	 * @throws NeticaException If there is an error from the native engine.
	 */
	public double calcValue()
			throws NeticaException {
		double d = NETICA.CalcNodeValue_bn(nodePtr);
		parentEnv.testForError();
		return d;
	}


	/**
	 * delete this node from the net.
	 * 
	 * @throws NeticaException If there is an error from the native engine.
	 */
	public void delete()
			throws NeticaException {
				// Zero means the native node is already gone, for example through
				// onDeleteCallback. On Android this is silently ignored; elsewhere it is error
				// 6005.
				if(nodePtr == 0){
					   if(Environ.isAndroid)
						   return;
					   
					   throw new NeticaException(
				                    6005,
				                    "Node.delete(): Native node was already deleted."
				                         );
				}
				
				// The name is read first because it cannot be fetched once the native node is
				// deleted.
				String name = getName();
				NETICA.DeleteNode_bn(nodePtr);
				 parentEnv.testForError();
				 Util.log("NETICA: deleted Node: "+ name);
	}
	 
	public void deleteLink(int parentIndex)
			throws NeticaException {
		NETICA.DeleteLink_bn(parentIndex,nodePtr);
		parentEnv.testForError();
	}

	/**
     * Remove the tables for the node.
     * @throws NeticaException If there is an error from the native engine.
     */
	public void deleteTables()
			throws NeticaException {
		NETICA.DeleteNodeTables_bn(nodePtr);
		 parentEnv.testForError();
	}
	 
	/**
     * Generate a node table from the node's equation.
     * @throws NeticaException If there is an error from the native engine.
     */
	public void equationToTable(int trials,boolean eachLevel,boolean showResults)
			throws NeticaException {
		NETICA.EquationToTable_bn(nodePtr,trials,eachLevel,showResults);
		parentEnv.testForError();
	}

	 
	/**
     * Fade the node's CPT by the given amount.
	 * @throws NeticaException If there is an error from the native engine.
     */
	public void fadeCPTable(double fadeLevel) 
			throws NeticaException {
		NETICA.FadeCPTable_bn(nodePtr,fadeLevel);
		parentEnv.testForError();
	}


	@Override
	public void finalize()
	throws NeticaException{
		   // Only clears the pointer; the native node is not deleted here.
		   if(nodePtr==0)return;
		   nodePtr=0;
	}

    /** Return finding set for this node */
    public Value finding(){
		finding=new Value(this,1);
		return finding;
    }

	/**
     * Get the belief array for the node. 
     */
	public float[] getBeliefs()
	throws NeticaException{
		float[] beliefs = NETICA.GetNodeBeliefs_bn(nodePtr);
		parentEnv.testForError();
		return beliefs;
	}
	 

    /**
     * Get the belief of the node for a particular state. */
	public float getBelief(String stateName)
			throws NeticaException {
		// The state is resolved before the beliefs are fetched, so an unknown state name throws
		// before any native belief call.
		int state = state(stateName).getIndex();
		float[] beliefs = NETICA.GetNodeBeliefs_bn(nodePtr);
		parentEnv.testForError();
		return beliefs[state];
	 }
	 
	 
	/**
     * Get the children of this node.
     */
    public NodeList getChildren()
	throws NeticaException{
		long nodelistPtr = NETICA.GetNodeChildren_bn(nodePtr);
		parentEnv.testForError();
		return new NodeList(nodelistPtr,parentNet);
    }

    public static String getConstructorClass() {
		return constructorClass;
    }

	/**
     * Get the node's whole probability table.
     * @throws NeticaException If there is an error from the native engine.
     */
	public float[] getCPTable(float[] table) 
		throws NeticaException{
		// A null parent-state array asks for the whole table, not a single row.
		float retTable[] = NETICA.GetNodeProbs_bn(nodePtr, null, table);
		parentEnv.testForError();
		return retTable;
	}

    /**
     * Get the value of the node's probability/occurrence table for a particular set
     * of parent discrete states.
     * @param parentStates int array of indexes of parent states
     * @param table probability/occurrence table to fill
     * @return float[] probability/occurrence table for state
     * @throws NeticaException If there is an error from the native engine.
     */
	public float[] getCPTable(int[] parentStates, float[] table) 
			throws NeticaException {
		float retTable[] = NETICA.GetNodeProbs_bn(nodePtr, parentStates, table);
		parentEnv.testForError();
		return retTable;
	 }
	 

    /**
     * Get the value of the node's probability table for a particular set 
     * of parent states.
     * @param parentStates List of parent states to query
     */
	public float[] getCPTable(String parentStates, float[] table) 
		throws NeticaException{
		// Names become parent-state indexes, and "*" becomes EVERY_STATE. A null or empty string
		// becomes null, which gives the whole table.
		return getCPTable(parentStatesToIndexes(parentStates), table);
		
	}


 
	/**
     * Get the equation for a node.
     * 
     * @throws NeticaException If there is an error from the native engine.
     */
	public String getEquation()
    	throws NeticaException{
			String s= NETICA.GetNodeEquation_bn(nodePtr);
			parentEnv.testForError();
			return s;
	}


	/**
     * Get the expected utility of each action at this node.
     * @return an array of float-point numbers.
     */
	public float[] getExpectedUtils()
	throws NeticaException{
		float[] returnArray = NETICA.GetNodeExpectedUtils_bn(nodePtr);
		parentEnv.testForError();
		return returnArray;
    }

    /**
     * Calculate the expected value of the node.
     * If given, the array receives the expected value and then the standard deviation.
     */
	public double getExpectedValue(double expectedValueAndStdDev[]) 
	throws NeticaException{
		// A one-element array receives the standard deviation from the native call.
		double[] stdDev=new double[1];
		double expectedValue;
		expectedValue=NETICA.GetNodeExpectedValue_bn(nodePtr,stdDev, null,null);
		parentEnv.testForError();
		// A null array is allowed. A one-element array gets only the expected value; the second
		// element gets the standard deviation.
		if (expectedValueAndStdDev!=null) {
	    	if (expectedValueAndStdDev.length>0)
	    		expectedValueAndStdDev[0]=expectedValue;
		    if (expectedValueAndStdDev.length>1)
		    	expectedValueAndStdDev[1]=stdDev[0];
		}
		return expectedValue;
	}

	/**
 	* Get the experience of a node for specific parent outcomes.
 	* @param parentStates as in methods which operate on probTables
 	* @param out receives the experience in its first element; a new array is made if null or empty
	* @return experience of parent state
	* @throws NeticaException
  */
	public double[] getExperTable(int[] parentStates, double[] out)
	throws NeticaException {
		// A non-empty out array is reused, and only its first element is written. Otherwise a new
		// one-element array is returned.
		if (out != null && out.length != 0) {
	    	out[0] = NETICA.GetNodeExperience_bn(nodePtr, parentStates);
	    	parentEnv.testForError();
	    	return out;
		} else out = new double[]{NETICA.GetNodeExperience_bn(nodePtr, parentStates)};
		parentEnv.testForError();
		return out;
	}

	/**
     * Get the input node index for an input name.
     */
    public int getInputIndex(String name)
	throws NeticaException{
    	int index=NETICA.InputNamed_bn(name,nodePtr);
        parentEnv.testForError();
        return index;
    }

    /**
     * Get the input node name for an index.
     */
    public String getInputName(int index)
	throws NeticaException{
        String name = NETICA.GetNodeInputName_bn(nodePtr,index);
        parentEnv.testForError();
        return name;
    }

 

	public int getKind()
	throws NeticaException{
    	// For example, a native kind of 3 becomes 203, DECISION_NODE.
    	int kind = NETICA.GetNodeKind_bn(nodePtr);
        parentEnv.testForError();
        //maps the native kind onto the *_NODE constants
        return kind+200;
	}
 
	/**
     * Get the levels that represent node's states.
     * @throws NeticaException If there is an error from the native engine.
     */
	public double[] getLevels()
	throws NeticaException{
		double[] returnArray = NETICA.GetNodeLevels_bn(nodePtr);
		parentEnv.testForError();
		return returnArray; 
    }

    /**
     * Get the Net this Node is associated with.
     */
    public Net getNet() {
	    return parentNet;
    }

	 
	/**
     * Get the number of states of the node.
     * @throws NeticaException If there is an error from the native engine.
     */
	public int getNumStates()
	throws NeticaException{
		int numberStates = NETICA.GetNodeNumberStates_bn(nodePtr);
		parentEnv.testForError();
		return numberStates;
    }

	/**
     * Get a list of the node's parents.
     */
    public NodeList getParents()
	throws NeticaException{
    	long nodelistPtr = NETICA.GetNodeParents_bn(nodePtr);
		parentEnv.testForError();
		return new NodeList(nodelistPtr,parentNet);
    }
 
	/**
   	* Get the real value of the node's function table for a particular set 
   	* of parent discrete states.
   	* The value is stored in the first element of out; a new array is made if out is null or empty.
	* @throws NeticaException If there is an error from the native engine.
    */
	public double[] getRealFuncTable(int[] parentStates, double[] out)
	throws NeticaException {
	    double[] result;
	    // Same convention as getExperTable: a non-empty out array is filled in place; otherwise a
	    // new one-element array is returned.
	    if (out != null && out.length != 0) {
	    	out[0] = NETICA.GetNodeFuncReal_bn(nodePtr, parentStates);
	    	parentEnv.testForError();
	    	return out;
	    } else result=new double[]{NETICA.GetNodeFuncReal_bn(nodePtr, parentStates)};
		parentEnv.testForError();
		return result; 
	 }

    /**
     * Find the nodes with the given relation to this node and put them in list.
     */
	public void getRelatedNodes(NodeList list,String relations)
	throws NeticaException{
	   // The native call fills the list's own pointer. The Java list is then rebuilt from that
	   // pointer so the two agree.
	   long p=list.getNodeListPtr(parentNet);
	   NETICA.GetRelatedNodes_bn(p,relations,nodePtr);
	   parentEnv.testForError();	 	 
	   NodeList nl = new NodeList(p,parentNet);
	   parentEnv.testForError();
	   // The list is cleared first so that its old Java contents are fully replaced by what the
	   // native side returned.
	   list.removeAllElements();
	   list.addAll(nl);
    }

	/**
     * Get the state index of the node's function table for a particular set
     * of parent states.
     * The value is stored in the first element of out; a new array is made if out is null or empty.
     */
	public int[] getStateFuncTable(int[] parentStates, int[] out)
	throws NeticaException{
		int[] result;
		// A non-empty out array is filled in place; otherwise a new one-element array is returned.
		if (out != null && out.length != 0){
	    	out[0]= NETICA.GetNodeFuncState_bn(nodePtr, parentStates);
	    	parentEnv.testForError();
	    	result=out;
		} else
			result=new int[]{NETICA.GetNodeFuncState_bn(nodePtr, parentStates)};
		parentEnv.testForError();
		return result;
    }
	 
	/**
     * Get the type of the node; one of CONTINUOUS_TYPE, DISCRETE_TYPE or TEXT_TYPE.
     */
	public int getType()
	throws NeticaException{
		// The native type is shifted by 100. For example, native 2 becomes 102, DISCRETE_TYPE.
		int type = NETICA.GetNodeType_bn(nodePtr);
		parentEnv.testForError();
		return type+100;
    }
	 
	public boolean hasTable(boolean complete[]) 
	throws NeticaException{
	   // A null array is passed through; an array of length zero is rejected before the native
	   // call.
	   if(complete!=null && complete.length<1)
	     throw (new NeticaException("Parameter complete[] to Node.hasTable() is null or of zero length."));
	   boolean value=NETICA.HasNodeTable_bn(nodePtr, complete);
	   parentEnv.testForError();
	   return value;
    }

	public boolean isBeliefUpdated()
		throws NeticaException{
	 		boolean update = NETICA.IsBeliefUpdated_bn(nodePtr);
			parentEnv.testForError();
			return update;
    }
	         
	public boolean isDeterministic()
			throws NeticaException {
				 
			boolean isDeter = NETICA.IsNodeDeterministic_bn(nodePtr);
			parentEnv.testForError();
			return isDeter;
	 }

	 
	//***   Check if node is in a nodeset.
	public boolean isInNodeset(String nset)
			throws NeticaException {
				boolean inNSet = NETICA.IsNodeInNodeset_bn(nodePtr, nset);
				parentEnv.testForError();
				return inNSet;
				 
	}
	 
	//***   Check if this node has the given relation to other.
 	public boolean isRelated(String relation,Node other)
	throws NeticaException {
		boolean result = NETICA.IsNodeRelated_bn(getNodePtr(),relation,other.getNodePtr());
		parentEnv.testForError();
		return result;
	}
 
	//***   Translate Parent states from String to int indexes
	public int[] parentStatesToIndexes(String parentStates)
	throws NeticaException {
		return Node.stringToStates(parentStates, getParents());
	}

	//***   Remove a node from a nodeset.
    public void removeFromNodeset(String nset) 
        throws NeticaException
    {
        NETICA.RemoveNodeFromNodeset_bn(nodePtr, nset);
        parentEnv.testForError ();
    }


 
	//***   Reorder node's states.
	public void reorderStates(int[] reorderStates)
			throws NeticaException {
		// The array must have exactly one entry per state. For example, a 3-state node needs a
		// 3-element array.
		int numStates = getNumStates();
		if (reorderStates.length != numStates)
		    throw(new NeticaException("The Number of states supplied in the reordered states array ("+reorderStates.length+") "
		                             +"does not match the number of states for this node ("+ numStates +")."));
		NETICA.ReorderNodeStates_bn(nodePtr, reorderStates);
		parentEnv.testForError();
		//cached State objects no longer match the indexes
		states=null;
	}
	  
	//***   "reverse" link between the node and it's parent.
	public void reverseLink(Node parent)
			throws NeticaException {
		NETICA.ReverseLink_bn(parent.nodePtr,nodePtr);
		parentEnv.testForError();
	}
	 
/**
 * Set the class used to create Java nodes for native nodes.
 * @throws NeticaException - if the class can't be found, has no default
 *      constructor or doesn't extend norvavel.netica.Node
 */
public static void setConstructorClass(final String constructorClass)
		throws NeticaException {
			Class testClass;
			Class nodeSuper;
			try {
			      // Three checks run in order: the class can be loaded, it can be instantiated
			      // with no arguments, and it extends Node.
			      testClass=Class.forName(constructorClass);
			      nodeSuper=Class.forName("norvavel.netica.Node");
			} catch (Exception exc){
			      throw new NeticaException(6001,"The class "+constructorClass +" could not be found on the classpath.");
			}
			try {
			 testClass.newInstance();
			}
			catch (Exception exc){
			      throw new NeticaException(6002,"The class "+constructorClass +" does not have a default construtor.");
			}
			
			if(!nodeSuper.isAssignableFrom(testClass))
				throw new NeticaException(6002,constructorClass +" is not an extension of norvavel.netica.Node");
			
			// Both statics are set only after every check has passed. From then on getNodeFromPtr
			// uses this class unless the Environ overrides it.
			Node.constructorClass=constructorClass;
			Node.constructorClassHasBeenSet=true;

}

	//***   Set table for a particular set of parent states.
	public void setCPTable(int[] parentStates, float[] table) 
			throws NeticaException {
		NETICA.SetNodeProbs_bn(nodePtr, parentStates, table);
		parentEnv.testForError();
	 }
	 
	//***   Set table for a particular set of parent states, using their names instead
	//***   of their indexed numbers.
	public void setCPTable(String parentStates, float[] table) 
		throws NeticaException{
			setCPTable(parentStatesToIndexes(parentStates), table);
	 }
	 
 	//***   Set the entire table of this node.
 	public void setCPTable(float[] table) 
			throws NeticaException{
		NETICA.SetNodeProbs_bn(nodePtr, null, table);
		parentEnv.testForError();
	}

	//***   Associate an equation with a node.
	public void setEquation(String eqStr)
			throws NeticaException {
		NETICA.SetNodeEquation_bn(nodePtr, eqStr);
        parentEnv.testForError();
	}

 
	//***   Set experience for a particular set of parent states.
	public void setExperTable(int[] parentStates, double experience)
	throws NeticaException{
	    // The array needs one entry per parent. For example, a node with 2 parents needs exactly 2
	    // indexes.
	    int currentNumParents=getNumParents();
	    if (parentStates.length!=currentNumParents)
	      throw new NeticaException("The parentStates array is of length "+parentStates.length
	                                    +", but the number of parents for this node is "+ currentNumParents
	                                                        +"; the two must be identical.");
	    NETICA.SetNodeExperience_bn(nodePtr, parentStates, experience);
	    parentEnv.testForError();
	}
	 
	private int getNumParents()
	throws NeticaException{
		return getParents().size(); 
	}

	//***   Set experience for every combination of parent states.
	public void setExperTable(double experience)
	throws NeticaException{
		int currentNumParents=getNumParents();
	    // Every entry is EVERY_STATE. For example, 2 parents give {-5, -5}, which covers every
	    // parent combination. With no parents the array is empty.
	    int[] parentStates=new int[currentNumParents];
	    for (int k=0;k<currentNumParents;k++) 
	    	parentStates[k]=EVERY_STATE;
	
	    NETICA.SetNodeExperience_bn(nodePtr, parentStates, experience);
	    parentEnv.testForError();
	    
	}

	//***   Assign a node's input name.
	public void setInputName(int inputIndex, String name)
			throws NeticaException { 
		NETICA.SetNodeInputName_bn(nodePtr, inputIndex, name);
		parentEnv.testForError();
	}

	public void setKind(int kind)
			throws NeticaException {
				// Only 201 through 205 are accepted; 200 is subtracted to get the native kind, so
				// NATURE_NODE is sent as 1.
				if(kind<NATURE_NODE || kind>DISCONNECTED_NODE)
				  throw (new NeticaException("Invalid kind; must be one of: NATURE_NODE, CONSTANT_NODE,"
		                          +" DECISION_NODE, UTILITY_NODE, or DISCONNECTED_NODE."));
				NETICA.SetNodeKind_bn (nodePtr, kind-200);
		        parentEnv.testForError();
	}

	 
	/**
	 * Set the levels that represent node's states.
	 * @param levels for type DISCRETE the number of states is passed as count,
	 *               otherwise one less than the length of the array;
	 *               null removes the levels.
	 * @throws NeticaException If there is an error from the native engine.
	 */
	public void setLevels(double levels[])
		throws NeticaException{
 				// The count passed to the native call depends on the case. Null removes the levels
 				// and sends 0. A discrete node always sends its number of states, whatever the
 				// array length. Any other type sends length - 1, so {0, 10, 20, 30} sends 3.
 				int cnt = 0;
				if (levels == null)
					cnt = 0; // undo level definition
				else if (getType() == Node.DISCRETE_TYPE)
					cnt = getNumStates(); // defined levels for discrete
				else
					cnt = levels.length - 1; // continuous
				NETICA.SetNodeLevels_bn(nodePtr,cnt,levels);
				parentEnv.testForError();
	 	}


	//***   Assign the entry of the node's real function table
	//***   for one particular set of parent states.
	public void setRealFuncTable(int[] parentStates, double value) 
		throws NeticaException{
	    NETICA.SetNodeFuncReal_bn (nodePtr, parentStates, value);
	    parentEnv.testForError();
	}


	//***   Same thing but for functions that result in discrete values.
	public void setStateFuncTable(int parentStates[], int state) 
			throws NeticaException {
				NETICA.SetNodeFuncState_bn (nodePtr, parentStates, state);
				parentEnv.testForError();
	 }

	 
	//***   Assign names to the discrete states of a node.
	public void setStateNames(String stateNames)
			throws NeticaException {
				NETICA.SetNodeStateNames_bn(nodePtr, stateNames);
				parentEnv.testForError();
	}

	  //***   Switch a node's parent for a new one; null passes a null native parent.
	  public void switchParent(int index,Node parent)           
				throws NeticaException {  
	   // A null parent is sent as a zero native pointer rather than dereferenced.
	   if(parent==null)      
	       NETICA.SwitchNodeParent_bn(index, nodePtr, 0L);  
	   else  
		     NETICA.SwitchNodeParent_bn(index, nodePtr,parent.nodePtr);  
	    parentEnv.testForError();  
	    
	   }  


	  /**
	   * Return the VisualNode of this node, creating it on first use.
	   * @throws NeticaException
	   */
	  public VisualNode visual()
		throws NeticaException {
			   if(visual==null)
				  {
				   visual=new VisualNode(this);
			   }
		return  visual;
	  }
	  
	  /**
	   * Change the node's delay information.
	   * @param input is the matching parent#
	   */
	public void setInputDelay(int input, int delay, String delayText)
			throws NeticaException {
				NETICA.SetNodeInputDelay_bn(nodePtr,input, delay, delayText);
				 parentEnv.testForError();
	}


	public void setPersistance(int persistence, String persistenceText)
			throws NeticaException {
				NETICA.SetNodePersistance_bn(nodePtr,persistence, persistenceText);
				 parentEnv.testForError();
	}


/*
 *                 [Value related]
 */


	public void enterFinding(int state)
	  throws NeticaException{
		  // Each of these finding helpers goes through finding(), which replaces the cached Value
		  // on every call.
		  finding().enterState(state);
	 }

	public void enterFinding(String state)
	  throws NeticaException{
		  finding().enterState(state);
    }

	/**
     * Convenience method for repetitive user calls.
     */
	public void enterFindingNot(int state)  
	   throws NeticaException{
		finding().enterStateNot(state);
    }


	
    /**
     * Convenience method for repetitive user calls
     */
	public void enterValue(double value)  //real value
		throws NeticaException{
		finding().enterReal(value);
    }	 

	public void enterLikelihood(float[] llh)
		throws NeticaException{
		finding().enterLikelihood(llh);
	}
	 
        /**
         * Get the state finding entered for the node.
         */
    public int getFinding()
    	throws NeticaException{
        return finding().getState();
    }

	public float[] getLikelihood()
		throws NeticaException
	{
		float[] fdngs = finding().getLikelihood(null);
	return fdngs;
	}


	 
	/**
     * Get the real value entered as finding for the node.
     */
	public double  getValueEntered()
		throws NeticaException{
		return finding().getReal();
	}

	/**
     * Clear findings associated with the node.
     */
	public void  retractFindings()
		throws NeticaException{
        finding().clear();
	}
	
	
//*                   [local methods]
   
    //"*" stands for EVERY_STATE; other tokens are state names of the matching parent
    static int[] stringToStates(final String parentStatesStr, NodeList parentList)
	throws NeticaException{
	        // Null or empty input gives null, which means the whole table rather than one row.
	        if (parentStatesStr == null || parentStatesStr.length() == 0) return null;
		    java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(parentStatesStr, ",< \t;:.(){}[]>");
	        // Tokens match parents by position. For example, "high,*" gives {index of "high" in
	        // the first parent, EVERY_STATE}.
	        int[] parentStatesIndexes = new int[tokenizer.countTokens()];
	        int count = 0;
	        for (; tokenizer.hasMoreTokens(); ++count) {
		          String nextToken = tokenizer.nextToken();
		          if (nextToken.equals("*")) {
		        	    parentStatesIndexes[count] = Node.EVERY_STATE;
			        } else {
		        	    Node parent_i = (Node) parentList.get(count);
		        	    parentStatesIndexes[count] = parent_i.state(nextToken).getIndex();
		          }
	        }
	        return parentStatesIndexes;
	}
    
    //State objects are cached per index
    public State state(int stateIndex) throws NeticaException
    {
        final int numStates = getNumStates();
    	// Nodes that report no states are rejected, as are indexes outside 0..numStates-1.
    	if (numStates <= 0) throw new NeticaException("This node does not have discrete states");
   	    if (stateIndex < 0 || stateIndex >= numStates) throw new NeticaException("stateIndex is out of range 0.." + (numStates-1));
   	    Integer   statePos = new Integer(stateIndex);
   	    if (states == null) {
   	    	states = new Hashtable();
   	    } else {
   	    	// The same State object is returned for an index until reorderStates clears the cache.
   	    	final State alreadyCreatedState = (State) states.get(statePos);
   	    	if (alreadyCreatedState != null)
   	    		return alreadyCreatedState;
   	    }
   	    final State newState = new State(this, stateIndex);
   	    states.put(statePos, newState);
   	    return newState;
    }

    //A name of the form "s<index>" is accepted as a state index when no state has that name
    public State state(String stateName) throws NeticaException {
            // Native lookup by name comes first; UNDEF_STATE means no state has that name.
            final int stateIndex = NETICA.StateNamed_bn(stateName, nodePtr);
            parentEnv.testForError();
        if (stateIndex == UNDEF_STATE) {
	        // A name such as "s2" falls back to index 2. Parse errors and out-of-range indexes are
	        // swallowed, and the missing-name error is thrown instead.
	        if (stateName != null && stateName.length() > 1
		      && stateName.charAt(0) == 's') {
			        try {
				      return this.state(Integer.parseInt(stateName.substring(1)));
			        } catch (Exception e) {
			        }
	        }
	        throw new NeticaException("No state of this node has the name '" + stateName + "'");
        }
        return state(stateIndex);
    }
    
    
	long getNodePtr() throws NeticaException {
		// Unlike direct reads of the field, this checks that the node is still viable before
		// handing out the pointer.
		assertNodeIsViable();
		return nodePtr;
	}

}
