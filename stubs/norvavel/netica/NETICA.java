/*
 * STAND-IN for the native Netica engine.  In the real product the class NETICA
 * is the JNI face of a native belief-net library, which cannot be had here.
 * This pure-Java class takes its place: one static method for each call that
 * the sources make, doing the same jobs with plain, exact methods of its own
 * (inference by enumeration of the joint distribution, see NativeJoint), with
 * helpers beside it in this folder.  It is not Netica and runs without a
 * licence.  Conventions: every pointer is a handle into its own table (0 is
 * none); a bad call records an error in the environment and returns 0, null
 * or false, as the engine does.  Calls made by the garbage collector (the
 * finalize() methods, on the JVM's finalizer thread) are ignored: the
 * stand-in deletes its objects when the program asks, or when the
 * environment closes.
 */
package norvavel.netica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NETICA
{
   static final String VERSION_TEXT = "Pure-Java stand-in 5.20 of Netica, without the native library";
   static final String DELIMITERS = ",< \t;:.(){}[]>";
   static final String JUNCTION_TREE_REPORT = "[[Net.JunctionTreeTable(TextFormat)]]";

   static final HashMap handles = new HashMap();
   static long nextHandle = 1;

   // the one environment and its settings
   static long envPtr = 0;
   static ArrayList errors = new ArrayList();
   static ArrayList nets = new ArrayList();
   static char delimChar = '\t', missingChar = '*';
   static int checking = Environ.REGULAR_CHECK;
   static double memoryLimit = 1e9;
   static HashMap concurrency = new HashMap();
   static long envRandGen = 0;

   static class Err
   {
      int number;
      String message;
   }

   static class Sensv
   {
      NativeNode query;
      ArrayList nodes;
      int what;
   }

   static class LearnerState
   {
      int method, maxIters = 1000;
      double maxTol = 1e-5;
   }

   private NETICA()
   {
   }

   //========================================== handles and errors

   static long register(Object o)
   {
      long h = nextHandle++;
      handles.put(Long.valueOf(h), o);
      return h;
   }

   /** Records an error in the environment and returns ret. */
   static Object fail(Object ret, String message)
   {
      if (envPtr != 0)
      {
         Err e = new Err();
         e.number = 1000 + errors.size();
         e.message = message;
         errors.add(Long.valueOf(register(e)));
      }
      return ret;
   }

   /** Whether the garbage collector's finalizer thread makes the call. */
   static boolean finalizing()
   {
      return Thread.currentThread().getName().equals("Finalizer");
   }

   static Object get(long h, Class c, String what)
   {
      if (finalizing())
         return null;
      Object o = handles.get(Long.valueOf(h));
      if (o == null || !c.isInstance(o))
         return fail(null, "The " + what + " given (" + h + ") does not exist or was deleted");
      return o;
   }

   static NativeNet net(long h)
   {
      return (NativeNet) get(h, NativeNet.class, "net");
   }

   static NativeNode node(long h)
   {
      return (NativeNode) get(h, NativeNode.class, "node");
   }

   static ArrayList list(long h)
   {
      return (ArrayList) get(h, ArrayList.class, "node list");
   }

   static NativeStream stream(long h)
   {
      return (NativeStream) get(h, NativeStream.class, "stream");
   }

   static long newList(java.util.Collection nodes)
   {
      return register(new ArrayList(nodes));
   }

   /** The net of a list's nodes, or null (with no error) for an empty list. */
   static NativeNet netOf(ArrayList nodes)
   {
      return nodes.isEmpty() ? null : ((NativeNode) nodes.get(0)).net;
   }

   static boolean badName(String name, String what)
   {
      if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]*") || name.length() > General.NAME_MAX)
      {
         fail(null, "Illegal " + what + " name '" + name + "': a letter, then letters, digits or "
            + "underscores, at most " + General.NAME_MAX + " characters");
         return true;
      }
      return false;
   }

   static float[] toFloats(double[] d)
   {
      float[] f = new float[d.length];
      for (int i = 0; i < d.length; i++)
         f[i] = (float) d[i];
      return f;
   }

   //========================================== environment

   public static long NewNeticaEnviron_bn(String license)
   {
      handles.clear();
      errors.clear();
      nets.clear();
      concurrency.clear();
      delimChar = '\t';
      missingChar = '*';
      checking = Environ.REGULAR_CHECK;
      memoryLimit = 1e9;
      // The licence string is ignored in this stub, so the environment always runs fully. Netica
      // without a valid licence runs in a limited mode that caps the size of the nets it handles.
      envPtr = register("environment");
      envRandGen = register(new long[] { 1 });
      return envPtr;
   }

   public static int InitNetica_bn(long env, String[] mesg)
   {
      if (env != envPtr || env == 0)
      {
         mesg[0] = "No environment to initialize";
         return -1;
      }
      mesg[0] = VERSION_TEXT + ": it runs without a licence";
      return 0;
   }

   public static int CloseNetica_bn(long env, String[] mesg)
   {
      if (finalizing())
         return -1;
      for (Object o : new ArrayList(nets))
         DeleteNet_bn(((NativeNet) o).id);
      handles.clear();
      errors.clear();
      envPtr = 0;
      mesg[0] = "Closed the stand-in's environment";
      return 0;
   }

   public static int GetNeticaVersion_bn(long env, String[] mesg)
   {
      mesg[0] = VERSION_TEXT;
      return 520;
   }

   /**
    * The body is empty in this stub, so the language argument has no effect and messages keep the
    * wording written in this class. Netica uses this call to choose the language of its messages.
    */
   public static void SetLanguage_ns(long env, String language)
   {
   }

   public static double GetInfinityDbl_ns()
   {
      return Double.POSITIVE_INFINITY;
   }

   public static double GetUndefDbl_ns()
   {
      return -1e300;
   }

   public static int enumeratedTypesMatch_javaApi(int a, double infinity, double undef, int b, char c,
      int d, int e, int f, int g, int h, int i, int j, int learning)
   {
      double[] given = { a, infinity, undef, b, c, d, e, f, g, h, i, j, learning };
      double[] own = { 0x28, GetInfinityDbl_ns(), GetUndefDbl_ns(), 0xffffffff, 0xffff, 0xb8, 0x1c,
         0x15d1, -0xb4, -0x25, -0x1cd, 0x0c2c, 2 * 1 + 3 * 3 + 5 * 4 };
      for (int k = 0; k < own.length; k++)
         if (given[k] != own[k])
            return k + 1;
      return 0;
   }

   public static void TestFaultRecovery_ns(long env, int i)
   {
      fail(null, "Test error " + i);
      ((Err) handles.get(errors.get(errors.size() - 1))).number = i;
   }

   public static long GetError_ns(long env, int severity, long after)
   {
      if (finalizing())
         return 0;
      int at = (after == 0) ? 0 : errors.indexOf(Long.valueOf(after)) + 1;
      return (at > 0 || after == 0) && at < errors.size() ? ((Long) errors.get(at)).longValue() : 0;
   }

   public static void ClearErrors_ns(long env, int severity)
   {
      if (finalizing())
         return;
      for (Object h : errors)
         handles.remove(h);
      errors.clear();
   }

   public static String ErrorMessage_ns(long error)
   {
      Object e = handles.get(Long.valueOf(error));
      return (e instanceof Err) ? ((Err) e).message : "Unknown error " + error;
   }

   public static int ErrorNumber_ns(long error)
   {
      Object e = handles.get(Long.valueOf(error));
      return (e instanceof Err) ? ((Err) e).number : 0;
   }

   public static int ArgumentChecking_ns(int level, long env)
   {
      if (level != Environ.QUERY_CHECK)
         checking = level;
      return checking;
   }

   public static char SetCaseFileDelimChar_ns(char c, long env)
   {
      if (c != Environ.QUERY_CHAR_ns)
         delimChar = c;
      return delimChar;
   }

   public static char SetMissingDataChar_ns(char c, long env)
   {
      if (c != Environ.QUERY_CHAR_ns)
         missingChar = c;
      return missingChar;
   }

   public static double LimitMemoryUsage_ns(double bytes, long env)
   {
      if (bytes != -1)
         memoryLimit = bytes;
      return memoryLimit;
   }

   /**
    * The setting is only stored and echoed back in this stub; it changes nothing about how calls
    * run. Netica uses these options to control multithreaded use of an environment.
    */
   public static String ControlConcurrency_ns(long env, String option, String setting)
   {
      if (setting != null)
         concurrency.put(option, setting);
      Object v = concurrency.get(option);
      return (v == null) ? "" : (String) v;
   }

   //========================================== nets

   public static long NewNet_bn(String name, long env)
   {
      if (badName(name, "net"))
         return 0;
      NativeNet n = new NativeNet(name);
      n.id = register(n);
      nets.add(n);
      return n.id;
   }

   /** Sends a deletion event to the listeners of a native object. */
   static void fireDeletion(LinkedHashMap listeners, Object javaObj)
   {
      if (listeners == null)
         return;
      NeticaEvent event = new NeticaEvent(javaObj, 4);
      for (Object l : new ArrayList(listeners.values()))
         ((NeticaListener) l).eventOccurred(event);
   }

   /** Removes a node from its net and its children, after its deletion event. */
   static void dropNode(NativeNode n)
   {
      fireDeletion(n.listeners, n.javaObj);
      for (Object o : n.children())
      {
         NativeNode c = (NativeNode) o;
         if (c == n)
            continue;
         boolean[] drop = new boolean[c.parents.size()];
         for (int k = 0; k < drop.length; k++)
            drop[k] = c.parents.get(k) == n;
         c.dropInputs(drop);
      }
      n.net.nodes.remove(n);
      if (n.net.elimOrder != null)
         n.net.elimOrder.remove(n);
      handles.remove(Long.valueOf(n.id));
   }

   public static void DeleteNet_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      if (n == null)
         return;
      for (Object o : n.nodes)
      {
         NativeNode node = (NativeNode) o;
         fireDeletion(node.listeners, node.javaObj);
         handles.remove(Long.valueOf(node.id));
      }
      fireDeletion(n.listeners, n.javaObj);
      handles.remove(Long.valueOf(n.id));
      nets.remove(n);
   }

   public static long GetNthNet_bn(int n, long env)
   {
      return (n >= 0 && n < nets.size()) ? ((NativeNet) nets.get(n)).id : 0;
   }

   public static String GetNetName_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? null : n.name;
   }

   public static void SetNetName_bn(long netPtr, String name)
   {
      NativeNet n = net(netPtr);
      if (n != null && !badName(name, "net"))
      {
         n.change();
         n.name = name;
      }
   }

   public static String GetNetTitle_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? null : n.title;
   }

   public static void SetNetTitle_bn(long netPtr, String title)
   {
      NativeNet n = net(netPtr);
      if (n != null)
      {
         n.change();
         n.title = (title == null) ? "" : title;
      }
   }

   public static String GetNetComment_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? null : n.comment;
   }

   public static void SetNetComment_bn(long netPtr, String comment)
   {
      NativeNet n = net(netPtr);
      if (n != null)
      {
         n.change();
         n.comment = (comment == null) ? "" : comment;
      }
   }

   public static String GetNetIcon_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? null : n.icon;
   }

   public static void SetNetIcon_bn(long netPtr, String icon)
   {
      NativeNet n = net(netPtr);
      if (n != null)
         n.icon = (icon == null) ? "" : icon;
   }

   public static String GetNetFileName_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? null : n.fileName;
   }

   public static int GetNetAutoUpdate_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? 0 : n.autoUpdate;
   }

   public static int SetNetAutoUpdate_bn(long netPtr, int mode)
   {
      NativeNet n = net(netPtr);
      if (n == null)
         return 0;
      int old = n.autoUpdate;
      n.autoUpdate = mode;
      if ((mode & Net.BELIEF_UPDATE) != 0)
         n.stale = false;
      return old;
   }

   public static void SetJavaApiNet_bn(long netPtr, Net net)
   {
      NativeNet n = net(netPtr);
      if (n != null)
         n.javaObj = net;
   }

   public static Net GetJavaApiNet_bn(long netPtr)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? null : (Net) n.javaObj;
   }

   static long listen(Object owner, long handle, NeticaListener listener, int add)
   {
      if (owner == null)
         return 0;
      boolean isNet = owner instanceof NativeNet;
      LinkedHashMap map = isNet ? ((NativeNet) owner).listeners : ((NativeNode) owner).listeners;
      if (map == null)
      {
         map = new LinkedHashMap();
         if (isNet)
            ((NativeNet) owner).listeners = map;
         else
            ((NativeNode) owner).listeners = map;
      }
      if (add != -1)
      {
         map.remove(Long.valueOf(handle));
         return handle;
      }
      long h = nextHandle++;
      map.put(Long.valueOf(h), listener);
      return h;
   }

   public static long AddNetListener_bn(long netPtr, long handle, NeticaListener listener, int add)
   {
      return listen(net(netPtr), handle, listener, add);
   }

   public static long AddNodeListener_bn(long nodePtr, long handle, NeticaListener listener, int add)
   {
      return listen(node(nodePtr), handle, listener, add);
   }

   //========================================== net user fields and nodesets

   static byte[] userField(LinkedHashMap user, String name, int[] error)
   {
      byte[] b = (byte[]) user.get(name);
      error[0] = (b == null) ? -1 : 0;
      return b;
   }

   static void setUserField(LinkedHashMap user, String name, byte[] value, int length)
   {
      if (value == null)
         user.remove(name);
      else
         user.put(name, Arrays.copyOf(value, length));
   }

   static void nthUserField(LinkedHashMap user, int index, String[] name, byte[][] value, int[] error)
   {
      if (index < 0 || index >= user.size())
      {
         error[0] = -1;
         return;
      }
      String key = (String) new ArrayList(user.keySet()).get(index);
      name[0] = key;
      if (value != null)
         value[0] = (byte[]) user.get(key);
      error[0] = 0;
   }

   public static byte[] GetNetUserField_bn(long netPtr, String name, int[] error, int kind)
   {
      NativeNet n = net(netPtr);
      return (n == null) ? null : userField(n.user, name, error);
   }

   public static void SetNetUserField_bn(long netPtr, String name, byte[] value, int length, int kind)
   {
      NativeNet n = net(netPtr);
      if (n != null)
      {
         n.change();
         setUserField(n.user, name, value, length);
      }
   }

   public static void GetNetNthUserField_bn(long netPtr, int index, String[] name, byte[][] value,
      int[] error, int kind)
   {
      NativeNet n = net(netPtr);
      if (n != null)
         nthUserField(n.user, index, name, value, error);
   }

   public static void AddNodeToNodeset_bn(long nodePtr, String nodeset)
   {
      NativeNode n = node(nodePtr);
      if (n == null || badName(nodeset, "nodeset"))
         return;
      n.net.change();
      if (!n.net.nodesets.containsKey(nodeset))
         n.net.nodesets.put(nodeset, Integer.valueOf(-1));
      n.nodesets.add(nodeset);
   }

   public static void RemoveNodeFromNodeset_bn(long nodePtr, String nodeset)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.change();
         n.nodesets.remove(nodeset);
      }
   }

   public static boolean IsNodeInNodeset_bn(long nodePtr, String nodeset)
   {
      NativeNode n = node(nodePtr);
      return n != null && n.nodesets.contains(nodeset);
   }

   public static String GetAllNodesets_bn(long netPtr, boolean includeNodes, long vis)
   {
      NativeNet n = net(netPtr);
      if (n == null)
         return null;
      StringBuffer s = new StringBuffer();
      for (Object set : n.nodesets.keySet())
      {
         if (s.length() > 0)
            s.append(',');
         s.append(set);
         if (includeNodes)
            for (Object o : n.nodes)
               if (((NativeNode) o).nodesets.contains(set))
                  s.append(' ').append(((NativeNode) o).name);
      }
      return s.toString();
   }

   public static void ReorderNodesets_bn(long netPtr, String order, long vis)
   {
      NativeNet n = net(netPtr);
      if (n == null)
         return;
      LinkedHashMap sets = new LinkedHashMap();
      for (String set : order.split(","))
      {
         set = set.trim();
         if (!n.nodesets.containsKey(set))
         {
            fail(null, "No nodeset named '" + set + "'");
            return;
         }
         sets.put(set, n.nodesets.get(set));
      }
      n.change();
      sets.putAll(n.nodesets);
      n.nodesets = sets;
   }

   public static int SetNodesetColor_bn(String nodeset, int color, long netPtr, long vis)
   {
      NativeNet n = net(netPtr);
      if (n == null)
         return -1;
      if (color == -1)
      {
         Object c = n.nodesets.get(nodeset);
         return (c == null) ? ((Integer) fail(Integer.valueOf(-1), "No nodeset named '" + nodeset + "'")).intValue()
            : ((Integer) c).intValue();
      }
      if (badName(nodeset, "nodeset"))
         return -1;
      n.change();
      n.nodesets.put(nodeset, Integer.valueOf(color));
      return color;
   }

   //========================================== nodes

   public static long NewNode_bn(String name, int numStates, long netPtr)
   {
      NativeNet net = net(netPtr);
      if (net == null || badName(name, "node"))
         return 0;
      if (net.node(name) != null)
         return ((Long) fail(Long.valueOf(0), "The net already has a node named '" + name + "'")).longValue();
      if (numStates < 0)
         return ((Long) fail(Long.valueOf(0), "A node can't have " + numStates + " states")).longValue();
      net.restructure();
      NativeNode n = new NativeNode(net, name, numStates);
      net.nodes.add(n);
      n.id = register(n);
      return n.id;
   }

   public static void DeleteNode_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.restructure();
         dropNode(n);
      }
   }

   public static long NodeNamed_bn(String name, long netPtr)
   {
      NativeNet net = net(netPtr);
      NativeNode n = (net == null) ? null : net.node(name);
      return (n == null) ? 0 : n.id;
   }

   public static long GetNetNodes2_bn(long netPtr, String nodeset)
   {
      NativeNet net = net(netPtr);
      if (net == null)
         return 0;
      if (nodeset == null || nodeset.length() == 0)
         return newList(net.nodes);
      if (!net.nodesets.containsKey(nodeset))
         return ((Long) fail(Long.valueOf(0), "No nodeset named '" + nodeset + "'")).longValue();
      ArrayList members = new ArrayList();
      for (Object o : net.nodes)
         if (((NativeNode) o).nodesets.contains(nodeset))
            members.add(o);
      return newList(members);
   }

   public static int GetNodeKind_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? 0 : n.kind;
   }

   public static void SetNodeKind_bn(long nodePtr, int kind)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return;
      if (kind < 1 || kind > 5)
      {
         fail(null, "Unknown node kind " + kind);
         return;
      }
      n.net.restructure();
      n.kind = kind;
   }

   public static int GetNodeType_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? 0 : n.continuous ? 1 : 2;
   }

   public static int GetNodeNumberStates_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? 0 : n.numStates();
   }

   public static String GetNodeName_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? null : n.name;
   }

   public static void SetNodeName_bn(long nodePtr, String name)
   {
      NativeNode n = node(nodePtr);
      if (n == null || badName(name, "node") || name.equals(n.name))
         return;
      if (n.net.node(name) != null)
      {
         fail(null, "The net already has a node named '" + name + "'");
         return;
      }
      n.net.change();
      n.name = name;
   }

   public static String GetNodeTitle_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? null : n.title;
   }

   public static void SetNodeTitle_bn(long nodePtr, String title)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.change();
         n.title = (title == null) ? "" : title;
      }
   }

   public static String GetNodeComment_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? null : n.comment;
   }

   public static void SetNodeComment_bn(long nodePtr, String comment)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.change();
         n.comment = (comment == null) ? "" : comment;
      }
   }

   public static String GetNodeIcon_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? null : n.icon;
   }

   public static void SetNodeIcon_bn(long nodePtr, String icon)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
         n.icon = (icon == null) ? "" : icon;
   }

   public static int GetNodeLabel_bn(long nodePtr, String[] label, int length, String language)
   {
      if (node(nodePtr) != null && label != null)
         label[0] = "";
      return 0;
   }

   public static int GetNodeStateLabel_bn(long nodePtr, int state, String[] label, int length,
      String language)
   {
      if (stateOf(nodePtr, state) != null && label != null)
         label[0] = "";
      return 0;
   }

   /** The node, when the state index is in its range. */
   static NativeNode stateOf(long nodePtr, int state)
   {
      NativeNode n = node(nodePtr);
      if (n != null && (state < 0 || state >= n.numStates()))
         return (NativeNode) fail(null, "State " + state + " is out of range for node " + n.name);
      return n;
   }

   public static String GetNodeStateName_bn(long nodePtr, int state)
   {
      NativeNode n = stateOf(nodePtr, state);
      return (n == null) ? null : n.stateNames[state];
   }

   public static void SetNodeStateName_bn(long nodePtr, int state, String name)
   {
      NativeNode n = stateOf(nodePtr, state);
      if (n != null && (name == null || name.length() == 0 || !badName(name, "state")))
      {
         n.net.change();
         n.stateNames[state] = (name == null) ? "" : name;
      }
   }

   public static String GetNodeStateTitle_bn(long nodePtr, int state)
   {
      NativeNode n = stateOf(nodePtr, state);
      return (n == null) ? null : n.stateTitles[state];
   }

   public static void SetNodeStateTitle_bn(long nodePtr, int state, String title)
   {
      NativeNode n = stateOf(nodePtr, state);
      if (n != null)
      {
         n.net.change();
         n.stateTitles[state] = (title == null) ? "" : title;
      }
   }

   public static String GetNodeStateComment_bn(long nodePtr, int state)
   {
      NativeNode n = stateOf(nodePtr, state);
      return (n == null) ? null : n.stateComments[state];
   }

   public static void SetNodeStateComment_bn(long nodePtr, int state, String comment)
   {
      NativeNode n = stateOf(nodePtr, state);
      if (n != null)
      {
         n.net.change();
         n.stateComments[state] = (comment == null) ? "" : comment;
      }
   }

   /** State names split by the delimiters that Node counts with; null
    * after recording an error when one is illegal.
    */
   static String[] stateNames(String names)
   {
      StringTokenizer t = new StringTokenizer((names == null) ? "" : names, DELIMITERS);
      String[] s = new String[t.countTokens()];
      for (int i = 0; i < s.length; i++)
         if (badName(s[i] = t.nextToken(), "state"))
            return null;
      return s;
   }

   public static void SetNodeStateNames_bn(long nodePtr, String names)
   {
      NativeNode n = node(nodePtr);
      String[] s = stateNames(names);
      if (n == null || s == null)
         return;
      if (s.length != n.numStates())
      {
         fail(null, "Node " + n.name + " has " + n.numStates() + " states, but " + s.length + " names were given");
         return;
      }
      n.net.change();
      n.stateNames = s;
   }

   public static int StateNamed_bn(String name, long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
         for (int i = 0; i < n.numStates(); i++)
            if (n.stateNames[i].equals(name))
               return i;
      return Node.UNDEF_STATE;
   }

   //========================================== links

   /** Whether a directed path of undelayed links leads from a to b,
    * leaving out the direct link a to b when skipDirect.
    */
   static boolean path(NativeNode a, NativeNode b, boolean skipDirect)
   {
      ArrayList todo = new ArrayList();
      todo.add(a);
      LinkedHashSet seen = new LinkedHashSet();
      while (!todo.isEmpty())
      {
         NativeNode x = (NativeNode) todo.remove(todo.size() - 1);
         for (Object o : a.net.nodes)
         {
            NativeNode y = (NativeNode) o;
            for (int k = 0; k < y.parents.size(); k++)
               if (y.parents.get(k) == x && y != x && y.delay(k) == 0 && !(skipDirect && x == a && y == b))
               {
                  if (y == b)
                     return true;
                  if (seen.add(y))
                     todo.add(y);
               }
         }
      }
      return false;
   }

   public static int AddLink_bn(long parentPtr, long childPtr)
   {
      NativeNode p = node(parentPtr), c = node(childPtr);
      if (p == null || c == null)
         return -1;
      if (p.net != c.net)
         return ((Integer) fail(Integer.valueOf(-1), "A link can't join nodes of two nets")).intValue();
      if (c.parents.contains(p))
         return ((Integer) fail(Integer.valueOf(-1), "There already is a link from " + p.name + " to " + c.name)).intValue();
      if (p != c && path(c, p, false))
         return ((Integer) fail(Integer.valueOf(-1), "A link from " + p.name + " to " + c.name
            + " would close a cycle")).intValue();
      c.net.restructure();
      c.link(p);
      return c.parents.size() - 1;
   }

   static NativeNode input(int index, long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n != null && (index < 0 || index >= n.parents.size()))
         return (NativeNode) fail(null, "Node " + n.name + " has no input " + index);
      return n;
   }

   public static void DeleteLink_bn(int index, long childPtr)
   {
      NativeNode c = input(index, childPtr);
      if (c == null)
         return;
      c.net.restructure();
      boolean[] drop = new boolean[c.parents.size()];
      drop[index] = true;
      c.dropInputs(drop);
   }

   public static long GetNodeParents_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? 0 : newList(n.parents);
   }

   public static long GetNodeChildren_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? 0 : newList(n.children());
   }

   public static void SetNodeInputName_bn(long nodePtr, int index, String name)
   {
      NativeNode n = input(index, nodePtr);
      if (n != null && !badName(name, "input"))
      {
         n.net.change();
         n.inputNames.set(index, name);
      }
   }

   public static String GetNodeInputName_bn(long nodePtr, int index)
   {
      NativeNode n = input(index, nodePtr);
      return (n == null) ? null : (String) n.inputNames.get(index);
   }

   public static int InputNamed_bn(String name, long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? -1 : n.inputNames.indexOf(name);
   }

   public static void SetNodeInputDelay_bn(long nodePtr, int input, int delay, String text)
   {
      NativeNode n = input(input, nodePtr);
      if (n == null)
         return;
      if (delay < 0)
      {
         fail(null, "A delay can't be negative");
         return;
      }
      n.net.restructure();
      n.delays.set(input, Integer.valueOf(delay));
      n.delayTexts.set(input, text);
   }

   public static void SetNodePersistance_bn(long nodePtr, int persistence, String text)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.change();
         n.persistence = persistence;
         n.persistenceText = text;
      }
   }

   public static void SetJavaApiNode_bn(long nodePtr, Node node)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
         n.javaObj = node;
   }

   public static Node GetJavaApiNode_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? null : (Node) n.javaObj;
   }

   //========================================== node user fields

   public static byte[] GetNodeUserField_bn(long nodePtr, String name, int[] error, int kind)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? null : userField(n.user, name, error);
   }

   public static void SetNodeUserField_bn(long nodePtr, String name, byte[] value, int length, int kind)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.change();
         setUserField(n.user, name, value, length);
      }
   }

   public static void GetNodeNthUserField_bn(long nodePtr, int index, String[] name, byte[][] value,
      int[] error, int kind)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
         nthUserField(n.user, index, name, value, error);
   }

   //========================================== node lists

   public static long NewNodeList2_bn(int length, long netPtr)
   {
      return register(new ArrayList(Math.max(0, length)));
   }

   public static void AddNodeToList_bn(long nodePtr, long listPtr, int index)
   {
      NativeNode n = node(nodePtr);
      ArrayList l = list(listPtr);
      if (n != null && l != null)
         l.add(Math.min(Math.max(0, index), l.size()), n);
   }

   public static int LengthNodeList_bn(long listPtr)
   {
      ArrayList l = list(listPtr);
      return (l == null) ? 0 : l.size();
   }

   public static long NthNode_bn(long listPtr, int index)
   {
      ArrayList l = list(listPtr);
      if (l == null)
         return 0;
      if (index < 0 || index >= l.size())
         return ((Long) fail(Long.valueOf(0), "No node " + index + " in the list")).longValue();
      return ((NativeNode) l.get(index)).id;
   }

   public static void DeleteNodeList_bn(long listPtr)
   {
      if (list(listPtr) != null)
         handles.remove(Long.valueOf(listPtr));
   }

   //========================================== tables

   /** The node when it has states; else an error. */
   static NativeNode discrete(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n != null && n.numStates() == 0)
         return (NativeNode) fail(null, "Node " + n.name + " has no states");
      return n;
   }

   public static void SetNodeProbs_bn(long nodePtr, int[] parentStates, float[] probs)
   {
      NativeNode n = discrete(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      if (rows == null)
         return;
      int ns = n.numStates();
      if (probs == null || probs.length < (parentStates == null ? rows.length * ns : ns))
      {
         fail(null, "Too few probabilities for node " + n.name);
         return;
      }
      for (float f : probs)
         if (f < 0 || Float.isNaN(f))
         {
            fail(null, "Probability " + f + " is not allowed for node " + n.name);
            return;
         }
      n.net.change();
      for (int i = 0; i < rows.length; i++)
      {
         int from = (parentStates == null) ? i * ns : 0;
         n.probs[rows[i]] = Arrays.copyOfRange(probs, from, from + ns);
      }
   }

   public static float[] GetNodeProbs_bn(long nodePtr, int[] parentStates, float[] table)
   {
      NativeNode n = discrete(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      if (rows == null || rows.length == 0)
         return null;
      int ns = n.numStates(), count = (parentStates == null) ? rows.length : 1;
      float[] out = (table != null && table.length >= count * ns) ? table : new float[count * ns];
      for (int i = 0; i < count; i++)
         System.arraycopy(n.row(rows[i]), 0, out, i * ns, ns);
      return out;
   }

   public static void SetNodeFuncState_bn(long nodePtr, int[] parentStates, int state)
   {
      NativeNode n = discrete(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      if (rows == null || stateOf(nodePtr, state) == null)
         return;
      n.net.change();
      for (int r : rows)
      {
         n.probs[r] = new float[n.numStates()];
         n.probs[r][state] = 1;
      }
   }

   /** The state that a row gives with certainty, or -1. */
   static int certain(float[] row)
   {
      if (row != null)
         for (int i = 0; i < row.length; i++)
            if (row[i] == 1)
               return i;
      return -1;
   }

   public static int GetNodeFuncState_bn(long nodePtr, int[] parentStates)
   {
      NativeNode n = discrete(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      if (rows == null || rows.length == 0)
         return Node.UNDEF_STATE;
      int s = certain(n.probs[rows[0]]);
      if (s < 0)
         return ((Integer) fail(Integer.valueOf(Node.UNDEF_STATE), "That row of node " + n.name
            + " is not deterministic")).intValue();
      return s;
   }

   public static void SetNodeFuncReal_bn(long nodePtr, int[] parentStates, double value)
   {
      NativeNode n = node(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      if (rows == null)
         return;
      n.net.change();
      for (int r : rows)
         n.real[r] = value;
   }

   public static double GetNodeFuncReal_bn(long nodePtr, int[] parentStates)
   {
      NativeNode n = node(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      if (rows == null || rows.length == 0 || Double.isNaN(n.real[rows[0]]))
         return Environ.UNDEF_DBL;
      return n.real[rows[0]];
   }

   /** How many rows of the node's table are set. */
   static int rowsSet(NativeNode n)
   {
      int set = 0;
      for (int r = 0; r < n.probs.length; r++)
         if ((n.numStates() > 0) ? n.probs[r] != null : !Double.isNaN(n.real[r]))
            set++;
      return set;
   }

   public static boolean HasNodeTable_bn(long nodePtr, boolean[] complete)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return false;
      int set = rowsSet(n);
      if (complete != null)
         complete[0] = set == n.probs.length;
      return set > 0;
   }

   public static boolean IsNodeDeterministic_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n == null || rowsSet(n) < n.probs.length)
         return false;
      for (int r = 0; r < n.probs.length && n.numStates() > 0; r++)
         if (certain(n.probs[r]) < 0)
            return false;
      return true;
   }

   public static void DeleteNodeTables_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.change();
         n.clearTables();
      }
   }

   public static void SetNodeExperience_bn(long nodePtr, int[] parentStates, double experience)
   {
      NativeNode n = node(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      if (rows == null)
         return;
      if (experience < 0)
      {
         fail(null, "Experience can't be negative");
         return;
      }
      n.net.change();
      for (int r : rows)
         n.exper[r] = experience;
   }

   public static double GetNodeExperience_bn(long nodePtr, int[] parentStates)
   {
      NativeNode n = node(nodePtr);
      int[] rows = (n == null) ? null : n.rowsFor(parentStates);
      return (rows == null || rows.length == 0) ? Environ.UNDEF_DBL : n.exper[rows[0]];
   }

   public static void FadeCPTable_bn(long nodePtr, double degree)
   {
      NativeNode n = discrete(nodePtr);
      if (n == null)
         return;
      if (degree < 0 || degree > 1)
      {
         fail(null, "The degree of fading must be from 0 to 1");
         return;
      }
      n.net.change();
      for (int r = 0; r < n.probs.length; r++)
      {
         if (n.probs[r] != null)
            for (int i = 0; i < n.numStates(); i++)
               n.probs[r][i] = (float) ((1 - degree) * n.probs[r][i] + degree / n.numStates());
         n.exper[r] *= 1 - degree;
      }
   }

   public static void SetNodeLevels_bn(long nodePtr, int count, double[] levels)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return;
      int needed = n.continuous ? count + 1 : count;
      if (levels != null && count > 0 && levels.length < needed
         || !n.continuous && levels != null && count != n.numStates())
      {
         fail(null, "Wrong number of levels for node " + n.name);
         return;
      }
      boolean none = levels == null || count <= 0;
      if (n.continuous && n.numStates() != (none ? 0 : count))
      {
         n.net.restructure();
         n.setNumStates(none ? 0 : count);
      }
      else
         n.net.change();
      n.levels = none ? null : Arrays.copyOf(levels, needed);
   }

   public static double[] GetNodeLevels_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null || n.levels == null) ? null : (double[]) n.levels.clone();
   }

   public static void SetNodeEquation_bn(long nodePtr, String equation)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return;
      if (equation != null && equation.trim().length() > 0 && !NativeEquation.wellFormed(equation))
      {
         fail(null, "Malformed equation for node " + n.name + ": " + equation);
         return;
      }
      n.net.change();
      n.equation = (equation == null) ? "" : equation;
   }

   public static String GetNodeEquation_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? null : n.equation;
   }

   /**
    * The trials, eachLevel and showResults arguments are ignored in this stub, and the table is
    * built by NativeEquation alone. Netica uses the trial count to sample each table cell when the
    * equation involves continuous values.
    */
   public static void EquationToTable_bn(long nodePtr, int trials, boolean eachLevel, boolean showResults)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
         NativeEquation.toTable(n);
   }

   //========================================== findings

   public static void EnterFinding_bn(long nodePtr, int state)
   {
      NativeNode n = stateOf(nodePtr, state);
      if (n == null)
         return;
      n.net.findingsChange();
      n.retract();
      n.finding = state;
      n.like = new float[n.numStates()];
      n.like[state] = 1;
   }

   public static void EnterFindingNot_bn(long nodePtr, int state)
   {
      NativeNode n = stateOf(nodePtr, state);
      if (n == null)
         return;
      n.net.findingsChange();
      n.retract();
      n.finding = Node.NEGATIVE_FINDING;
      n.like = new float[n.numStates()];
      Arrays.fill(n.like, 1);
      n.like[state] = 0;
   }

   public static void EnterNodeValue_bn(long nodePtr, double value)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return;
      int state = n.stateOfValue(value);
      if (n.numStates() > 0 && state < 0)
      {
         fail(null, "No state of node " + n.name + " holds the value " + value);
         return;
      }
      if (state >= 0)
         EnterFinding_bn(nodePtr, state);
      else
      {
         n.net.findingsChange();
         n.retract();
      }
      n.value = value;
   }

   public static void EnterNodeLikelihood_bn(long nodePtr, float[] likelihood)
   {
      NativeNode n = discrete(nodePtr);
      if (n == null)
         return;
      float sum = 0;
      for (int i = 0; likelihood != null && i < likelihood.length; i++)
         sum += (likelihood[i] < 0) ? Float.NaN : likelihood[i];
      if (likelihood == null || likelihood.length != n.numStates() || !(sum > 0))
      {
         fail(null, "Bad likelihood vector for node " + n.name);
         return;
      }
      n.net.findingsChange();
      n.retract();
      n.finding = Node.LIKELIHOOD_FINDING;
      n.like = (float[]) likelihood.clone();
   }

   public static int GetNodeFinding_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? Node.NO_FINDING : n.finding;
   }

   public static float[] GetNodeLikelihood_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return null;
      if (n.like != null)
         return (float[]) n.like.clone();
      float[] ones = new float[n.numStates()];
      Arrays.fill(ones, 1);
      return ones;
   }

   public static double GetNodeValueEntered_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null || Double.isNaN(n.value)) ? Environ.UNDEF_DBL : n.value;
   }

   public static void RetractNodeFindings_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n != null)
      {
         n.net.findingsChange();
         n.retract();
      }
   }

   public static void RetractNetFindings_bn(long netPtr)
   {
      NativeNet net = net(netPtr);
      if (net == null)
         return;
      net.findingsChange();
      for (Object o : net.nodes)
         ((NativeNode) o).retract();
   }

   //========================================== compiling and belief updating

   public static void CompileNet_bn(long netPtr)
   {
      NativeNet net = net(netPtr);
      if (net == null)
         return;
      for (Object o : net.nodes)
      {
         NativeNode n = (NativeNode) o;
         for (int k = 0; k < n.parents.size(); k++)
            if (n.parents.get(k) == n && n.delay(k) == 0)
            {
               fail(null, "Node " + n.name + " has a link to itself without a delay");
               return;
            }
      }
      double bytes = NativeJoint.size(net) * 8;
      if (bytes > memoryLimit)
      {
         fail(null, "Compiling net " + net.name + " needs " + bytes + " bytes, more than the limit of "
            + memoryLimit);
         return;
      }
      net.compiled = true;
   }

   public static void UncompileNet_bn(long netPtr)
   {
      NativeNet net = net(netPtr);
      if (net != null)
         net.compiled = false;
   }

   /** The joint given the net's findings, kept until the net changes. */
   static NativeJoint joint(NativeNet net)
   {
      if (net.cache == null)
         net.cache = new NativeJoint(net, null);
      return net.cache;
   }

   /** The joint of the node's net, when the findings are possible. */
   static NativeJoint possible(NativeNet net)
   {
      NativeJoint j = joint(net);
      return (j.total > 0) ? j : (NativeJoint) fail(null, "The findings of net " + net.name + " are impossible");
   }

   /** The node's beliefs, or null after recording why there are none. */
   static double[] beliefs(NativeNode n)
   {
      NativeJoint j = possible(n.net);
      double[] m = (j == null) ? null : j.marginal(n);
      if (j != null && m == null)
         fail(null, "Node " + n.name + " is not a discrete nature or decision node");
      return m;
   }

   public static float[] GetNodeBeliefs_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return null;
      if (!n.net.compiled)
         return (float[]) fail(null, "Net " + n.net.name + " must be compiled before beliefs are read");
      double[] m = beliefs(n);
      if (m == null)
         return null;
      n.net.stale = false;
      return toFloats(m);
   }

   public static boolean IsBeliefUpdated_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return n != null && n.net.compiled && !n.net.stale;
   }

   public static double GetNodeExpectedValue_bn(long nodePtr, double[] stdDev, double[] x3, double[] x4)
   {
      NativeNode n = node(nodePtr);
      if (n == null || n.stateValues() == null || !NativeJoint.enumerated(n))
         return Environ.UNDEF_DBL;
      double[] m = beliefs(n);
      if (m == null)
         return Environ.UNDEF_DBL;
      double[] ms = NativeJoint.meanSd(m, n.stateValues());
      if (stdDev != null)
         stdDev[0] = ms[1];
      return ms[0];
   }

   public static double FindingsProbability_bn(long netPtr)
   {
      NativeNet net = net(netPtr);
      return (net == null) ? 0 : joint(net).total;
   }

   /** The enumerated position of each node of a list, or null after an error. */
   static int[] positions(NativeJoint j, ArrayList nodes)
   {
      int[] k = new int[nodes.size()];
      for (int i = 0; i < k.length; i++)
         if ((k[i] = j.index((NativeNode) nodes.get(i))) < 0)
            return (int[]) fail(null, "Node " + ((NativeNode) nodes.get(i)).name
               + " is not a discrete nature or decision node");
      return k;
   }

   public static double JointProbability_bn(long listPtr, int[] states)
   {
      ArrayList nodes = list(listPtr);
      if (nodes == null || nodes.isEmpty())
         return (nodes == null) ? 0 : 1;
      NativeJoint j = possible(netOf(nodes));
      int[] k = (j == null) ? null : positions(j, nodes);
      if (k == null)
         return 0;
      double sum = 0;
      for (int c = 0; c < j.p.length; c++)
      {
         boolean match = true;
         for (int i = 0; i < k.length && match; i++)
            match = j.state(c, k[i]) == states[i];
         if (match)
            sum += j.p[c];
      }
      return sum / j.total;
   }

   public static void MostProbableConfig_bn(long listPtr, int[] config, int nth)
   {
      ArrayList nodes = list(listPtr);
      if (nodes == null || nodes.isEmpty())
         return;
      NativeJoint j = possible(netOf(nodes));
      if (j == null)
         return;
      int best = 0;
      for (int c = 1; c < j.p.length; c++)
         if (j.p[c] > j.p[best])
            best = c;
      for (int i = 0; i < nodes.size(); i++)
      {
         NativeNode n = (NativeNode) nodes.get(i);
         int k = j.index(n);
         config[i] = (k >= 0) ? j.state(best, k) : (n.finding >= 0) ? n.finding : Node.UNDEF_STATE;
      }
   }

   /** The row of a node's table for a configuration of the joint. */
   static int rowIn(NativeJoint j, int c, NativeNode n)
   {
      int r = 0;
      for (Object o : n.parents)
      {
         NativeNode p = (NativeNode) o;
         int k = j.index(p);
         r = r * p.dim() + ((k >= 0) ? j.state(c, k) : Math.max(0, p.finding));
      }
      return r;
   }

   public static float[] GetNodeExpectedUtils_bn(long nodePtr)
   {
      NativeNode d = node(nodePtr);
      if (d == null)
         return null;
      if (d.kind != 3)
         return (float[]) fail(null, "Node " + d.name + " is not a decision node");
      NativeJoint j = possible(d.net);
      if (j == null)
         return null;
      int k = j.index(d);
      double[] num = new double[d.numStates()], den = new double[d.numStates()];
      for (int c = 0; c < j.p.length; c++)
      {
         if (j.p[c] == 0)
            continue;
         double u = 0;
         for (Object o : d.net.nodes)
         {
            NativeNode n = (NativeNode) o;
            double v = (n.kind == 4) ? n.real[rowIn(j, c, n)] : Double.NaN;
            if (!Double.isNaN(v))
               u += v;
         }
         num[j.state(c, k)] += j.p[c] * u;
         den[j.state(c, k)] += j.p[c];
      }
      for (int i = 0; i < num.length; i++)
         num[i] = (den[i] == 0) ? 0 : num[i] / den[i];
      return toFloats(num);
   }

   /** The row of a node's table given its parents' calculated states, or -1. */
   static int calcRow(NativeNode n, int depth)
   {
      int r = 0;
      for (Object o : n.parents)
      {
         NativeNode p = (NativeNode) o;
         int s = (p.numStates() == 0) ? 0 : calcState(p, depth + 1);
         if (s < 0)
            return -1;
         r = r * p.dim() + s;
      }
      return r;
   }

   static int calcState(NativeNode n, int depth)
   {
      if (n.finding >= 0)
         return n.finding;
      int r = (depth > n.net.nodes.size()) ? -1 : calcRow(n, depth);
      int s = (r < 0) ? -1 : certain(n.probs[r]);
      return (s < 0) ? Node.UNDEF_STATE : s;
   }

   public static int CalcNodeState_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      return (n == null) ? Node.UNDEF_STATE : calcState(n, 0);
   }

   public static double CalcNodeValue_bn(long nodePtr)
   {
      NativeNode n = node(nodePtr);
      if (n == null)
         return Environ.UNDEF_DBL;
      if (!Double.isNaN(n.value))
         return n.value;
      int r = calcRow(n, 0);
      if (r >= 0 && !Double.isNaN(n.real[r]))
         return n.real[r];
      int s = (n.numStates() > 0) ? calcState(n, 0) : -1;
      return (s >= 0 && n.stateValues() != null) ? n.stateValues()[s] : Environ.UNDEF_DBL;
   }

   public static void SetNetElimOrder_bn(long netPtr, long listPtr)
   {
      NativeNet net = net(netPtr);
      ArrayList order = (listPtr == 0) ? null : list(listPtr);
      if (net != null && (listPtr == 0 || order != null))
         net.elimOrder = (order == null) ? null : new ArrayList(order);
   }

   public static long GetNetElimOrder_bn(long netPtr)
   {
      NativeNet net = net(netPtr);
      if (net == null)
         return 0;
      if (net.elimOrder != null)
         return newList(net.elimOrder);
      return net.compiled ? newList(NativeJoint.enumeratedNodes(net)) : 0;
   }

   static NativeNet compiled(long netPtr)
   {
      NativeNet net = net(netPtr);
      if (net != null && !net.compiled)
         return (NativeNet) fail(null, "Net " + net.name + " is not compiled");
      return net;
   }

   public static double SizeCompiledNet_bn(long netPtr, int method)
   {
      NativeNet net = compiled(netPtr);
      return (net == null) ? 0 : NativeJoint.size(net);
   }

   /**
    * Only the junction-tree table report is known to this stub; any other kind is recorded as an
    * error.
    */
   public static String CreateCustomReport_bn(long netPtr, long listPtr, String kind, String settings)
   {
      if (!JUNCTION_TREE_REPORT.equals(kind))
         return (String) fail(null, "Unknown report kind '" + kind + "'");
      NativeNet net = compiled(netPtr);
      if (net == null)
         return null;
      StringBuffer names = new StringBuffer();
      for (Object o : NativeJoint.enumeratedNodes(net))
         names.append((names.length() > 0) ? ", " : "").append(((NativeNode) o).name);
      // This stub always reports a single clique holding every enumerated node, sized as the whole
      // joint. Netica's report lists the cliques of the junction tree it actually compiled,
      // usually several smaller ones.
      return "Clique\tSize\tNodes\n1\t" + (long) NativeJoint.size(net) + "\t" + names + "\n";
   }

   /**
    * The command is only stored under its cache types and read back in this stub; it has no effect
    * on how beliefs are computed. In Netica this call changes what the net caches.
    */
   public static String ControlNetCaching_bn(long netPtr, String command, String cacheTypes, long listPtr)
   {
      NativeNet net = net(netPtr);
      if (net == null)
         return null;
      String key = (cacheTypes == null) ? "" : cacheTypes;
      if (command != null && command.length() > 0 && !command.equals("?"))
         net.caching.put(key, command);
      Object v = net.caching.get(key);
      return (v == null) ? "" : (String) v;
   }

   //========================================== editing nets

   public static void AddNodeStates_bn(long nodePtr, int first, String names, int num, double value)
   {
      NativeNode n = discrete(nodePtr);
      String[] s = (names == null || names.length() == 0) ? new String[num] : stateNames(names);
      if (n == null || s == null)
         return;
      if (num <= 0 || s.length != num)
      {
         fail(null, "Wrong number of new states (or names) for node " + n.name);
         return;
      }
      int ns = n.numStates();
      if (first < 0 || first > ns)
         first = ns;
      n.net.restructure();
      int[] oldOf = new int[ns + num];
      for (int i = 0; i < oldOf.length; i++)
         oldOf[i] = (i < first) ? i : (i < first + num) ? Math.min(first, ns - 1) : i - num;
      for (Object kid : n.children())
         ((NativeNode) kid).remapParentStates(n, oldOf);
      int f = first;
      n.stateNames = insert(n.stateNames, f, num, s);
      n.stateTitles = insert(n.stateTitles, f, num, null);
      n.stateComments = insert(n.stateComments, f, num, null);
      for (int r = 0; r < n.probs.length; r++)
         if (n.probs[r] != null)
            n.probs[r] = insertFloats(n.probs[r], f, num, (float) value);
      if (n.like != null)
         n.like = insertFloats(n.like, f, num, 1);
      if (n.finding >= first)
         n.finding += num;
      if (n.levels != null && !n.continuous)
      {
         double[] l = new double[ns + num];
         for (int i = 0; i < l.length; i++)
            l[i] = (i < f) ? n.levels[i] : (i < f + num) ? Double.NaN : n.levels[i - num];
         n.levels = l;
      }
   }

   static String[] insert(String[] a, int at, int num, String[] values)
   {
      ArrayList l = new ArrayList(Arrays.asList(a));
      for (int i = 0; i < num; i++)
         l.add(at + i, (values == null || values[i] == null) ? "" : values[i]);
      return (String[]) l.toArray(new String[l.size()]);
   }

   static float[] insertFloats(float[] a, int at, int num, float value)
   {
      float[] b = new float[a.length + num];
      for (int i = 0; i < b.length; i++)
         b[i] = (i < at) ? a[i] : (i < at + num) ? value : a[i - num];
      return b;
   }

   public static void ReorderNodeStates_bn(long nodePtr, int[] order)
   {
      NativeNode n = discrete(nodePtr);
      if (n == null)
         return;
      int ns = n.numStates();
      boolean[] seen = new boolean[ns];
      for (int i = 0; order != null && i < order.length && order.length == ns; i++)
         if (order[i] < 0 || order[i] >= ns || seen[order[i]])
            break;
         else
            seen[order[i]] = true;
      for (boolean b : seen)
         if (!b)
         {
            fail(null, "The new order of the states of node " + n.name + " is not a permutation");
            return;
         }
      n.net.change();
      for (Object kid : n.children())
         ((NativeNode) kid).remapParentStates(n, order);
      String[] names = new String[ns], titles = new String[ns], comments = new String[ns];
      float[] like = (n.like == null) ? null : new float[ns];
      double[] levels = (n.levels == null || n.continuous) ? n.levels : new double[ns];
      int finding = n.finding;
      for (int i = 0; i < ns; i++)
      {
         if (order[i] == n.finding)
            finding = i;
         names[i] = n.stateNames[order[i]];
         titles[i] = n.stateTitles[order[i]];
         comments[i] = n.stateComments[order[i]];
         if (like != null)
            like[i] = n.like[order[i]];
         if (levels != n.levels)
            levels[i] = n.levels[order[i]];
      }
      for (int r = 0; r < n.probs.length; r++)
         if (n.probs[r] != null)
         {
            float[] row = new float[ns];
            for (int i = 0; i < ns; i++)
               row[i] = n.probs[r][order[i]];
            n.probs[r] = row;
         }
      n.finding = finding;
      n.stateNames = names;
      n.stateTitles = titles;
      n.stateComments = comments;
      n.like = like;
      n.levels = levels;
   }

   public static void ReverseLink_bn(long parentPtr, long childPtr)
   {
      NativeNode a = node(parentPtr), b = node(childPtr);
      if (a == null || b == null)
         return;
      if (!b.parents.contains(a) || a == b || a.numStates() == 0 || b.numStates() == 0)
         fail(null, "There is no link between discrete nodes from " + a.name + " to " + b.name + " to reverse");
      else if (path(a, b, true))
         fail(null, "Reversing the link from " + a.name + " to " + b.name
            + " would close a cycle: another path joins them");
      else
      {
         a.net.restructure();
         a.net.reverse(a, b);
      }
   }

   public static void SwitchNodeParent_bn(int index, long nodePtr, long newParentPtr)
   {
      if (newParentPtr == 0)
      {
         DeleteLink_bn(index, nodePtr);
         return;
      }
      NativeNode n = input(index, nodePtr), p = node(newParentPtr);
      if (n == null || p == null)
         return;
      if (p.net != n.net || p.dim() != n.parent(index).dim())
         fail(null, "The new parent " + p.name + " must be in the same net, with as many states as the old");
      else if (p != n && path(n, p, false))
         fail(null, "Switching to parent " + p.name + " would close a cycle");
      else
      {
         n.net.restructure();
         n.parents.set(index, p);
      }
   }

   public static void AbsorbNodes_bn(long listPtr)
   {
      ArrayList nodes = list(listPtr);
      if (nodes == null || nodes.isEmpty())
         return;
      netOf(nodes).restructure();
      for (Object o : nodes)
      {
         NativeNode x = (NativeNode) o;
         if (handles.get(Long.valueOf(x.id)) != x)
            continue;
         for (boolean more = true; more; )
         {
            more = false;
            for (Object kid : x.children())
               if (kid != x && !path(x, (NativeNode) kid, true))
               {
                  x.net.reverse(x, (NativeNode) kid);
                  more = true;
                  break;
               }
         }
         dropNode(x);
      }
   }

   public static long CopyNodes_bn(long listPtr, long netPtr, String options)
   {
      ArrayList nodes = list(listPtr);
      NativeNet net = net(netPtr);
      if (nodes == null || net == null)
         return 0;
      net.restructure();
      return newList(net.copyNodes(nodes));
   }

   public static long CopyNet_bn(long netPtr, String name, long env, String options)
   {
      NativeNet from = net(netPtr);
      if (from == null || badName(name, "net"))
         return 0;
      NativeNet to = new NativeNet(name);
      NativeNode.copyFields(from, to);
      to.name = name;
      to.fileName = "";
      to.nodes = new ArrayList();
      to.elimOrder = null;
      ArrayList copies = to.copyNodes(from.nodes);
      for (int i = 0; i < copies.size(); i++)
         ((NativeNode) copies.get(i)).nodesets = new LinkedHashSet(from.node(i).nodesets);
      to.id = register(to);
      nets.add(to);
      return to.id;
   }

   public static void SetNetNumUndos_bn(long netPtr, int maxSteps, double cacheBits, String command)
   {
      NativeNet net = net(netPtr);
      if (net == null)
         return;
      net.maxUndos = maxSteps;
      net.undos = new ArrayList();
      net.redos = new ArrayList();
   }

   public static int UndoNetLastOper_bn(long netPtr, double sequence)
   {
      NativeNet net = net(netPtr);
      return (net != null && net.step(true)) ? 0 : -1;
   }

   public static int RedoNetOper_bn(long netPtr, double sequence)
   {
      NativeNet net = net(netPtr);
      return (net != null && net.step(false)) ? 0 : -1;
   }

   /** The nodes that bear a relation (or several, comma-separated) to n. */
   static LinkedHashSet related(NativeNode n, String relation)
   {
      LinkedHashSet found = new LinkedHashSet();
      for (String rel : relation.split(","))
      {
         rel = rel.trim();
         if (!rel.matches("parents|children|markov_blanket|ancestors|descendents|connected"))
            return (LinkedHashSet) fail(null, "Unknown relation '" + rel + "'");
         LinkedHashSet r = new LinkedHashSet();
         if (rel.equals("parents") || rel.equals("markov_blanket"))
            r.addAll(n.parents);
         if (rel.equals("children") || rel.equals("markov_blanket"))
            for (Object kid : n.children())
            {
               r.add(kid);
               if (rel.equals("markov_blanket"))
                  r.addAll(((NativeNode) kid).parents);
            }
         boolean up = rel.equals("ancestors"), down = rel.equals("descendents"), any = rel.equals("connected");
         if (up || down || any)
         {
            ArrayList todo = new ArrayList();
            todo.add(n);
            while (!todo.isEmpty())
            {
               NativeNode x = (NativeNode) todo.remove(todo.size() - 1);
               ArrayList next = new ArrayList();
               if (up || any)
                  next.addAll(x.parents);
               if (down || any)
                  next.addAll(x.children());
               for (Object y : next)
                  if (r.add(y))
                     todo.add(y);
            }
         }
         r.remove(n);
         found.addAll(r);
      }
      LinkedHashSet ordered = new LinkedHashSet(n.net.nodes);
      ordered.retainAll(found);
      return ordered;
   }

   public static void GetRelatedNodes_bn(long listPtr, String relation, long nodePtr)
   {
      NativeNode n = node(nodePtr);
      ArrayList out = list(listPtr);
      LinkedHashSet r = (n == null || out == null) ? null : related(n, relation);
      if (r != null)
      {
         out.clear();
         out.addAll(r);
      }
   }

   public static void GetRelatedNodesMult_bn(long listPtr, String relation, long outputPtr)
   {
      ArrayList nodes = list(listPtr), out = list(outputPtr);
      if (nodes == null || out == null)
         return;
      LinkedHashSet all = new LinkedHashSet();
      for (Object o : nodes)
      {
         LinkedHashSet r = related((NativeNode) o, relation);
         if (r == null)
            return;
         all.addAll(r);
      }
      out.clear();
      out.addAll(all);
   }

   public static boolean IsNodeRelated_bn(long nodePtr, String relation, long otherPtr)
   {
      NativeNode n = node(nodePtr), other = node(otherPtr);
      LinkedHashSet r = (n == null || other == null) ? null : related(other, relation);
      return r != null && r.contains(n);
   }

   //========================================== time series

   public static long ExpandNet_bn(long netPtr, int copies, double t0, double tZ, String kind)
   {
      // the stand-in makes the one kind of net that it knows, whatever kind
      // says: the unrolled net, with a copy of every node in each slice
      NativeNet from = net(netPtr);
      if (from == null)
         return 0;
      if (copies < 1)
         return ((Long) fail(Long.valueOf(0), "At least one time slice is needed")).longValue();
      NativeNet to = new NativeNet(from.name);
      int count = from.nodes.size();
      NativeNode[][] at = new NativeNode[count][copies];
      for (int k = 0; k < copies; k++)
         for (int i = 0; i < count; i++)
         {
            NativeNode n = from.node(i);
            String suffix = "_" + k;
            String name = n.name.substring(0, Math.min(n.name.length(), General.NAME_MAX - suffix.length()));
            NativeNode c = at[i][k] = n.copyInto(to, to.freeName(name + suffix));
            c.templateName = n.name;
            c.time = (copies == 1) ? t0 : t0 + k * (tZ - t0) / (copies - 1);
            c.id = register(c);
            to.nodes.add(c);
         }
      for (int k = 0; k < copies; k++)
         for (int i = 0; i < count; i++)
         {
            NativeNode n = from.node(i), c = at[i][k];
            boolean[] drop = new boolean[n.parents.size()];
            ArrayList kept = new ArrayList(), names = new ArrayList();
            for (int j = 0; j < drop.length; j++)
               if (!(drop[j] = k - n.delay(j) < 0))
               {
                  kept.add(at[from.nodes.indexOf(n.parents.get(j))][k - n.delay(j)]);
                  names.add(n.inputNames.get(j));
               }
            c.setTables(c.dropped(kept, drop));
            c.parents = new ArrayList();
            c.inputNames = new ArrayList();
            c.delays = new ArrayList();
            c.delayTexts = new ArrayList();
            for (int j = 0; j < kept.size(); j++)
               c.addInput((NativeNode) kept.get(j), (String) names.get(j), 0, "");
         }
      to.id = register(to);
      nets.add(to);
      return to.id;
   }

   public static long GetNodeAtTime_bn(long netPtr, String name, double[] times, int n)
   {
      NativeNet net = net(netPtr);
      if (net == null)
         return 0;
      NativeNode found = null;
      for (Object o : net.nodes)
      {
         NativeNode c = (NativeNode) o;
         if (!name.equals(c.templateName))
            continue;
         if ((times == null || n == 0) ? found == null || c.time < found.time
            : Math.abs(c.time - times[0]) <= 1e-9 * Math.max(1, Math.abs(times[0])))
            found = c;
      }
      return (found == null) ? 0 : found.id;
   }

   //========================================== sensitivity

   public static long NewSensvToFinding_bn(long queryPtr, long listPtr, int what)
   {
      NativeNode q = node(queryPtr);
      ArrayList nodes = list(listPtr);
      if (q == null || nodes == null)
         return 0;
      Sensv s = new Sensv();
      s.query = q;
      s.nodes = new ArrayList(nodes);
      s.what = what;
      return register(s);
   }

   public static void DeleteSensvToFinding_bn(long sensvPtr)
   {
      if (get(sensvPtr, Sensv.class, "sensitivity") != null)
         handles.remove(Long.valueOf(sensvPtr));
   }

   /** The joint of the query and a node of the sensitivity's list. */
   static double[][] sensvPair(long sensvPtr, long nodePtr)
   {
      Sensv s = (Sensv) get(sensvPtr, Sensv.class, "sensitivity");
      NativeNode n = node(nodePtr);
      if (s == null || n == null)
         return null;
      if (!s.nodes.contains(n))
         return (double[][]) fail(null, "Node " + n.name + " is not in the sensitivity's list");
      NativeJoint j = possible(s.query.net);
      ArrayList two = new ArrayList();
      two.add(s.query);
      two.add(n);
      return (j == null || positions(j, two) == null) ? null : j.pair(s.query, n);
   }

   public static double GetMutualInfo_bn(long sensvPtr, long nodePtr)
   {
      double[][] m = sensvPair(sensvPtr, nodePtr);
      if (m == null)
         return 0;
      double info = 0;
      double[] pq = new double[m.length], px = new double[m[0].length];
      for (int i = 0; i < m.length; i++)
         for (int j = 0; j < px.length; j++)
         {
            pq[i] += m[i][j];
            px[j] += m[i][j];
         }
      for (int i = 0; i < m.length; i++)
         for (int j = 0; j < px.length; j++)
            if (m[i][j] > 0)
               info += m[i][j] * Math.log(m[i][j] / (pq[i] * px[j])) / Math.log(2);
      return info;
   }

   public static double GetVarianceOfReal_bn(long sensvPtr, long nodePtr)
   {
      Sensv s = (Sensv) get(sensvPtr, Sensv.class, "sensitivity");
      if (s == null)
         return 0;
      double[] values = s.query.stateValues();
      if ((s.what & Sensitivity.VARIANCE_OF_REAL_SENSV) != Sensitivity.VARIANCE_OF_REAL_SENSV || values == null)
         return ((Double) fail(Double.valueOf(0), "The variance of the real value needs VARIANCE_OF_REAL_SENSV"
            + " and a query node with levels")).doubleValue();
      double[][] m = sensvPair(sensvPtr, nodePtr);
      if (m == null)
         return 0;
      double[] pq = new double[m.length];
      double reduction = 0;
      for (int i = 0; i < m.length; i++)
         for (int j = 0; j < m[0].length; j++)
            pq[i] += m[i][j];
      double mean = NativeJoint.meanSd(pq, values)[0];
      for (int j = 0; j < m[0].length; j++)
      {
         double px = 0, sum = 0;
         for (int i = 0; i < m.length; i++)
         {
            px += m[i][j];
            sum += m[i][j] * values[i];
         }
         if (px > 0)
            reduction += px * (sum / px - mean) * (sum / px - mean);
      }
      return reduction;
   }

   //========================================== random generators and cases

   static final Pattern NORMAL = Pattern.compile("\\s*NormalDist\\s*\\(([^,]+),([^)]+)\\)\\s*");

   public static long NewRandomGenerator_ns(String seed, long env, String options)
   {
      long state;
      try
      {
         state = Long.parseLong(seed.trim());
      }
      catch (RuntimeException e)
      {
         state = (seed == null) ? 1 : seed.hashCode();
      }
      return register(new long[] { state });
   }

   public static void DeleteRandomGen_ns(long genPtr)
   {
      if (get(genPtr, long[].class, "random generator") != null)
         handles.remove(Long.valueOf(genPtr));
   }

   /** The next uniform number on [0, 1) of a generator whose whole state
    * is the one number it holds (the splitmix64 sequence).
    */
   static double uniform(long[] g)
   {
      long z = (g[0] += 0x9E3779B97F4A7C15L);
      z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
      z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
      return ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-53;
   }

   public static double GenerateRandomNumbers_ns(long genPtr, double[] numbers, int n, String distribution)
   {
      long[] g = (long[]) get(genPtr, long[].class, "random generator");
      if (g == null)
         return 0;
      boolean normal = distribution != null && distribution.trim().length() > 0;
      Matcher m = NORMAL.matcher(normal ? distribution : "");
      double mean = 0, sd = 1;
      try
      {
         if (normal && m.matches())
         {
            mean = Double.parseDouble(m.group(1).trim());
            sd = Double.parseDouble(m.group(2).trim());
         }
         else if (normal)
            throw new NumberFormatException();
      }
      catch (NumberFormatException e)
      {
         return ((Double) fail(Double.valueOf(0), "Unknown distribution '" + distribution + "'")).doubleValue();
      }
      double sum = 0;
      for (int i = 0; i < n; i++)
      {
         double u = uniform(g);
         // This stub accepts only an empty distribution, which gives uniform numbers, or
         // NormalDist(mean, sd), sampled by the Box-Muller method. Netica accepts other
         // distributions written in its equation syntax; here those are recorded as an unknown
         // distribution.
         numbers[i] = normal ? mean + sd * Math.sqrt(-2 * Math.log(1 - u)) * Math.cos(2 * Math.PI * uniform(g)) : u;
         sum += numbers[i];
      }
      return (n > 0) ? sum / n : 0;
   }

   public static String GetRandomGenState_ns(long genPtr, String what)
   {
      long[] g = (long[]) get(genPtr, long[].class, "random generator");
      return (g == null) ? null : Long.toString(g[0]);
   }

   public static void SetNetRandomGen_bn(long netPtr, long genPtr, boolean isPrivate)
   {
      NativeNet net = net(netPtr);
      if (net != null && (genPtr == 0 || get(genPtr, long[].class, "random generator") != null))
         net.randGen = genPtr;
   }

   /**
    * The method and timeout arguments are ignored in this stub: the case is always drawn exactly
    * from the enumerated joint given the current findings. In Netica the method chooses the
    * sampling algorithm and the timeout limits how long sampling may run.
    */
   public static int GenerateRandomCase_bn(long listPtr, int method, double timeout, long genPtr)
   {
      ArrayList nodes = list(listPtr);
      if (nodes == null || nodes.isEmpty())
         return (nodes == null) ? -1 : 0;
      NativeNet net = netOf(nodes);
      long use = (genPtr != 0) ? genPtr : (handles.get(Long.valueOf(net.randGen)) instanceof long[]) ? net.randGen
         : envRandGen;
      long[] g = (long[]) get(use, long[].class, "random generator");
      NativeJoint j = joint(net);
      if (g == null || j.total <= 0)
         return -1;
      double u = uniform(g) * j.total;
      int c = 0;
      while (c < j.p.length - 1 && (u -= j.p[c]) >= 0)
         c++;
      for (Object o : nodes)
      {
         int k = j.index((NativeNode) o);
         if (k >= 0)
            EnterFinding_bn(((NativeNode) o).id, j.state(c, k));
      }
      return 0;
   }

   //========================================== learning

   public static long NewLearner_bn(int method, String options, long env)
   {
      if (method != Learner.COUNTING_LEARNING && method != Learner.EM_LEARNING
         && method != Learner.GRADIENT_DESCENT_LEARNING)
         return ((Long) fail(Long.valueOf(0), "Unknown learning method " + method)).longValue();
      LearnerState l = new LearnerState();
      l.method = method;
      return register(l);
   }

   public static void DeleteLearner_bn(long learnerPtr)
   {
      if (get(learnerPtr, LearnerState.class, "learner") != null)
         handles.remove(Long.valueOf(learnerPtr));
   }

   public static int SetLearnerMaxIters_bn(long learnerPtr, int iterations)
   {
      LearnerState l = (LearnerState) get(learnerPtr, LearnerState.class, "learner");
      if (l == null || iterations <= 0)
         return (l == null) ? 0 : ((Integer) fail(Integer.valueOf(0), "Iterations must be positive")).intValue();
      int old = l.maxIters;
      l.maxIters = iterations;
      return old;
   }

   public static double SetLearnerMaxTol_bn(long learnerPtr, double tolerance)
   {
      LearnerState l = (LearnerState) get(learnerPtr, LearnerState.class, "learner");
      if (l == null || !(tolerance > 0))
         return (l == null) ? 0 : ((Double) fail(Double.valueOf(0), "Tolerance must be positive")).doubleValue();
      double old = l.maxTol;
      l.maxTol = tolerance;
      return old;
   }

   public static void LearnCPTs_bn(long learnerPtr, long listPtr, long casesetPtr, double degree)
   {
      LearnerState l = (LearnerState) get(learnerPtr, LearnerState.class, "learner");
      ArrayList nodes = list(listPtr);
      NativeCases cs = (NativeCases) get(casesetPtr, NativeCases.class, "caseset");
      if (l == null || nodes == null || cs == null || nodes.isEmpty())
         return;
      netOf(nodes).change();
      // Any method other than counting runs expectation maximization in this stub, including
      // GRADIENT_DESCENT_LEARNING. Netica runs gradient descent for a gradient-descent learner,
      // which can give different tables.
      if (l.method == Learner.COUNTING_LEARNING)
         NativeCases.count(nodes, cs.cases, degree);
      else
         NativeCases.expectationMaximization(nodes, cs.cases, degree, l.maxIters, l.maxTol);
   }

   public static void ReviseCPTsByCaseFile_bn(long streamPtr, long listPtr, int updateInvisible, double degree)
   {
      NativeStream s = stream(streamPtr);
      ArrayList nodes = list(listPtr);
      if (s == null || nodes == null || nodes.isEmpty())
         return;
      ArrayList cases = NativeCases.parse(s.text());
      if (cases != null)
      {
         netOf(nodes).change();
         NativeCases.count(nodes, cases, degree);
      }
   }

   public static void ReviseCPTsByFindings_bn(long listPtr, int updating, double degree)
   {
      ArrayList nodes = list(listPtr);
      if (nodes == null || nodes.isEmpty())
         return;
      NativeNet net = netOf(nodes);
      LinkedHashMap values = new LinkedHashMap();
      for (Object o : net.nodes)
      {
         NativeNode n = (NativeNode) o;
         if (n.finding >= 0)
            values.put(n.name, n.stateNames[n.finding].length() > 0 ? n.stateNames[n.finding] : "#" + n.finding);
      }
      ArrayList cases = new ArrayList();
      cases.add(new Object[] { values, Double.valueOf(1), Long.valueOf(-1) });
      net.change();
      NativeCases.count(nodes, cases, degree);
   }

   //========================================== streams, net files and case files

   public static long NewFileStream_ns(String name, long env, String access)
   {
      if (name == null)
         return ((Long) fail(Long.valueOf(0), "A file stream needs a file name")).longValue();
      return register(new NativeStream(name, new java.io.File(name)));
   }

   public static long NewMemoryStream_ns(String name, long env, String access)
   {
      return register(new NativeStream(name, null));
   }

   public static long SetStreamContents_ns(long streamPtr, byte[] content, boolean copy)
   {
      NativeStream s = stream(streamPtr);
      if (s == null)
         return 0;
      s.in = (byte[]) content.clone();
      return register(s.in);
   }

   public static byte[] GetStreamContents_ns(long streamPtr)
   {
      NativeStream s = stream(streamPtr);
      return (s == null) ? null : s.take();
   }

   public static void DeleteStream_ns(long streamPtr, long bufferPtr)
   {
      if (stream(streamPtr) != null)
         handles.remove(Long.valueOf(streamPtr));
      if (bufferPtr != 0)
         handles.remove(Long.valueOf(bufferPtr));
   }

   public static void SetStreamPassword_ns(long streamPtr, String password)
   {
      NativeStream s = stream(streamPtr);
      if (s != null)
         s.password = password;
   }

   public static void WriteNet_bn(long netPtr, long streamPtr)
   {
      NativeNet net = net(netPtr);
      NativeStream s = stream(streamPtr);
      if (net != null && s != null && s.writeNet(net) && s.file != null)
         net.fileName = s.name;
   }

   public static long ReadNet_bn(long streamPtr, int options)
   {
      NativeStream s = stream(streamPtr);
      NativeNet net = (s == null) ? null : s.readNet();
      if (net == null)
         return 0;
      net.fileName = (s.file != null) ? s.name : "";
      net.id = register(net);
      for (Object o : net.nodes)
         ((NativeNode) o).id = register(o);
      nets.add(net);
      return net.id;
   }

   public static long WriteNetFindings_bn(long listPtr, long streamPtr, long id, double freq)
   {
      ArrayList nodes = list(listPtr);
      NativeStream s = stream(streamPtr);
      return (nodes == null || s == null) ? -1 : s.writeCase(nodes, id, freq);
   }

   public static void ReadNetFindings2_bn(long[] position, long streamPtr, boolean add, long listPtr,
      long[] id, double[] freq)
   {
      ArrayList nodes = list(listPtr);
      NativeStream s = stream(streamPtr);
      ArrayList cases = (nodes == null || s == null) ? null : NativeCases.parse(s.text());
      if (cases == null)
         return;
      long at = (position == null || position[0] == Net.NEXT_CASE) ? s.nextCase
         : (position[0] == Net.FIRST_CASE) ? 0 : position[0];
      if (at < 0 || at >= cases.size())
      {
         if (position != null)
            position[0] = Net.NO_MORE_CASES;
         return;
      }
      Object[] c = (Object[]) cases.get((int) at);
      for (Object o : nodes)
      {
         NativeNode n = (NativeNode) o;
         String v = (String) ((LinkedHashMap) c[0]).get(n.name);
         if (!add)
            RetractNodeFindings_bn(n.id);
         int state = NativeCases.state(n, v);
         if (state >= 0)
            EnterFinding_bn(n.id, state);
         else if (v != null && state == -1)
            EnterNodeValue_bn(n.id, Double.parseDouble(v));
         else if (v != null)
            fail(null, "'" + v + "' is not a value of node " + n.name);
      }
      s.nextCase = at + 1;
      if (position != null)
         position[0] = at;
      if (id != null)
         id[0] = ((Long) c[2]).longValue();
      if (freq != null)
         freq[0] = ((Double) c[1]).doubleValue();
   }

   //========================================== casesets and databases

   public static long NewCaseset_cs(String title, long env)
   {
      return register(new NativeCases());
   }

   public static void DeleteCaseset_cs(long casesetPtr)
   {
      if (get(casesetPtr, NativeCases.class, "caseset") != null)
         handles.remove(Long.valueOf(casesetPtr));
   }

   public static void AddFileToCaseset_cs(long streamPtr, long casesetPtr, double weight, String options)
   {
      NativeStream s = stream(streamPtr);
      NativeCases cs = (NativeCases) get(casesetPtr, NativeCases.class, "caseset");
      ArrayList cases = (s == null || cs == null) ? null : NativeCases.parse(s.text());
      if (cases != null)
         cs.add(cases, weight);
   }

   public static void WriteCaseset_cs(long casesetPtr, long streamPtr, String options)
   {
      NativeCases cs = (NativeCases) get(casesetPtr, NativeCases.class, "caseset");
      NativeStream s = stream(streamPtr);
      if (cs != null && s != null)
         s.write(cs.text().getBytes(java.nio.charset.StandardCharsets.UTF_8), false);
   }

   public static long NewDBManager_cs(String connect, String options, long env)
   {
      try
      {
         return register(java.sql.DriverManager.getConnection(connect));
      }
      catch (java.sql.SQLException e)
      {
         return ((Long) fail(Long.valueOf(0), "Can't connect to database: " + e.getMessage())).longValue();
      }
   }

   public static void DeleteDBManager_cs(long dbPtr)
   {
      java.sql.Connection c = (java.sql.Connection) get(dbPtr, java.sql.Connection.class, "database manager");
      if (c == null)
         return;
      handles.remove(Long.valueOf(dbPtr));
      try
      {
         c.close();
      }
      catch (java.sql.SQLException e)
      {
         fail(null, "Closing the database: " + e.getMessage());
      }
   }

   public static void AddDBCasesToCaseset_cs(long casesetPtr, long dbPtr, double weight, long listPtr,
      String columns, String tables, String condition, String options)
   {
      NativeCases cs = (NativeCases) get(casesetPtr, NativeCases.class, "caseset");
      java.sql.Connection c = (java.sql.Connection) get(dbPtr, java.sql.Connection.class, "database manager");
      ArrayList nodes = list(listPtr);
      if (cs == null || c == null || nodes == null)
         return;
      String[] names;
      if (columns == null)
      {
         names = new String[nodes.size()];
         for (int i = 0; i < names.length; i++)
            names[i] = ((NativeNode) nodes.get(i)).name;
      }
      else
         names = columns.trim().split("\\s*,\\s*");
      String sql = "SELECT " + String.join(", ", names) + " FROM " + tables
         + ((condition == null || condition.trim().length() == 0) ? "" : " WHERE " + condition);
      ArrayList cases = new ArrayList();
      try (java.sql.Statement st = c.createStatement(); java.sql.ResultSet rs = st.executeQuery(sql))
      {
         while (rs.next())
         {
            LinkedHashMap values = new LinkedHashMap();
            for (int i = 0; i < names.length; i++)
               if (rs.getString(i + 1) != null)
                  values.put(names[i], rs.getString(i + 1).trim());
            cases.add(new Object[] { values, Double.valueOf(1), Long.valueOf(-1) });
         }
      }
      catch (java.sql.SQLException e)
      {
         fail(null, "Database query failed: " + e.getMessage());
         return;
      }
      cs.add(cases, weight);
   }
} // class NETICA
