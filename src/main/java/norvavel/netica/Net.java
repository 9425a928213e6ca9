package norvavel.netica;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * A class representing a Bayesian belief network.
 */
public class Net extends General implements java.io.Serializable {

    /**
     * Used by getNetFromPtr only after setConstructorClass has succeeded.
     */
    private static String constructorClass = "norvavel.netica.Net";
    private static boolean constructorClassHasBeenSet = false;
    static int objectCount = 0;

    /**
     * Synchronized so concurrent constructors never get the same number.
     */
    static synchronized int newObjectCount() {
        return ++objectCount;
    }

    /**
     * Construct an empty belief network with no name or comment.
     *
     * @param env Environment containing Netica license
     *            information (required).
     */
    public Net(Environ env) throws NeticaException {
        // This locks the Class object of the runtime class, so subclasses lock their own class,
        // not Net.class. Creation is serialized per class.
        synchronized (getClass()) {

            if (env == null) {
                throw new NeticaException(6000,
                        "A null Environment was passed to the Net constructor.");
            }

            // The counter is pre-incremented, so the first unnamed net is "Unnamed_1" and the
            // third is "Unnamed_3".
            long newNetPtr = NETICA.NewNet_bn("Unnamed_" + newObjectCount(),
                    env.envPtr);
            // The error check runs before hookupToNative, so a failed NewNet_bn is never
            // registered or given a listener.
            env.testForError();
            hookupToNative(newNetPtr, env);
        }
    }

    /**
     * Construct an empty belief network with no name or comment.
     * Equivalent to Net(Environ.getDefaultEnviron());
     *
     */
    public Net() throws NeticaException {
        this(Environ.getDefaultEnviron());
    }


    /**
     * Constructs a net from a stored network file.
     * <p/>
     * This constructor will construct a net from a stream written by the write() method.
     *
     * @param stream the file stream to read from.
     * @throws NeticaException raised if an error is generated while reading.
     */
    public Net(Streamer stream) throws NeticaException {
        synchronized (getClass()) {
            // parentEnv is set first so the error check right after reading uses the stream's
            // environment.
            parentEnv = stream.parentEnv;
            int options = READNET_NO_WINDOW;
            netPtr = NETICA.ReadNet_bn(stream.streamPtr, options);
            parentEnv.testForError();
            hookupToNative(netPtr, parentEnv);
        }
    }

    /**
     * Constructs a copy of a net.
     * <p/>
     * This constructor will copy a net while changing the name or the
     * environment.
     *
     * @param net         The network to be duplicated.
     * @param name        The Name of the new Network.
     * @param parentEnv   The parent Environment of the new network.
     * @param asciiOption Options to be passed to the copy.
     */
    public Net(Net net, String name, Environ parentEnv, String asciiOption)
            throws NeticaException {
        synchronized (getClass()) {
            this.parentEnv = parentEnv;
            netPtr = NETICA.CopyNet_bn(net.netPtr, name, parentEnv.envPtr, asciiOption);
            // A copy can report its error in either the source or the target environment, so both
            // are checked.
            net.getEnviron().testForError();
            this.parentEnv.testForError();
            hookupToNative(netPtr, parentEnv);
        }
    }

    /**
     * This sets the fields before registering with the native side, so callbacks and lookups see a
     * usable object. Every constructor and the deserialization path go through here.
     */
    private void hookupToNative(long netPtr, Environ env) throws NeticaException {
        this.parentEnv = env;
        this.netPtr = netPtr;
        NETICA.SetJavaApiNet_bn(netPtr, this);
        // The delete listener lets onDeleteCallback zero netPtr when the native net is deleted
        // elsewhere.
        if (useCallbacks) {
            addListener(this);
        }
        env.testForError();
        // The name is logged only after the error check, because getName needs a live native net.
        Util.log("NETICA: created Net: " + getName());
    }


    /**
     * Saves the object.
     * This method writes the native net to the
     * ObjectOutputStream given, along with the constructor class
     * and object count stored in the net's user fields.
     *
     * @throws IOException    if the ObjectOutputStream threw an IOException.
     * @throws NeticaException if the net had already been deleted in Netica.
     */
    private void writeObject(ObjectOutputStream s)
            throws IOException, NeticaException {

        // set up parameters for readObject routine:
        user().setString("netConstructorClass4353115",
                this.constructorClass);

        // The count travels with the serialized net so readObject can restore it.
        user().setObject("netObjectCount4353115", new Integer(objectCount));

        // Since this Streamer wraps an OutputStream, write() copies the native contents into the
        // ObjectOutputStream. getFileName() may be null if the net was never saved or loaded.
        Streamer streamer = new Streamer(s, getFileName(), parentEnv);
        write(streamer);
        streamer.flush();
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException, NeticaException {

        // the Streamer closes its InputStream: keep the caller's stream open
        Streamer streamer = new Streamer(new java.io.FilterInputStream(s) {
            public void close() {
            }
        }, "temp.neta", parentEnv);

        // Deserialization does not run a constructor, so the native net is built through a
        // temporary Net and then taken over.
        Net tmpNet = new Net(streamer);
        streamer.flush();
        streamer.close();

        // take over the native net read into the temporary object
        hookupToNative(tmpNet.getNetPtr(), tmpNet.getEnviron());
        // objectCount and constructorClass are static, so reading one net resets both values for
        // every Net in this class loader. constructorClassHasBeenSet is left unchanged, so
        // getNetFromPtr uses the restored class name only if setConstructorClass has already run.
        this.objectCount
                = ((Integer) tmpNet.user().
                getObject("netObjectCount4353115")).intValue();
        this.constructorClass
                = tmpNet.user().
                getString("netConstructorClass4353115");
        // The two fields were read from tmpNet above and live on the same native net. Removing
        // them now stops the bookkeeping values from staying in the deserialized net's user
        // fields.
        user().removeField("netConstructorClass4353115");
        user().removeField("netObjectCount4353115");
        // the temporary object lets go of the native net
        if (useCallbacks) {
            // tmpNet registered itself as a listener in hookupToNative. Removing that listener
            // keeps delete events for this native net from reaching the discarded object.
            tmpNet.removeListener(tmpNet);
        }
        // Clearing the pointer detaches the temporary object from the native net that this object
        // now owns. A later finalize() on tmpNet then finds 0 and throws, or returns on Android,
        // instead of deleting the shared net. The garbage collector ignores exceptions thrown from
        // finalize().
        tmpNet.netPtr = 0;
    }

    /**
     * Callback method for objects that we want to be notified of deletions.
     */
    void onDeleteCallback(NeticaEvent event) throws NeticaException {
        // Events for any other object are logged and ignored, and this net's state is left
        // unchanged.
        if (event.getObject() != this) {
            Util.log(" *** WARNING *** NETICA_J. " +
                    "Net.onDeleteCallback().  Notified of event on object " +
                    "I'm not listening to:   event.id=" + event.getKind() +
                    "    Event was on object" + event.getObject());
            return;
        }
        // Once the native net is gone, the listener is removed and netPtr is set to 0, the same
        // marker finalize() uses for a deleted net.
        removeListener(this);
        Util.log(" *** INFO: Net set opaque ptr to 0;  was " + netPtr);
        if (Util.devel) {
            System.out.println(" *** NET:onDeleteCallback SUCCESS!!");
        }
        netPtr = 0;
    }


    /**
     * Find the Net for a given native net pointer, reusing the existing
     * Java object if there is one, otherwise constructing a new one.
     * Returns null if the lookup raises an error.
     */
    static Net getNetFromPtr(long netPtr, Environ parentEnv)
            throws NeticaException {
        Net net = null;
        try {
            // This returns the Java object registered by SetJavaApiNet_bn, so the same native net
            // keeps one wrapper. If no object is registered, it returns null and a new wrapper is
            // built below.
            net = NETICA.GetJavaApiNet_bn(netPtr);
            parentEnv.testForError();
        } catch (NeticaException e) {
            // Lookup errors are swallowed, and the caller gets null instead of an exception.
            // Callers such as getAllNets and expandTimeSeries can therefore receive null entries
            // or results.
            return null;
        }

        if (net == null) {
            try {
                //Create via default constructor
                Class createdClass =
                        parentEnv.isNetClassOverridden()
                                ? parentEnv.getNetClass()
                                : (constructorClassHasBeenSet)
                                ? Class.forName(getConstructorClass())
                                : parentEnv.getNetClass();
                // newInstance needs a public no-argument constructor. For Net that constructor
                // builds a fresh empty native net in the default environment, so the next line
                // deletes it before the wrapper is attached to the existing pointer.
                net = (Net) createdClass.newInstance();
                net.delete(); // the empty native net made by the constructor

                Util.log("constructed new net from ptr.");
            } catch (Exception ex) {
                throw new NeticaException(6000,
                        "Internal error during Net constuction: Invalid Class:"
                                + ex.getMessage());
            }
            net.hookupToNative(netPtr, parentEnv);
        } else {
            Util.log("**** SUCCESSFULLY reusing a Net, YIPPEE!!!");
        }
        return net;
    }


    void assertNetIsViable() throws NeticaException {
        assertIsViable();
    }

    /**
     * This checks viability first. Most other methods pass netPtr to Netica directly.
     */
    long getNetPtr() throws NeticaException {
        assertNetIsViable();
        return netPtr;
    }

    /**
     * Removes the nodes from the graph of the net.
     * <p>
     * After the operation, the nodeList will be empty.
     *
     * @param nodeList the nodes to remove from the net.
     */
    public void absorbNodes(NodeList nodeList) throws NeticaException {
        NETICA.AbsorbNodes_bn(nodeList.getNodeListPtr());
        // The Java list is emptied after the native absorption. The error check comes last, so the
        // list is cleared even when Netica reports an error.
        nodeList.clear();
        parentEnv.testForError();
    }

    /**
     * Alias for absorbNodes(final NodeList nodeList) since
     * the same action is performed.
     */
    public void absorb(NodeList nodeList) throws NeticaException {
        absorbNodes(nodeList);
    }

    /**
     * Compile the net.
     */
    public void compile() throws NeticaException {
        NETICA.CompileNet_bn(netPtr);
        parentEnv.testForError();
        Util.log("NETICA: compiled Net: " + getName());
    }

    /**
     * Change whether findings, formats, or results are cached on nodes.
     *
     * @param command    the caching command.
     * @param cacheTypes a string containing the types of data to control.
     * @param nodes      the optional nodes to control (or null if not used)
     * @return the result reported by Netica
     */
    public String controlCaching(String command, String cacheTypes, NodeList nodes)
            throws NeticaException {

        String results;
        results = NETICA.ControlNetCaching_bn(netPtr, command, cacheTypes,
                (nodes == null) ? 0 : nodes.getNodeListPtr());
        parentEnv.testForError();
        return results;
    }

    /**
     * Copy (duplicate) the specified nodes into this net, returning a NodeList of them.
     *
     * @param nodesToDup  the nodes to copy
     * @return a NodeList of the duplicated nodes.
     */
    public NodeList copyNodes(NodeList nodesToDup) throws NeticaException {
        if (nodesToDup == null) {
            throw new NeticaException(
                    "nodeList is null; cannot duplicate nodes.");
        }

        long dupPtr =
                NETICA.CopyNodes_bn(nodesToDup.getNodeListPtr(),
                        netPtr, null);
        parentEnv.testForError();
        NodeList dup = new NodeList(dupPtr, this);

        return dup;
    }

    /**
     * Create a custom report of the specified type.
     * The returned report is a string.
     *
     * @param nodesToUse the nodes the report operates on (null for none)
     * @param reportKind the type of report
     * @param settings   report specific settings, null will pass no options
     * @return result as a String
     */
    public String createCustomReport(NodeList nodesToUse,
                                     String reportKind,
                                     String settings)
            throws NeticaException {

        long nodeListPtr = ((nodesToUse == null) ? 0 : nodesToUse.getNodeListPtr());
        String reportStr =
                NETICA.CreateCustomReport_bn(netPtr, nodeListPtr,
                        reportKind, settings);

        parentEnv.testForError();
        return reportStr;
    }

    /**
     * Create a network from this template network, expanded to cover
     * a certain time range.
     *
     * @param numberOfCopies the number of copies
     * @param slice0Time     the first slice time
     * @param sliceZtime     the last slice time
     * @param netKind        the kind of net to produce
     * @return the expanded net
     */
    public Net expandTimeSeries(int numberOfCopies, double slice0Time,
                                double sliceZtime, String netKind)
            throws NeticaException {

        long expandedNetPtr = NETICA.ExpandNet_bn(netPtr, numberOfCopies,
                slice0Time,
                sliceZtime,
                netKind);
        parentEnv.testForError();

        Net expandedNet;
        // This can be null if the lookup of the expanded net's wrapper raised an error.
        expandedNet = getNetFromPtr(expandedNetPtr, parentEnv);
        parentEnv.testForError();
        return expandedNet;
    }

    /**
     * Deletes the native network.
     * <p/>
     * Throws if the native net was already deleted, except on Android,
     * where a repeated call is silently ignored.
     */
    @Override
    public void finalize() throws NeticaException {

        // netPtr is 0 after finalize(), after onDeleteCallback, or on a temporary net whose
        // pointer was handed over in readObject. A second delete() throws 6005 on every platform
        // except Android.
        if (netPtr == 0) {
            if (Environ.isAndroid) {
                return;
            }
            throw new NeticaException(6005,
                    "Net.delete(): Native net was already deleted.");
        }
        synchronized (getClass()) {
            // The name is read before deletion, because it cannot be fetched once the native net
            // is gone.
            String name = getName(); // for log only
            NETICA.DeleteNet_bn(netPtr);
            // The pointer is cleared before the error check. If that check throws, the object is
            // still marked deleted and is not deleted twice.
            netPtr = 0;
            parentEnv.testForError();
            Util.log("NETICA: deleted Net: " + name);
        }
    }


    /**
     * Generate random cases for nodes.
     *
     * @param nodeList      list of nodes to generate the case for (null for all nodes)
     * @param numCases      passed on to Netica
     * @param numSimSync    passed on to Netica
     * @param randGenerator The Generator to use (null for default)
     * @return the result code from Netica
     */
    public int generateRandomCase(NodeList nodeList, int numCases,
                                  double numSimSync, RandomGenerator randGenerator)
            throws NeticaException {

        NodeList nodesToUse;
        // A null nodeList means all nodes in the net.
        nodesToUse = (nodeList == null) ? this.getNodes() : nodeList;

        long newNodeListPtr = nodesToUse.getNodeListPtr();
        int returnCode
                = NETICA.GenerateRandomCase_bn(newNodeListPtr,
                numCases, numSimSync,
                (randGenerator == null ? 0 : randGenerator.randGenPtr));
        parentEnv.testForError();
        // The native list obtained above is deleted here, after the error check on the generation
        // call.
        NETICA.DeleteNodeList_bn(newNodeListPtr);
        parentEnv.testForError();
        return returnCode;
    }

    /**
     * Return a Vector of all nets in a particular environment.
     *
     * @param env the Environment to fetch the nets from.
     * @return the nets in the environment.
     */
    synchronized public static Vector getAllNets(Environ env)
            throws NeticaException {

        Vector allNets = new Vector();
        long thisPtr;
        Net thisNet;

        int n = 0;

        // Nets are fetched by index from 0 until GetNthNet_bn returns 0. An empty environment
        // gives an empty Vector. This static synchronized method locks Net.class.
        while ((thisPtr = NETICA.GetNthNet_bn(n++, env.envPtr)) != 0) {
            env.testForError();
            thisNet = getNetFromPtr(thisPtr, env);
            allNets.add(thisNet);
        }
        env.testForError();
        return allNets;
    }

    /**
     * Returns the nodesets of this net.
     *
     * @param includeNodes passed on to Netica
     * @return a String with the nodeset names
     */
    public String getAllNodesets(boolean includeNodes)
            throws NeticaException {
        String nodesets = NETICA.GetAllNodesets_bn(netPtr, includeNodes, 0);
        parentEnv.testForError();
        return nodesets;
    }

    /**
     * Get the auto update setting for the belief net.
     *
     * @return the auto update mode.
     */
    public int getAutoUpdate() throws NeticaException {
        int autoMode = NETICA.GetNetAutoUpdate_bn(netPtr);
        parentEnv.testForError();
        return autoMode;
    }


    /**
     * Get the name of the class used to construct nets from native pointers.
     * @return the fully qualified class name.
     */
    public static String getConstructorClass() {
        return constructorClass;
    }

    /**
     * Return the elimination order, or null if there is none.
     */
    public NodeList getElimOrder() throws NeticaException {

        long eliminationOrderPtr = NETICA.GetNetElimOrder_bn(netPtr);
        parentEnv.testForError();
        // A 0 pointer means the net has no elimination order.
        return (eliminationOrderPtr == 0) ? null
                : new NodeList(eliminationOrderPtr, this);
    }

    /**
     * Return the file name under which the program last saved or loaded the net.
     * <p/>
     * Returns null if the net has not been loaded from or saved to  a file.
     *
     * @return the file name under which the program last saved or loaded the net.
     */
    public String getFileName() throws NeticaException {
        String fileName = NETICA.GetNetFileName_bn(netPtr);
        parentEnv.testForError();
        // Netica reports "no file" as an empty string, which is returned as null.
        return (fileName.equals("")) ? null : fileName;
    }

    /**
     * Returns the probability of all findings.
     *
     * @return the joint probability of all findings
     */
    public double getFindingsProbability()
            throws NeticaException {

        double prob;
        prob = NETICA.FindingsProbability_bn(netPtr);
        parentEnv.testForError();
        return prob;
    }

    /**
     * Return the probability of nodes with the given states.
     *
     * @param nodeList The nodes to get the probability for.
     * @param states   The states of the nodes (in the same order).
     * @return The probability (between 0 and 1)
     */
    public double getJointProbability(NodeList nodeList, int[] states)
            throws NeticaException {

        long nodeListPtr = nodeList.getNodeListPtr();
        double prob = NETICA.JointProbability_bn(nodeListPtr, states);
        parentEnv.testForError();
        NETICA.DeleteNodeList_bn(nodeListPtr);
        parentEnv.testForError();
        return prob;
    }

    /**
     * Returns a most probable configuration of the given nodes.
     *
     * @param nodeList the nodes to return the most prob config.
     * @return The most probable config, one state per node.
     */
    public int[] getMostProbableConfig(NodeList nodeList)
            throws NeticaException {

        // The array has one slot per node. Netica fills it in the list's order.
        int[] config = new int[nodeList.size()];
        long nodeListPtr = nodeList.getNodeListPtr();
        NETICA.MostProbableConfig_bn(nodeListPtr, config, 0);
        parentEnv.testForError();
        NETICA.DeleteNodeList_bn(nodeListPtr);
        parentEnv.testForError();
        return config;
    }

    /**
     * Return the node with the specified name, or null if node does not exist.
     *
     * @param name Name of the node to get.
     * @return The node with the given name, or null if such a node
     *         does not exist in this net.
     */
    public Node getNode(String name)
            throws NeticaException {

        long nodePtr = NETICA.NodeNamed_bn(name, netPtr);
        parentEnv.testForError();
        // A 0 pointer means no node has that name.
        if (nodePtr == 0) {
            return null;
        }
        Node node = Node.getNodeFromPtr(nodePtr, this);
        parentEnv.testForError();
        return node;
    }

    /**
     * Return the node in this net for the given template name and time.
     * If there is no such node, null will be returned.
     *
     * @param name    template name
     * @param timeVal the time values (may be null)
     * @return the node in this net with the given name and times.
     */
    public Node getNodeAtTime(String name, double[] timeVal)
            throws NeticaException {

        long nodePtr = NETICA.GetNodeAtTime_bn(netPtr, name,
                timeVal,
                (timeVal == null ? 0 : timeVal.length));
        parentEnv.testForError();
        if (nodePtr == 0) {
            return null;
        }
        Node node = Node.getNodeFromPtr(nodePtr, this);
        parentEnv.testForError();
        return node;
    }

    /**
     * Returns list of nodes in this network.
     * name can be the name of a nodeset.
     *
     * @param name the nodeset to get the nodes under
     * @return a list of nodes in this network.
     */
    public NodeList getNodes(String name)
            throws NeticaException {

        long nodeListPtr = NETICA.GetNetNodes2_bn(netPtr, name);
        parentEnv.testForError();
        return new NodeList(nodeListPtr, this);
    }

    /**
     * same as Getting nodes with nodeset name specified as null
     * Returns list of all nodes in this network.
     *
     * @return a list of all nodes in this network.
     */
    public NodeList getNodes()
            throws NeticaException {
        // A null nodeset name selects all nodes in the net.
        long nodeListPtr = NETICA.GetNetNodes2_bn(netPtr, null);
        parentEnv.testForError();
        return new NodeList(nodeListPtr, this);
    }

    /**
     * Return the color set on the nodeset.
     *
     * @param name name the name of the nodeset to get the color of
     * @return the color of the nodeset
     */
    public Color getNodesetColor(String name)
            throws NeticaException {
        // a color of -1 only queries the current one
        int color = NETICA.SetNodesetColor_bn(name, -1, netPtr, 0);
        parentEnv.testForError();

        // The packed value is 0xRRGGBB. For example, 0x336699 gives red 51, green 102 and blue
        // 153. Alpha is not stored.
        Color retColor = new Color((color >> 16) & 0xFF,
                (color >> 8) & 0xFF,
                (color) & 0xFF);

        return retColor;
    }

    /**
     * Finds the nodes which have a particular relation to the ones in nodeSet.
     *
     * @param nodeSet      Input nodeset to find relation with.
     * @param relationship the relationship to be used
     * @param output       the results of the search
     */
    public void getRelatedNodes(NodeList nodeSet,
                                                 String relationship,
                                                 NodeList output)
            throws NeticaException {

        // Whatever output held before is discarded and replaced by the search result. It is not
        // appended to.
        long outputPtr = output.getNodeListPtr(this);
        parentEnv.testForError();

        long nodeSetPtr = nodeSet.getNodeListPtr();
        NETICA.GetRelatedNodesMult_bn(nodeSetPtr, relationship, outputPtr);
        parentEnv.testForError();
        NodeList retSet = new NodeList(outputPtr, this);
        parentEnv.testForError();
        //must empty the NodeList's ownlist and replace
        // with the new one:
        output.removeAllElements();
        output.addAll(retSet);

        return;
    }


    /**
     * Read cases into a net.
     * <p/>
     * findings are read from the stream.
     *
     * @param itemPosn        The file posn to read the item from, null means the next item.
     * @param stream          The stream to read the findings from.
     * @param nodeList        The nodes (columns) to read the findings for.
     * @param idNum           the id number of the case
     * @param weight          the frequency of the case
     */
    public void readFindings(long[] itemPosn,
                             Streamer stream,
                             NodeList nodeList,
                             long[] idNum,
                             double[] weight)
            throws NeticaException {

        // A null array is passed through to Netica, but a non-null array must have at least one
        // element.
        if (itemPosn != null && itemPosn.length == 0) {
            throw new NeticaException(
                    "Net.readFindings(): casePosn cannot be a zero length array.");
        }
        if (idNum != null && idNum.length == 0) {
            throw new NeticaException(
                    "Net.readFindings(): idNum cannot be a zero length array.");
        }
        if (weight != null && weight.length == 0) {
            throw new NeticaException(
                    "Net.readFindings(): freq  cannot be a zero length array.");
        }

        NodeList nodesToUse;
        nodesToUse = (nodeList == null) ? this.getNodes() : nodeList;
        long newNodeListPtr = nodesToUse.getNodeListPtr();

        // This overload always passes false for the states flag.
        NETICA.ReadNetFindings2_bn(itemPosn, stream.streamPtr,
                false,
                newNodeListPtr,
                idNum,
                weight);
        parentEnv.testForError();
        NETICA.DeleteNodeList_bn(newNodeListPtr);
        parentEnv.testForError();
    }

    /**
     * Read cases into a net.
     *
     * @param itemPosn        The file posn to read the item from, null means the next item.
     * @param stream          The stream to read the findings from.
     * @param states          flag passed on to Netica
     * @param nodeList        The nodes (columns) to read the findings for.
     * @param idNum           the id number of the case
     * @param weight          the frequency of the case
     */
    public void readFindings(long[] itemPosn,
                             Streamer stream,
                             boolean states,
                             NodeList nodeList,
                             long[] idNum,
                             double[] weight)
            throws NeticaException {

        if (itemPosn != null && itemPosn.length == 0) {
            throw new NeticaException(
                    "Net.readFindings(): casePosn cannot be a zero length array.");
        }
        if (idNum != null && idNum.length == 0) {
            throw new NeticaException(
                    "Net.readFindings(): idNum cannot be a zero length array.");
        }
        if (weight != null && weight.length == 0) {
            throw new NeticaException(
                    "Net.readFindings(): freq  cannot be a zero length array.");
        }

        NodeList nodesToUse;
        nodesToUse = (nodeList == null) ? this.getNodes() : nodeList;
        long newNodeListPtr = nodesToUse.getNodeListPtr();

        // This is the same as the overload above, except the states flag is passed through.
        NETICA.ReadNetFindings2_bn(itemPosn, stream.streamPtr,
                states,
                newNodeListPtr,
                idNum,
                weight);
        parentEnv.testForError();
        NETICA.DeleteNodeList_bn(newNodeListPtr);
        parentEnv.testForError();
    }

    /**
     * Redoes an operation that was "undone".
     *
     * @param sequence the sequence to use for redoing.
     * @return the status returned by Netica.
     */
    public int redoOperation(double sequence)
            throws NeticaException {
        int status = NETICA.RedoNetOper_bn(this.netPtr, sequence);
        parentEnv.testForError();
        return status;
    }

    /**
     * Reorders the nodesets.
     *
     * @param newNodesetOrder The new order the nodesets will be in.
     */
    public void reorderNodesets(String newNodesetOrder)
            throws NeticaException {
        NETICA.ReorderNodesets_bn(this.netPtr, newNodesetOrder, 0);
        parentEnv.testForError();
        return;
    }

    /**
     * Report the junction tree and return it as a String.
     *
     * @return the junction info as a string
     */
    public String reportJunctionTree()
            throws NeticaException {
        // This string is the report-kind specification handed to createCustomReport. No nodes or
        // settings are passed.
        String report = createCustomReport(null, "[[Net.JunctionTreeTable(TextFormat)]]", null);
        return report;
    }

    /**
     * Clears findings in net
     */
    public void retractFindings()
            throws NeticaException {
        NETICA.RetractNetFindings_bn(this.netPtr);
        parentEnv.testForError();
        return;
    }

    /**
     * Revise Net's CPTs by cases read from an InputStream.
     * <p/>
     * If nodeList is null, then default to all nodes.
     *
     * @param stream           the stream holding the cases
     * @param fileName         the name given to the stream
     * @param nodeList         the nodes in the net to revise. default=all
     * @param knowledgeEquivSS weight passed on to Netica
     */
    void reviseCPTsByCaseFile(InputStream stream,
                              String fileName,
                              NodeList nodeList,
                              double knowledgeEquivSS)
            throws NeticaException {
        // The temporary Streamer wraps the caller's InputStream and is finalized once the revision
        // is done.
        Streamer streamer = new Streamer(stream,
                fileName, parentEnv);
        reviseCPTsByCaseFile(streamer, nodeList, knowledgeEquivSS);
        streamer.finalize();
    }

    /**
     * Revise Net's CPTs by cases in a stream.
     * <p/>
     * If nodeList is null, then default to all nodes.
     *
     * @param stream           the stream holding the cases
     * @param nodeList         the nodes in the net to revise. default=all
     * @param knowledgeEquivSS weight passed on to Netica
     */
    public void reviseCPTsByCaseFile(Streamer stream,
                              NodeList nodeList,
                              double knowledgeEquivSS)
            throws NeticaException {
        // A null nodeList means all nodes in the net.
        if (nodeList == null) {
            nodeList = this.getNodes();
        }
        long nodeListPtr = nodeList.getNodeListPtr();
        NETICA.ReviseCPTsByCaseFile_bn(stream.streamPtr,
                nodeListPtr,
                0,
                knowledgeEquivSS);
        parentEnv.testForError();
        NETICA.DeleteNodeList_bn(nodeListPtr);
        parentEnv.testForError();

        return;

    }

    /**
     * Revise Net's CPTs from net's findings.
     * <p/>
     * If nodeList is null,then default to all nodes.
     *
     * @param nodeList          nodes to learn for
     * @param knowledgeEquivSS  weight passed on to Netica
     */
    public void reviseCPTsByFindings(NodeList nodeList,
                                     double knowledgeEquivSS)
            throws NeticaException {
        if (nodeList == null) {
            nodeList = this.getNodes();
        }
        long nodeListPtr = nodeList.getNodeListPtr();
        NETICA.ReviseCPTsByFindings_bn(nodeListPtr,
                0,
                knowledgeEquivSS);
        parentEnv.testForError();
        NETICA.DeleteNodeList_bn(nodeListPtr);
        parentEnv.testForError();
        return;
    }


    /**
     * Set the auto update mode of the net.
     *
     * @param mode the auto update mode
     */
    public void setAutoUpdate(int mode)
            throws NeticaException {
        NETICA.SetNetAutoUpdate_bn(this.netPtr, mode);
        parentEnv.testForError();
    }

    /**
     * Tells netica to use a certain class when constructing nets from ptrs.
     *
     * @param theClass the Class name fully qualified i.e. "outerPackage.package.Net"
     * @throws NeticaException raised in case the classname cannot be resolved
     *                         or is not an extension of Net.
     */
    public static void setConstructorClass(String theClass)
            throws NeticaException {
        Class test = null;
        Class test2 = null;
        try {
            test = Class.forName(theClass);
            //test that its a net:
            test2 = Class.forName("norvavel.netica.Net");
        } catch (Exception ex) {
            throw new NeticaException(6001,
                    "The class " + theClass + " could not be found on the classpath.");
        }
        // isAssignableFrom also accepts Net itself, not only subclasses.
        if (!test2.isAssignableFrom(test)) {
            throw new NeticaException(6002,
                    theClass + " is not an extension of norvavel.netica.Net");
        }
        // This only takes effect in getNetFromPtr when the environment does not override the net
        // class.
        constructorClass = theClass;
        constructorClassHasBeenSet = true;
    }

    /**
     * Set a new elimination order.
     *
     * @param elimOrder set the elimination order (null to clear it)
     */
    public void setElimOrder(NodeList elimOrder)
            throws NeticaException {
        if (elimOrder == null) {
            // A 0 pointer clears the elimination order.
            NETICA.SetNetElimOrder_bn(this.netPtr, 0);
        } else {
            long elimOrderPtr = elimOrder.getNodeListPtr();
            NETICA.SetNetElimOrder_bn(this.netPtr, elimOrderPtr);
            parentEnv.testForError();
            // The native list is deleted after the set call and its error check.
            NETICA.DeleteNodeList_bn(elimOrderPtr);
        }
        parentEnv.testForError();
    }

    /**
     * Set the color for the node set.
     *
     * @param name  the nodeset name to that should have its color set
     * @param clr the color to set it to
     */
    public void setNodesetColor(String name, java.awt.Color clr)
            throws NeticaException {

        // The color is packed as 0xRRGGBB. For example, Color(51,102,153) becomes 0x336699, which
        // is 3368601. Alpha is dropped.
        int color =
                (clr.getRed() << 16 |
                        clr.getGreen() << 8 |
                        clr.getBlue());
        NETICA.SetNodesetColor_bn(name, color, netPtr, 0);
        parentEnv.testForError();

    }


    /**
     * Sets the number of network Undos to keep.
     *
     * @param maxSteps    the maximum number of undos to keep.
     * @param cacheBits   passed on to Netica
     * @param undoCommand passed on to Netica
     */
    public void setNumUndosKept(int maxSteps, double cacheBits, String undoCommand)
            throws NeticaException {
        NETICA.SetNetNumUndos_bn(netPtr, maxSteps, cacheBits, undoCommand);
         parentEnv.testForError();
    }

    /**
     * Sets the random generator used by this net.
     *
     * @param generator the generator used by the net (null for default).
     * @param setAsTemp if true, the generator is marked private to this net.
     */
    public void setRandomGenerator(RandomGenerator generator,
                                   boolean setAsTemp)
            throws NeticaException {
        NETICA.SetNetRandomGen_bn(netPtr,
                (generator == null)
                        ? 0 : generator.randGenPtr,
                setAsTemp);
        // The generator is marked private only when setAsTemp is true and a generator was given.
        if (setAsTemp && generator != null) {
            generator.isPrivate = true;
        }
        parentEnv.testForError();
    }

    /**
     * Return the size of this compiled network.
     *
     * @return the size of the compiled network
     */
    public double sizeCompiled()
            throws NeticaException {
        double size = NETICA.SizeCompiledNet_bn(netPtr, 0);
        parentEnv.testForError();
        return size;
    }

    /**
     * Uncompile the net.
     */
    public void uncompile()
            throws NeticaException {
        NETICA.UncompileNet_bn(netPtr);
        parentEnv.testForError();
        Util.log("NETICA: uncompiled Net: " + getName());
    }

    /**
     * Undoes the last operation.
     *
     * @param sequence passed on to Netica
     * @return the status returned by Netica.
     */
    public int undoLastOperation(double sequence)
            throws NeticaException {
        int status = NETICA.UndoNetLastOper_bn(this.netPtr, sequence);
        parentEnv.testForError();
        return status;
    }

    /**
     * Writes a Net to a stream.
     * <p/>
     * If the Streamer wraps an OutputStream, the written contents are
     * copied to it.
     *
     * @param stream The stream to write this net to.
     */
    public void write(Streamer stream) throws NeticaException {

        NETICA.WriteNet_bn(netPtr, stream.streamPtr);
        parentEnv.testForError();
        // Only Streamers backed by an OutputStream get a copy. This is how writeObject's output
        // reaches the ObjectOutputStream.
        if (stream.outputStream != null) {
            // copy the native stream contents into the user's OutputStream:
            byte[] bytes = NETICA.GetStreamContents_ns(stream.streamPtr);
            parentEnv.testForError();
            try {
                // An IOException is turned into a NeticaException, and the original exception's
                // message is not kept.
                stream.outputStream.write(bytes);
            } catch (IOException ex) {
                throw new NeticaException(
                        "Streamer(OutputStream, Environ): IOException writing OutputStream");
            }
        }
    }

    /**
     * Writes findings to a stream.
     *
     * @param stream         the stream to write to.
     * @param nodeList       the nodes to write findings for (null for all nodes)
     * @param idNum          the id number of the case
     * @param freq           the frequency of the case
     * @return the value returned by Netica.
     */
    public long writeFindings(Streamer stream,
                              NodeList nodeList,
                              long idNum,
                              double freq)
            throws NeticaException {
        // A null nodeList means all nodes in the net.
        if (nodeList == null) {
            nodeList = this.getNodes();
        }
        long nodeListPtr = nodeList.getNodeListPtr();
        long numSamplesWritten
                = NETICA.WriteNetFindings_bn(nodeListPtr,
                stream.streamPtr,
                idNum,
                freq);
        parentEnv.testForError();
        NETICA.DeleteNodeList_bn(nodeListPtr);
        parentEnv.testForError();

        return numSamplesWritten;
    }


    /**
     * Deletes the native net.  Same as finalize().
     */
    public void delete() throws NeticaException {
        // Calling delete() twice throws 6005, except on Android.
        finalize();
    }

    /**
     * Duplicate the specified nodes, returning a nodeList pointing to them.
     * Same as copyNodes().
     */
    public NodeList duplicateNodes(NodeList nodeList)
            throws NeticaException {
        return copyNodes(nodeList);
    }

    /**
     * Alias for readFindings.
     *
     * @see #readFindings
     */
    public void readCase(long[] casePosn,
                         Streamer caseStream,
                         NodeList nodeList,
                         long[] idNum,
                         double[] weight)
            throws NeticaException {
        readFindings(casePosn, caseStream, nodeList, idNum, weight);
    }

    /**
     * Write a case to a stream.  Same as writeFindings().
     */
    public long writeCase(NodeList nodeList,
                          Streamer caseStream,
                          long idNum,
                          double freq)
            throws NeticaException {
        return writeFindings(caseStream, nodeList, idNum, freq);
    }


    public static final int BELIEF_UPDATE = 256;
    public static final long FIRST_CASE = -15;
    public static final long NEXT_CASE = -14;
    public static final long NO_MORE_CASES = -13;
    public static final int DEFAULT_SAMPLING = 0;
    public static final int JOIN_TREE_SAMPLING = 1;
    public static final int FORWARD_SAMPLING = 2;

    static final int READNET_NO_VISUAL_INFO = 0;
    /**
     * This is the read option used by the Streamer constructor.
     */
    static final int READNET_NO_WINDOW = 0x00000010;
    static final int READNET_MINIMIZED_WINDOW = 0x00000030;
    static final int READNET_REGULAR_WINDOW = 0x00000070;

    /**
     * A value of 0 means there is no native net, either not yet attached or already deleted.
     */
    long netPtr;        // pointer to the native-space object
    private Object userData;

}
