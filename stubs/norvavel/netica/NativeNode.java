/*
 * Part of the pure-Java stand-in for the native Netica engine (see NETICA.java):
 * a node of a NativeNet, with its states, links, tables and finding.
 */
package norvavel.netica;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

/**
 * A node of the stand-in: kind (nature 1, constant 2, decision 3, utility 4,
 * disconnected 5), states, links to its parents, its tables (one row per
 * configuration of the parents, the last parent varying fastest) and its
 * finding, kept as a likelihood vector together with what was entered.
 */
class NativeNode implements Serializable
{
   transient long id;
   transient Object javaObj;
   transient LinkedHashMap listeners;

   NativeNet net;
   String name, title = "", comment = "", icon = "", equation = "";
   int kind = 1;
   boolean continuous;
   String[] stateNames = new String[0], stateTitles = new String[0], stateComments = new String[0];
   double[] levels;
   ArrayList parents = new ArrayList(), inputNames = new ArrayList(),
      delays = new ArrayList(), delayTexts = new ArrayList();
   float[][] probs;
   double[] real, exper;
   int finding = Node.NO_FINDING;
   float[] like;
   double value = Double.NaN;
   int persistence;
   String persistenceText;
   LinkedHashSet nodesets = new LinkedHashSet();
   LinkedHashMap user = new LinkedHashMap();
   String templateName;
   double time;

   NativeNode(NativeNet net, String name, int numStates)
   {
      this.net = net;
      this.name = name;
      continuous = numStates == 0;
      setNumStates(numStates);
   }

   int numStates()
   {
      return stateNames.length;
   }

   /** The size of this node's dimension in its children's tables. */
   int dim()
   {
      return Math.max(1, numStates());
   }

   NativeNode parent(int i)
   {
      return (NativeNode) parents.get(i);
   }

   int delay(int i)
   {
      return ((Integer) delays.get(i)).intValue();
   }

   ArrayList children()
   {
      ArrayList kids = new ArrayList();
      for (Object o : net.nodes)
         if (((NativeNode) o).parents.contains(this))
            kids.add(o);
      return kids;
   }

   /** Gives the node that many unnamed states and drops its table and its
    * children's tables.
    */
   void setNumStates(int n)
   {
      stateNames = new String[n];
      stateTitles = new String[n];
      stateComments = new String[n];
      Arrays.fill(stateNames, "");
      Arrays.fill(stateTitles, "");
      Arrays.fill(stateComments, "");
      retract();
      clearTables();
      for (Object kid : children())
         ((NativeNode) kid).clearTables();
   }

   void clearTables()
   {
      int n = rows(parents);
      probs = new float[n][];
      real = new double[n];
      exper = new double[n];
      Arrays.fill(real, Double.NaN);
   }

   void retract()
   {
      finding = Node.NO_FINDING;
      like = null;
      value = Double.NaN;
   }

   static int rows(List nodes)
   {
      int n = 1;
      for (Object p : nodes)
         n *= ((NativeNode) p).dim();
      return n;
   }

   /** The states of the parents for a row of a table over them. */
   static int[] decode(int row, List nodes)
   {
      int[] s = new int[nodes.size()];
      for (int k = s.length - 1; k >= 0; k--)
      {
         int d = ((NativeNode) nodes.get(k)).dim();
         s[k] = row % d;
         row /= d;
      }
      return s;
   }

   static int encode(int[] s, List nodes)
   {
      int row = 0;
      for (int k = 0; k < s.length; k++)
         row = row * ((NativeNode) nodes.get(k)).dim() + s[k];
      return row;
   }

   /** The rows that parent states select, EVERY_STATE matching each state;
    * null selects all.  Records an error and returns null for bad states.
    */
   int[] rowsFor(int[] ps)
   {
      int n = rows(parents);
      if (ps == null)
      {
         int[] all = new int[n];
         for (int r = 0; r < n; r++)
            all[r] = r;
         return all;
      }
      if (ps.length < parents.size())
         return (int[]) NETICA.fail(null, "parent states give " + ps.length
            + " states for the " + parents.size() + " parents of " + name);
      for (int k = 0; k < parents.size(); k++)
         if (ps[k] != Node.EVERY_STATE && (ps[k] < 0 || ps[k] >= parent(k).dim()))
            return (int[]) NETICA.fail(null, "state " + ps[k] + " out of range for parent "
               + parent(k).name + " of " + name);
      int[] found = new int[n];
      int count = 0;
      for (int r = 0; r < n; r++)
         if (matches(decode(r, parents), ps, Node.EVERY_STATE))
            found[count++] = r;
      return Arrays.copyOf(found, count);
   }

   static boolean matches(int[] s, int[] want, int any)
   {
      for (int k = 0; k < s.length; k++)
         if (want[k] != any && want[k] != s[k])
            return false;
      return true;
   }

   float[] uniform()
   {
      float[] u = new float[numStates()];
      Arrays.fill(u, 1f / u.length);
      return u;
   }

   /** A row of the probability table; a row never set is uniform. */
   float[] row(int r)
   {
      return (probs[r] == null) ? uniform() : probs[r];
   }

   /** Tables over newParents (of the same sizes as the parents they stand
    * for), each row the average of the old rows that map gives for the new
    * parents' states; -1 in map's answer stands for every state of that
    * old parent.
    */
   Object[] remap(List newParents, Function map)
   {
      int n = rows(newParents), old = rows(parents);
      float[][] np = new float[n][];
      double[] nr = new double[n], ne = new double[n];
      int[][] oldStates = new int[old][];
      for (int o = 0; o < old; o++)
         oldStates[o] = decode(o, parents);
      for (int r = 0; r < n; r++)
      {
         int[] want = (int[]) map.apply(decode(r, newParents));
         double[] sum = new double[numStates()];
         int count = 0, set = 0, reals = 0;
         double realSum = 0, experSum = 0;
         for (int o = 0; o < old; o++)
         {
            if (!matches(oldStates[o], want, -1))
               continue;
            count++;
            if (probs[o] != null)
               set++;
            float[] row = row(o);
            for (int i = 0; i < sum.length; i++)
               sum[i] += row[i];
            if (!Double.isNaN(real[o]))
            {
               reals++;
               realSum += real[o];
            }
            experSum += exper[o];
         }
         if (set > 0)
         {
            np[r] = new float[sum.length];
            for (int i = 0; i < sum.length; i++)
               np[r][i] = (float) (sum[i] / count);
         }
         nr[r] = (reals == 0) ? Double.NaN : realSum / reals;
         ne[r] = (count == 0) ? 0 : experSum / count;
      }
      return new Object[] { np, nr, ne };
   }

   void setTables(Object[] t)
   {
      probs = (float[][]) t[0];
      real = (double[]) t[1];
      exper = (double[]) t[2];
   }

   /** Tables over the parents kept, the rows of each dropped parent merged. */
   Object[] dropped(List newParents, boolean[] drop)
   {
      return remap(newParents, s -> {
         int[] old = new int[drop.length];
         for (int k = 0, j = 0; k < drop.length; k++)
            old[k] = drop[k] ? -1 : ((int[]) s)[j++];
         return old;
      });
   }

   /** Removes the inputs marked, merging their rows. */
   void dropInputs(boolean[] drop)
   {
      ArrayList keep = new ArrayList();
      for (int k = 0; k < drop.length; k++)
         if (!drop[k])
            keep.add(parents.get(k));
      setTables(dropped(keep, drop));
      for (int k = drop.length - 1; k >= 0; k--)
         if (drop[k])
            removeInput(k);
   }

   void addInput(NativeNode p, String inputName, int delay, String delayText)
   {
      parents.add(p);
      inputNames.add(inputName);
      delays.add(Integer.valueOf(delay));
      delayTexts.add(delayText);
   }

   void removeInput(int k)
   {
      parents.remove(k);
      inputNames.remove(k);
      delays.remove(k);
      delayTexts.remove(k);
   }

   /** Adds a link from p, repeating each row for every state of p. */
   void link(NativeNode p)
   {
      int old = parents.size();
      ArrayList wider = new ArrayList(parents);
      wider.add(p);
      setTables(remap(wider, s -> Arrays.copyOf((int[]) s, old)));
      addInput(p, "", 0, "");
   }

   /** Renumbers the dimension of parent p in this node's tables, before p's
    * states change: the new state i takes the rows of old state oldOf[i].
    */
   void remapParentStates(NativeNode p, int[] oldOf)
   {
      for (int k = 0; k < parents.size(); k++)
         if (parents.get(k) == p)
         {
            int pos = k;
            ArrayList resized = new ArrayList(parents);
            resized.set(k, new NativeNode(net, "", oldOf.length));
            setTables(remap(resized, s -> {
               int[] old = ((int[]) s).clone();
               old[pos] = oldOf[old[pos]];
               return old;
            }));
         }
   }

   /** The state for a real value: the nearest level of a discrete node,
    * or the interval that holds it of a continuous one; -1 for none.
    */
   int stateOfValue(double v)
   {
      if (levels == null || numStates() == 0)
         return -1;
      if (continuous)
      {
         for (int i = 0; i < numStates(); i++)
            if (v >= levels[i] && (v < levels[i + 1] || i == numStates() - 1 && v <= levels[i + 1]))
               return i;
         return -1;
      }
      int best = 0;
      for (int i = 1; i < numStates(); i++)
         if (Math.abs(levels[i] - v) < Math.abs(levels[best] - v))
            best = i;
      return best;
   }

   /** The real value of each state: a discrete node's levels, or the
    * midpoints of a continuous node's intervals; null without levels.
    */
   double[] stateValues()
   {
      if (levels == null || numStates() == 0)
         return null;
      if (!continuous)
         return levels;
      double[] mid = new double[numStates()];
      for (int i = 0; i < mid.length; i++)
         mid[i] = (levels[i] + levels[i + 1]) / 2;
      return mid;
   }

   /** A copy of this node into net, under the name given, with no parents,
    * no finding and no Java object.
    */
   NativeNode copyInto(NativeNet into, String newName)
   {
      NativeNode c = new NativeNode(into, newName, 0);
      copyFields(this, c);
      c.net = into;
      c.name = newName;
      c.nodesets = new LinkedHashSet();
      c.retract();
      return c;
   }

   /** Copies every field that is neither static nor transient, arrays and
    * collections copied too, for copies and for the undo snapshots.
    */
   static void copyFields(Object from, Object to)
   {
      try
      {
         for (Field f : from.getClass().getDeclaredFields())
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
            {
               f.setAccessible(true);
               f.set(to, dup(f.get(from)));
            }
      }
      catch (IllegalAccessException e)
      {
         throw new IllegalStateException(e);
      }
   }

   static Object dup(Object v)
   {
      if (v != null && v.getClass().isArray())
      {
         int n = Array.getLength(v);
         Object c = Array.newInstance(v.getClass().getComponentType(), n);
         for (int i = 0; i < n; i++)
            Array.set(c, i, dup(Array.get(v, i)));
         return c;
      }
      if (v instanceof ArrayList)
         return new ArrayList((ArrayList) v);
      if (v instanceof LinkedHashMap)
         return new LinkedHashMap((LinkedHashMap) v);
      if (v instanceof LinkedHashSet)
         return new LinkedHashSet((LinkedHashSet) v);
      return v;
   }
} // class NativeNode
