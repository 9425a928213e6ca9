/*
 * Creates a native sensitivity object from fromNode toward a node list, with a type from the
 * *_SENSV constants, and queries it for single nodes. The constructor takes its environment from
 * fromNode. finalize deletes the native object and zeroes the pointer.
 */
package norvavel.netica;

public class Sensitivity{
	
	public final static int ENTROPY_SENSV = 2;
	public final static int REAL_SENSV = 4;	
	public final static int VARIANCE_SENSV=256;
	/**
	 * Equals VARIANCE_SENSV plus REAL_SENSV: 256 + 4 = 260, the two flags combined.
	 */
	public final static int VARIANCE_OF_REAL_SENSV=260;
	
	long sensitivityPtr;
	Environ parentEnv;
	
	public Sensitivity(Node fromNode,NodeList toNodeList, int type)
	throws NeticaException{
		parentEnv=fromNode.parentEnv;
		sensitivityPtr=NETICA.NewSensvToFinding_bn(fromNode.nodePtr, toNodeList.getNodeListPtr(), type);
		parentEnv.testForError();
	}

	public void finalize()
	throws NeticaException{
		// A zero pointer makes repeated finalize calls do nothing.
		if( sensitivityPtr == 0)
			return;
		NETICA.DeleteSensvToFinding_bn(sensitivityPtr);
		parentEnv.testForError();
		sensitivityPtr = 0;
	}
	
	/**
	 * Mutual information between the sensitivity's node and the given node.
	 */
	public double getMutualInfo(Node node)
	throws NeticaException{
		// Refuses to query once finalize has zeroed the pointer.
		if(sensitivityPtr==0)
		  throw new NeticaException(" sensitivityPtr == 0!!!!" );
		double result = NETICA.GetMutualInfo_bn(sensitivityPtr, node.nodePtr);
		parentEnv.testForError();
		return result;
	}
	
	public double getVarianceOfReal(Node  findingNode)
	throws NeticaException{
		double result = NETICA.GetVarianceOfReal_bn(sensitivityPtr, findingNode.nodePtr);
		parentEnv.testForError();
		return result;
	}

}
