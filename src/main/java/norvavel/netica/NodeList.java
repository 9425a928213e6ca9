package norvavel.netica;

import java.util.Vector;

/**
 * A list of Nodes, which Net and Node exchange with the native library
 * as native node lists.
 */
public class NodeList extends Vector
{
   Net net;

   /** Reads the nodes of a native node list. */
   NodeList(long nativeListPtr, Net net)
   throws NeticaException
   {
      this.net = net;
      int length = NETICA.LengthNodeList_bn(nativeListPtr);
      net.parentEnv.testForError();
      for (int i = 0; i < length; i++)
      {
         long nodePtr = NETICA.NthNode_bn(nativeListPtr, i);
         net.parentEnv.testForError();
         add(Node.getNodeFromPtr(nodePtr, net));
      }
   }

   /** Makes a new native list of these nodes; the caller deletes it. */
   long getNodeListPtr()
   throws NeticaException
   {
      return getNodeListPtr(net);
   }

   /** Makes a new native list of these nodes, for the given net. */
   long getNodeListPtr(Net net)
   throws NeticaException
   {
      long listPtr = NETICA.NewNodeList2_bn(size(), net.netPtr);
      for (int i = 0; i < size(); i++)
         NETICA.AddNodeToList_bn(((Node) get(i)).nodePtr, listPtr, i);
      net.parentEnv.testForError();
      return listPtr;
   }
} // class NodeList
